/*
 * Callback that supplies a single primitive long object identifier.
 */
package com.netease.space.framework.dao.callback;

public interface IObjectIdGetter {
	public long getObjectId();
}
