/*
 * Declares object cache operations (add, set, get, batch get and remove) with overloads that leave
 * out an Integer hash and a Long expiry, and gives access to the underlying spymemcached client.
 * The shorter overloads in the implementation pass null for each argument left out.
 */
package com.netease.memcache.manager;

import java.util.Map;

import net.spy.memcached.MemcachedClient;

public interface IMemcacheManager {
	
    
    public MemcachedClient getCacheClient();
    
    
	public boolean add(String key, Object obj);
	
	
	public boolean add(String key, Object obj, Integer hash);
	
	
	public boolean add(String key, Object obj, Integer hash, Long expire);
	
	
	public boolean set(String key, Object obj);
	
	
	public boolean set(String key, Object obj, Integer hash);
	
	
	public boolean set(String key, Object obj, Integer hash, Long expire);
	
	
	public Object get(String key);
	
	
	public Object get(String key, Integer hash);
	
	
	public Map<String, Object> getMulti(String[] keys);
	
	
	public Map<String, Object> getMulti(String[] keys, Integer[] hashs);
	
	
	public Map<String, Object> getMulti(String[] keys, Integer hash);

	
	public boolean remove(String key);
	
	
	public boolean remove(String key, Integer hash);
	
    

}
