package com.netease.memcache.obj;

import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.manager.IMemcacheManager;

import java.io.Serializable;

/**
 * Common write contract for cached objects. The config supplies both the cache key and the hash
 * for an object, so pass the same config to add, update and remove of one object.
 */
public interface IAbstractObjectCacheManager<DomainObject extends Serializable> {

    /**
     * Add an DomainObject instance into memcache server based on object config
     * 
     * @param _object
     * @param _config
     * @return
     */
    public boolean addObject(DomainObject _object, ICacheObjectConfig _config);

    /**
     * Remove an DomainObject instance from cache server
     * 
     * @param _object
     * @param _config
     * @return
     */
    public boolean removeObject(DomainObject _object, ICacheObjectConfig _config);

    /**
     * Update an DomainObject instance in cache server based on object config
     * 
     * @param _object
     * @param _config
     * @return
     */
    public boolean updateObject(DomainObject _object, ICacheObjectConfig _config);

    /**
     * Returns the memcache manager that every operation delegates to.
     */
    public IMemcacheManager getMemcacheManager();
}
