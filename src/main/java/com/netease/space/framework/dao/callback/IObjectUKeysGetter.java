/*
 * Callback that supplies an array of UnionKeys for several objects.
 */
package com.netease.space.framework.dao.callback;

import com.netease.memcache.UnionKey;

public interface IObjectUKeysGetter {
	public UnionKey[] getObjectUKeys();

}
