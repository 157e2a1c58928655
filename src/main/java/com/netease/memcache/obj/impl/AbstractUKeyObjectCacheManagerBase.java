/*
 * Implements whole-object add, set and remove for UnionKey-addressed caches: each call asks the
 * config for the object's union cache key and hash and hands both, with the object, to the
 * injected memcache manager. setMemcacheManager must be called before any operation, because the
 * field starts out null.
 */
package com.netease.memcache.obj.impl;

import com.netease.memcache.UnionKey;
import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.manager.IMemcacheManager;
import com.netease.memcache.obj.IAbstractUKeyObjectCacheManager;

import java.io.Serializable;

public abstract class AbstractUKeyObjectCacheManagerBase<DomainObject extends Serializable> implements
        IAbstractUKeyObjectCacheManager<DomainObject> {

    private IMemcacheManager m_memcacheManager;

    public IMemcacheManager getMemcacheManager() {
        return m_memcacheManager;
    }

    public void setMemcacheManager(IMemcacheManager _memcacheManager) {
        m_memcacheManager = _memcacheManager;
    }

    /**
     * Uses memcache add, which stores only when the key is absent; updateObject uses set to
     * overwrite.
     */
    public boolean addObject(DomainObject _object, ICacheObjectConfig _config) {
        return getMemcacheManager().add(_config.genCacheUnionKeyFromObject(_object), _object,
                _config.genHashFromObject(_object));
    }

    public boolean removeObject(DomainObject _object, ICacheObjectConfig _config) {
        return getMemcacheManager().remove(_config.genCacheUnionKeyFromObject(_object),
                _config.genHashFromObject(_object));
    }
    
    public boolean updateObject(DomainObject _object, ICacheObjectConfig _config) {
        return getMemcacheManager().set(_config.genCacheUnionKeyFromObject(_object), _object,
                _config.genHashFromObject(_object));
    }

    /**
     * True for null or zero-length arrays; subclasses check it so they return an empty map before
     * calling getMulti.
     */
    protected boolean invalidUKeys(UnionKey[] _ukeys) {
        return (_ukeys == null || _ukeys.length == 0) ? true : false;
    }

}
