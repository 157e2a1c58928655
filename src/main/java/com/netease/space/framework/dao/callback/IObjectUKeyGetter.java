/*
 * Callback that supplies the UnionKey identifying one cached object.
 */
package com.netease.space.framework.dao.callback;

import com.netease.memcache.UnionKey;

public interface IObjectUKeyGetter {
	public UnionKey getObjectUKey();

}
