package com.netease.memcache.obj.impl;

import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.manager.IMemcacheManager;
import com.netease.memcache.obj.IAbstractObjectCacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractObjectCacheManagerBase<DomainObject extends Serializable> implements
        IAbstractObjectCacheManager<DomainObject> {
    /**
     * Must be injected before any call, because every method dereferences it.
     */
    private IMemcacheManager m_memcacheManager;

    public IMemcacheManager getMemcacheManager() {
        return m_memcacheManager;
    }

    public void setMemcacheManager(IMemcacheManager _memcacheManager) {
        this.m_memcacheManager = _memcacheManager;
    }

    /**
     * Memcache add stores only when the key is absent, so this fails for an object already cached.
     * Use updateObject to overwrite it.
     */
    public boolean addObject(DomainObject _object, ICacheObjectConfig _config) {
        return getMemcacheManager().add(_config.genCacheKeyFromObject(_object), _object,
                _config.genHashFromObject(_object));
    }

    /**
     * Just for domain object cache manager, suggest to use set in memcache
     * manager directly
     * 
     * @param _object
     * @param _config
     * @return
     */
    public boolean updateObject(DomainObject _object, ICacheObjectConfig _config) {
        return getMemcacheManager().set(_config.genCacheKeyFromObject(_object), _object,
                _config.genHashFromObject(_object));
    }

    public boolean removeObject(DomainObject _object, ICacheObjectConfig _config) {
        return getMemcacheManager().remove(_config.genCacheKeyFromObject(_object),
                _config.genHashFromObject(_object));
    }

    protected boolean invalidKeys(String[] _keys) {
        return (_keys == null || _keys.length == 0) ? true : false;
    }

    /**
     * Returns two parallel lists: index 0 holds the keys whose cache keys are not in the map, and
     * index 1 holds the policy ids at the same positions. _policyIds must be at least as long as
     * _keys.
     */
    @SuppressWarnings("unchecked")
    protected List<List<Long>> getMissedIds(Long[] _keys, Long[] _policyIds,
            Map<String, DomainObject> objectsFromCache, ICacheObjectConfig _config) {
        List<Long> missedIds = new ArrayList<Long>();
        List<Long> missedPolicyIds = new ArrayList<Long>();
        for (int i = 0; i < _keys.length; i++) {
            if (!objectsFromCache.containsKey(_config.genCacheKeyFromObjectKey(_keys[i]))) {
                missedIds.add(_keys[i]);
                missedPolicyIds.add(_policyIds[i]);
            }
        }
        List results = new ArrayList();
        results.add(missedIds);
        results.add(missedPolicyIds);
        return results;
    }
}
