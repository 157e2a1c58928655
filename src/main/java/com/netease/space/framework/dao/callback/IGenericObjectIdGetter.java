/*
 * Callback that supplies one object identifier of a generic type.
 */
package com.netease.space.framework.dao.callback;

public interface IGenericObjectIdGetter<IDType> {
	public IDType getObjectId();
}
