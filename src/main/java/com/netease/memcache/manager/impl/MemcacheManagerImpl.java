/*
 * Wraps a MemcachedClient for object caching and starts a fail worker the same way the counter
 * manager does, so failed set and remove calls queue their key for a later delete. When the
 * transaction manager reports autoCommit off, add, set and remove still run at once. Each of them
 * also records an operation holding the client and its arguments with that manager. get and
 * getMulti pass straight through. A transaction manager must be set before add, set or remove,
 * because each of them calls it.
 */
package com.netease.memcache.manager.impl;

import com.netease.memcache.manager.IMemcacheManager;
import com.netease.memcache.manager.handlefail.FailEntry;
import com.netease.memcache.manager.handlefail.FailWorker;
import com.netease.memcache.transaction.IMemcacheTransactionManager;
import com.netease.memcache.transaction.impl.MemcacheAddOperation;
import com.netease.memcache.transaction.impl.MemcacheRemoveOperation;
import com.netease.memcache.transaction.impl.MemcacheSetOperation;

import java.util.Map;

import net.spy.memcached.MemcachedClient;
import net.spy.memcached.OverTimeException;

import org.apache.log4j.Logger;

public class MemcacheManagerImpl implements IMemcacheManager {

    private MemcachedClient m_cacheClient;
    
    private IMemcacheTransactionManager m_memcacheTransactionManager;
    
    private int failQueueSize = 50000;
    
    private FailWorker failWorker;
    
    private boolean initialized = false;
    
    private boolean useFailWorker = true;
    
    private Logger logger = Logger.getLogger(MemcacheManagerImpl.class);
    
    /**
     * Only the first call acts, so set failQueueSize and useFailWorker before setCacheClient,
     * which calls this.
     */
    public void init()
    {
    	if(!initialized)
    	{
    		initialized = true;
    		if(useFailWorker == true)
    		{
    			failWorker = new FailWorker(getFailQueueSize(), getCacheClient(), "MemcacheManager_" + System.currentTimeMillis() % 1000);
    			failWorker.start();
    		}
    	}
    }
    
    public MemcachedClient getCacheClient() {
        return m_cacheClient;
    }

    public void setCacheClient(MemcachedClient _cacheClient) {
        this.m_cacheClient = _cacheClient;
        init();
    }
    
    public IMemcacheTransactionManager getMemcacheTransactionManager() {
    	return m_memcacheTransactionManager;
    }
    
    public void setMemcacheTransactionManager(IMemcacheTransactionManager _transactionManager) {
    	this.m_memcacheTransactionManager = _transactionManager;
    }

    public boolean add(String key, Object value) {
		return add(key, value, null, null);
	}

	public boolean add(String key, Object value, Integer hash) {
		return add(key, value, hash, null);
	}

	/**
	 * This method takes hash and then expire, but the client receives expire and then hash. A
	 * failed add queues nothing for the worker, yet it is still recorded while autoCommit is off.
	 */
	public boolean add(String key, Object value, Integer hash, Long expire) {
		boolean result = false;
		try{
			result = getCacheClient().add(key, value, expire, hash);
		}catch(OverTimeException ote)
		{
			logger.info("add object with key: " + key + " caught overtime exception");
		}
		if(!getMemcacheTransactionManager().getAutoCommit()){
			getMemcacheTransactionManager().addOperation(new MemcacheAddOperation(getCacheClient(), key, value, hash, expire));
		}
		return result;
	}

	public boolean set(String key, Object value) {
		return set(key, value, null, null);
	}

	public boolean set(String key, Object value, Integer hash) {
		return set(key, value, hash, null);
	}

	/**
	 * A failed set, including a timeout, queues a type 2 entry so the key is deleted later. The
	 * transaction operation is recorded whether or not the write succeeded.
	 */
	public boolean set(String key, Object value, Integer hash, Long expire) {
		boolean result = false;
		try{
			result = getCacheClient().set(key, value, expire, hash);
		}catch(OverTimeException ote)
		{
			logger.info("set object with key: " + key + " caught overtime exception");
		}
		if(!result && useFailWorker){
			FailEntry entry = new FailEntry();
			entry.setType(2);
			entry.setKey(key);
			entry.setHashCode(hash);
			failWorker.addFailEntry(entry);
		}
		if(!getMemcacheTransactionManager().getAutoCommit()){
			getMemcacheTransactionManager().addOperation(new MemcacheSetOperation(getCacheClient(), key, value, hash, expire));
		}
		return result;
	}

	public Object get(String key) {
		return get(key, null);
	}

	/**
	 * A timeout returns null, which the caller cannot tell apart from a missing key.
	 */
	public Object get(String key, Integer hash) {
		Object result = null;
		try{
			result = getCacheClient().get(key, hash);
		}catch(OverTimeException ote)
		{
			logger.info("get object with key: " + key + " caught overtime exception");
		}
		return result;
	}

	public boolean remove(String key) {
		return remove(key, null);
	}

	/**
	 * A failed delete, including a timeout, queues a type 1 entry, which the worker retries with
	 * failDelete. The remove operation is recorded with the transaction manager either way.
	 */
	public boolean remove(String key, Integer hash) {
		boolean result = false;
		try{
			result = getCacheClient().delete(key, hash);
		}catch(OverTimeException ote)
		{
			logger.info("remove object with key: " + key + " caught overtime exception");
		}
		if(!result && useFailWorker){
			FailEntry entry = new FailEntry();
			entry.setType(1);
			entry.setKey(key);
			entry.setHashCode(hash);
			failWorker.addFailEntry(entry);
		}
		if(!getMemcacheTransactionManager().getAutoCommit()){
			getMemcacheTransactionManager().addOperation(new MemcacheRemoveOperation(getCacheClient(), key, hash));
		}
		return result;
	}

	/**
	 * Unlike get, these batch reads do not catch OverTimeException, so it reaches the caller.
	 */
	public Map<String, Object> getMulti(String[] keys) {
		return getCacheClient().getMulti(keys);
	}

	public Map<String, Object> getMulti(String[] keys, Integer[] hashs) {
		return  getCacheClient().getMulti(keys, hashs);
	}

	public Map<String, Object> getMulti(String[] keys, Integer hash) {
		return getCacheClient().getMulti(keys, hash);
	}

	public void setFailQueueSize(int failQueueSize) {
		this.failQueueSize = failQueueSize;
	}

	public int getFailQueueSize() {
		return failQueueSize;
	}

	public boolean isUseFailWorker() {
		return useFailWorker;
	}

	public void setUseFailWorker(boolean useFailWorker) {
		this.useFailWorker = useFailWorker;
	}

	

}
