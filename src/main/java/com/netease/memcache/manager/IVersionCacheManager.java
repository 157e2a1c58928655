/*
 * Declares reading and incrementing a long version stored under a key.
 */
package com.netease.memcache.manager;

public interface IVersionCacheManager {

	
	public long getVersion(String version_key);
	
	
	public void incVersion(String version_key);
	
}
