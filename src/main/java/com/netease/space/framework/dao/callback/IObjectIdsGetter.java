/*
 * Callback that supplies boxed Long object identifiers as an array.
 */
package com.netease.space.framework.dao.callback;

public interface IObjectIdsGetter {
	public Long[] getObjectIds();
}
