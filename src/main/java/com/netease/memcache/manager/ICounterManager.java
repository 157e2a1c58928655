/*
 * Declares counter operations on cache keys: add, set, read, increment and decrement. Each has
 * overloads that leave out the optional Integer hash and Long expiry. The implementation shown
 * passes null for each argument left out, and getCounter, incr and decr report failure as -1.
 */
package com.netease.memcache.manager;

public interface ICounterManager {

	
	public boolean addCounter(String _key, long _counter, Integer _hash);
	
	
	public boolean addCounter(String _key, long _counter);
	
	
	public boolean addCounter(String _key, long _counter, Long _expiry, Integer _hash);
	
	
	public boolean addCounter(String _key, long _counter, Long _expiry);
	
	public boolean setCounter(String _key, long _counter, Integer _hash);
	
	
	public boolean setCounter(String _key, long _counter);
	
	
	public boolean setCounter(String _key, long _counter, Long _expiry, Integer _hash);
	
	
	public boolean setCounter(String _key, long _counter, Long _expiry);
	
	
	public long getCounter(String _key, Integer _hash);
	
	
	public long getCounter(String _key);
	
	
	public long incr(String _key, long _inc, Integer _hash);
	
	
	public long incr(String _key, long _inc);
	
	
	public long decr(String _key, long _dec, Integer _hash);
	
	
	public long decr(String _key, long _dec);
	
}
