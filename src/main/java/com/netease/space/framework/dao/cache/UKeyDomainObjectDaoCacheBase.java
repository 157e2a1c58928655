/*
 * Caches domain objects addressed by a UnionKey in front of a target DAO. Single and batch reads
 * check the cache first, load only the misses from getTarget(), cache each object found and pass
 * hits and loaded objects together to mergeObjects. add and update write to the cache only after
 * the target succeeds. Deletes evict the cached object in a finally block even if the target
 * throws. getIdByUKey and getObjectMapByUKeys go straight to the target with no caching.
 */
package com.netease.space.framework.dao.cache;

import com.netease.memcache.UnionKey;
import com.netease.memcache.obj.IUKeyDomainObjectCacheManager;
import com.netease.space.framework.dao.IUKeyDomainObjectDao;
import com.netease.space.framework.dao.callback.IObjectUKeysGetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UKeyDomainObjectDaoCacheBase<DomainObject extends Serializable, ObjectDao extends IUKeyDomainObjectDao<DomainObject>> extends
        AbstractUKeyDaoCacheBase<DomainObject, ObjectDao> implements IUKeyDomainObjectDao<DomainObject> {
    /**
     * Injected through setCacheManager and used by every cache-side method, so it must be set
     * before the first call.
     */
    private IUKeyDomainObjectCacheManager<DomainObject> m_cacheManager;

    public IUKeyDomainObjectCacheManager<DomainObject> getCacheManager() {
        return m_cacheManager;
    }

    public void setCacheManager(IUKeyDomainObjectCacheManager<DomainObject> _cacheManager) {
        m_cacheManager = _cacheManager;
    }

    public boolean deleteByUKey(UnionKey _uKey) {
        try {
            return getTarget().deleteByUKey(_uKey);
        } finally {
            // Runs in finally, so the cached object is cleared even when the target delete returns
            // false or throws.
            deleteByUKeyInCache(_uKey);
        }
    }

    public boolean deleteByUKeyInCache(UnionKey _uKey) {
        return getCacheManager().removeObjectByUnionKey(_uKey, getObjectConfig());
    }

    public DomainObject getByUKey(UnionKey _uKey) {
        DomainObject obj = getByUKeyInCache(_uKey);
        if (obj == null) {
            // Only a found object is cached, so a missing key reaches the target again on each
            // call.
            obj = getTarget().getByUKey(_uKey);
            if (obj != null) {
                getCacheManager().addObject(obj, getObjectConfig());
            }
        }
        return obj;
    }

    public DomainObject getByUKeyInCache(UnionKey _uKey) {
        return getCacheManager().getObjectByKeyByUnionKey(_uKey, getObjectConfig());
    }

    public long getIdByUKey(UnionKey _uKey) {
        return getTarget().getIdByUKey(_uKey);
    }

    public List<DomainObject> getAllByUKeys(UnionKey[] _uKeys) {
        if (invalidUKeys(_uKeys)) {
            return Collections.emptyList();
        }

        Map<String, DomainObject> _objectsFromCache = getCacheManager().getObjectsByUKeys(_uKeys, getObjectConfig());
        Map<UnionKey, DomainObject> objectFromDatabase = null;
        // Compares the hit count with the requested key count; any gap sends just the missed keys
        // to the target in one call.
        if (_objectsFromCache.size() != _uKeys.length) {
            UnionKey[] missedUKeys = getMissedUKeys(_uKeys, _objectsFromCache);
            objectFromDatabase = getTarget().getObjectMapByUKeys(missedUKeys);
            // Iterates the missed keys rather than the returned map, so each loaded object is
            // fetched by the key that asked for it; null results are skipped.
            for (UnionKey ukey : missedUKeys) {
                DomainObject obj = objectFromDatabase.get(ukey);
                if (obj != null) {
                    getCacheManager().addObject(obj, getObjectConfig());
                }
            }
        }
        return mergeObjects(_uKeys, _objectsFromCache, objectFromDatabase);
    }

    /**
     * 在cache中根据uKeys获取对象
     */
    public List<DomainObject> getAllByUKeysInCache(UnionKey[] uKeys) {
        // Cache-only: misses are neither loaded nor cached. A rejected key array yields a new
        // mutable empty list, unlike the immutable empty list from getAllByUKeys.
        if (invalidUKeys(uKeys)) {
            return new ArrayList<DomainObject>();
        }
        return mergeObjects(uKeys, getCacheManager().getObjectsByUKeys(uKeys, getObjectConfig()), null);
    }

    public boolean add(DomainObject _object) {
        // The cache is written only after the target accepts the insert, the same rule update
        // follows with updateObject.
        if (!getTarget().add(_object)) {
            return false;
        }
        getCacheManager().addObject(_object, getObjectConfig());
        return true;
    }

    public boolean update(DomainObject _object) {
        if (!getTarget().update(_object)) {
            return false;
        }
        getCacheManager().updateObject(_object, getObjectConfig());
        return true;
    }

    public Map<UnionKey, DomainObject> getObjectMapByUKeys(UnionKey[] _uKeys) {
        return getTarget().getObjectMapByUKeys(_uKeys);
    }

    public List<DomainObject> getListObjects(IObjectUKeysGetter _keyGetter) {
        return getAllByUKeys(_keyGetter.getObjectUKeys());
    }

    public List<DomainObject> getListObjectsInCache(IObjectUKeysGetter _keyGetter) {
        return getAllByUKeysInCache(_keyGetter.getObjectUKeys());
    }
}
