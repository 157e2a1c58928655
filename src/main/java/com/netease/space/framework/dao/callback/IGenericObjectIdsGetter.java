/*
 * Callback that supplies an array of generic-typed object identifiers.
 */
package com.netease.space.framework.dao.callback;

public interface IGenericObjectIdsGetter<IDType> {
	public IDType[] getObjectIds();
}
