/*
 * Wraps a MemcachedClient for counter operations. Add, set and get log timeouts instead of
 * throwing them. The keys of failed set, incr and decr calls go to a FailWorker thread, which
 * deletes them later. Setting the client calls init, which starts the worker when useFailWorker is
 * true.
 */
package com.netease.memcache.manager.impl;

import com.netease.memcache.manager.ICounterManager;
import com.netease.memcache.manager.handlefail.FailEntry;
import com.netease.memcache.manager.handlefail.FailWorker;

import net.spy.memcached.MemcachedClient;
import net.spy.memcached.OverTimeException;

import org.apache.log4j.Logger;

public class CounterManagerImpl implements ICounterManager {

	private MemcachedClient cacheClient;
	
	private int failQueueSize = 50000;
	
	private FailWorker failWorker;
	
	private boolean initialized = false;
	
	private boolean useFailWorker = true;
	
	private Logger logger = Logger.getLogger(CounterManagerImpl.class);
	
	/**
	 * Only the first call does anything, so failQueueSize and useFailWorker must be set before
	 * setCacheClient to take effect. If useFailWorker is switched on after that call, failWorker
	 * stays null.
	 */
	public void init()
	{
		if(!initialized)
		{
			initialized = true;
			if(useFailWorker == true)
			{
				// The suffix is the current time in milliseconds modulo 1000, so a time of 1234567
				// ms gives "CounterManager_567".
				failWorker = new FailWorker(getFailQueueSize(), getCacheClient(), "CounterManager_" + System.currentTimeMillis() % 1000);
				failWorker.start();
			}
		}
	}
	
	public MemcachedClient getCacheClient() {
		return cacheClient;
	}

	public void setCacheClient(MemcachedClient _cacheClient) {
		this.cacheClient = _cacheClient;
		init();
	}
	
	public boolean addCounter(String _key, long _counter, Integer _hash) {
		return addCounter(_key, _counter, null, _hash);
	}

	public boolean addCounter(String _key, long _counter) {
		return addCounter(_key, _counter, null, null);
	}

	public boolean addCounter(String _key, long _counter, Long _expiry) {
		return addCounter(_key, _counter, _expiry, null);
	}

	/**
	 * A timeout leaves the result false. Unlike setCounter, a failed add queues nothing for the
	 * worker.
	 */
	public boolean addCounter(String _key, long _counter, Long _expiry, Integer _hash) {
		boolean result = false;
		try{
			result = getCacheClient().addCounter(_key, _counter, _expiry, _hash);
		}catch(OverTimeException ote)
		{
			logger.info("addCounter with key: " + _key + " caught overtime exception");
		}
		return result;
	}

	/**
	 * A result of -1 from the client counts as failure and queues a type 2 entry with the same key
	 * and hash, so the worker deletes that key; the -1 is still returned. Exceptions from the
	 * client are not caught here.
	 */
	public long decr(String _key, long _dec, Integer _hash) {
		long result = getCacheClient().decr(_key, _dec, _hash);
		if(result == -1 && useFailWorker){
			FailEntry entry = new FailEntry();
			entry.setType(2);
			entry.setKey(_key);
			entry.setHashCode(_hash);
			failWorker.addFailEntry(entry);
		}
		return result;
	}

	public long decr(String _key, long _dec) {
		return decr(_key, _dec, null);
	}

	/**
	 * A timeout returns -1, the same value that incr and decr treat as failure.
	 */
	public long getCounter(String _key, Integer _hash) {
		long result = -1;
		try{
			result = getCacheClient().getCounter(_key,_hash);
		}catch(OverTimeException ote)
		{
			logger.info("getCounter with key: " + _key + " caught overtime exception");
		}
		return result;
	}

	public long getCounter(String _key) {
		return getCounter(_key, null);
	}

	/**
	 * Works like decr: a result of -1 queues the key for deletion and exceptions are not caught.
	 */
	public long incr(String _key, long _inc, Integer _hash) {
		long result = getCacheClient().incr(_key, _inc, _hash);
		if(result == -1 && useFailWorker){
			FailEntry entry = new FailEntry();
			entry.setType(2);
			entry.setKey(_key);
			entry.setHashCode(_hash);
			failWorker.addFailEntry(entry);
		}
		return result;
	}

	public long incr(String _key, long _inc) {
		return incr(_key, _inc, null);
	}

	public boolean setCounter(String _key, long _counter, Integer _hash) {
		return setCounter(_key, _counter, null, _hash);
	}

	public boolean setCounter(String _key, long _counter) {
		return setCounter(_key, _counter, null, null);
	}

	public boolean setCounter(String _key, long _counter, Long _expiry) {
		return setCounter(_key, _counter, _expiry, null);
	}

	/**
	 * A false result queues the key for deletion, whether storeCounter returned false or a timeout
	 * left it false.
	 */
	public boolean setCounter(String _key, long _counter, Long _expiry, Integer _hash) {
		boolean result = false;
		try{
			result = getCacheClient().storeCounter(_key, _counter, _expiry, _hash);
		}catch(OverTimeException ote)
		{
			logger.info("setCounter with key: " + _key + " caught overtime exception");
		}
		if(!result && useFailWorker){
			FailEntry entry = new FailEntry();
			entry.setType(2);
			entry.setKey(_key);
			entry.setHashCode(_hash);
			failWorker.addFailEntry(entry);
		}
		return result;
	}

	public int getFailQueueSize() {
		return failQueueSize;
	}

	public void setFailQueueSize(int failQueueSize) {
		this.failQueueSize = failQueueSize;
	}

	public boolean isUseFailWorker() {
		return useFailWorker;
	}

	public void setUseFailWorker(boolean useFailWorker) {
		this.useFailWorker = useFailWorker;
	}

}
