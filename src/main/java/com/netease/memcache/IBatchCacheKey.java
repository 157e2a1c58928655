/*
 * Declares how a batch read builds its cache key prefix and versioned key.
 */
package com.netease.memcache;

/**
 * batch read操作的cache key接口
 */
public interface IBatchCacheKey {

	public String genCacheKeyPrefix();

	public String genCacheKey(long _version);

}
