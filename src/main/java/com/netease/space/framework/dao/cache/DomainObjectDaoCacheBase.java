/*
 * Wraps a domain-object DAO, the target, with a read-through cache kept by an
 * IDomainObjectCacheManager and keyed by object id. Adds and updates go to the target first, and
 * only then add or refresh the cached copy. Deletes and column updates go to the target and evict
 * the cached entry in a finally block. Reads check the cache first, load any misses from the
 * target and cache them. Subkeys map secondary lookups to object keys, and the InCache variants
 * consult only the cache, never the target.
 */
package com.netease.space.framework.dao.cache;

import com.netease.memcache.BatchReadParas;
import com.netease.memcache.BatchReadResult;
import com.netease.memcache.Subkey;
import com.netease.memcache.obj.IDomainObjectCacheManager;
import com.netease.space.framework.dao.IDomainObjectDao;
import com.netease.space.framework.dao.callback.IObjectIdGetter;
import com.netease.space.framework.dao.callback.IObjectIdsGetter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DomainObjectDaoCacheBase<DomainObject extends Serializable, ObjectDao extends IDomainObjectDao<DomainObject>>
        extends AbstractDaoCacheBase<DomainObject, ObjectDao> implements IDomainObjectDao<DomainObject> {

    /**
     * Set through setCacheManager. Every cache read, write and eviction below goes through it, so
     * it must be set before any other method is called.
     */
    private IDomainObjectCacheManager<DomainObject> m_cacheManager;

    public IDomainObjectCacheManager<DomainObject> getCacheManager() {
        return this.m_cacheManager;
    }

    /**
     * The cache is filled only after the target accepts the object, and the cache result is
     * ignored. True means only that the target add succeeded.
     */
    public boolean add(DomainObject _object) {
        if (!super.getTarget().add(_object))
            return false;
        getCacheManager().addObject(_object, getObjectConfig());
        return true;
    }

    /**
     * Touches only the cache. The target is not written.
     */
    public boolean addToCache(DomainObject _object) {
        return getCacheManager().addObject(_object, getObjectConfig());
    }

    /**
     * If the target update fails, the cached copy is left as it was. Otherwise it is overwritten
     * with _object.
     */
    public boolean update(DomainObject _object) {
        if (!super.getTarget().update(_object))
            return false;
        getCacheManager().updateObject(_object, getObjectConfig());
        return true;
    }

    @SuppressWarnings("unchecked")
    public DomainObject getById(long _id) {
        // Only a non-null result from the target is cached, so an id the target does not have is
        // looked up in the target again on every call.
        DomainObject obj = getByIdInCache(_id);
        if (obj == null) {
            obj = super.getTarget().getById(_id);
            if (obj != null)
                getCacheManager().addObject(obj, getObjectConfig());
        }
        return obj;
    }

    public DomainObject getByIdInCache(long _id) {
        return getCacheManager().getObjectByKey(idToKey(_id), getObjectConfig());
    }

    public boolean deleteById(long _id) {
        // The eviction runs in finally, so the cached entry is dropped even when the target delete
        // returns false or throws.
        try {
            return getTarget().deleteById(_id);
        } finally {
            deleteByIdInCache(_id);
        }
    }

    public boolean deleteByIdInCache(long _id) {
        return getCacheManager().removeObjectByKey(idToKey(_id), getObjectConfig());
    }

    public int deleteByIds(Long[] _ids) {
        // A null or empty array returns -1 without reaching the target or the cache.
        if (invalidIds(_ids))
            return -1;
        try {
            return getTarget().deleteByIds(_ids);
        } finally {
            deleteByIdsInCache(_ids);
        }
    }

    public int deleteByIdsInCache(Long[] _ids) {
        if (invalidIds(_ids))
            return -1;
        else
            return getCacheManager().removeObjectsByKeys(idsToKeys(_ids), getObjectConfig());
    }

    public List<DomainObject> getAllByIds(Long[] _ids) {
        if (invalidIds(_ids))
            return Collections.emptyList();
        Map<String, DomainObject> _objectsFromCache = getCacheManager().getObjectsByKeys(idsToKeys(_ids),
                getObjectConfig());
        Map<Long, DomainObject> objectFromDatabase = null;
        // A size mismatch means some ids missed. Example: ids [1, 2, 3] with 1 and 3 cached give a
        // map of size 2, so id 2 is loaded from the target, cached and merged in. The result keeps
        // the order of _ids and omits ids found nowhere.
        if (_objectsFromCache.size() != _ids.length) {
            Long[] missedIds = getMissedIds(_ids, _objectsFromCache);
            objectFromDatabase = getIdObjectMapByIds(missedIds);
            for (Long key : objectFromDatabase.keySet()) {
                DomainObject obj = objectFromDatabase.get(key);
                if (obj != null)
                    getCacheManager().addObject(obj, getObjectConfig());
            }
        }
        return mergeObjects(_ids, _objectsFromCache, objectFromDatabase);

    }

    /**
     * Cache only: ids missing from the cache are simply absent from the list, and nothing is
     * loaded or cached.
     */
    public List<DomainObject> getAllByIdsInCache(Long[] _ids) {
        if (invalidIds(_ids))
            return Collections.emptyList();
        return mergeObjects(_ids,
                getCacheManager().getObjectsByKeys(idsToKeys(_ids), getObjectConfig()), null);
    }

    public DomainObject getBySubKey(Subkey _subkey, IObjectIdGetter _missedKeyGetter) {
        String key = getCacheManager().getKeyFromSubkey(_subkey, getObjectConfig());
        long id = -1;
        // With no mapping for the subkey, the getter supplies the id, and a non-positive id counts
        // as not found. The new subkey-to-key mapping is stored before the object is read.
        if (key == null) {
            if (_missedKeyGetter == null)
                return null;
            else {
                id = _missedKeyGetter.getObjectId();
                if (id <= 0)
                    return null;
                key = idToKey(id);
                getCacheManager().addSubkey(_subkey, key, getObjectConfig());
            }
        }
        DomainObject obj = getCacheManager().getObjectByKey(key, getObjectConfig());
        // On an object miss the target is consulted. A found object restores both the subkey and
        // object entries, while a missing one drops the subkey mapping, so the next call no longer
        // finds a mapping.
        if (obj == null) {
            // An id of -1 means the key came from the cached mapping, so the id has not been
            // fetched yet. Without a getter it is the id that the key holds.
            if (id == -1)
                id = _missedKeyGetter == null ? Long.parseLong(key) : _missedKeyGetter.getObjectId();
            obj = super.getTarget().getById(id);
            key = idToKey(id);
            if (obj != null) {
                getCacheManager().addSubkey(_subkey, key, getObjectConfig());
                getCacheManager().addObject(obj, getObjectConfig());
            } else
                getCacheManager().removeSubkey(_subkey, getObjectConfig());
        }
        return obj;
    }

    public DomainObject getBySubKeyInCache(Subkey _subkey, IObjectIdGetter _missedKeyGetter) {
        // Never reads the target, but may still store a subkey mapping through getKeyBySubkey when
        // the getter supplies an id.
        String key = getKeyBySubkey(_subkey, _missedKeyGetter);
        return key == null ? null : getCacheManager().getObjectByKey(key, getObjectConfig());
    }

    /**
     * Resolves the key the same way as the start of getBySubKey: the cached mapping first, then a
     * positive id from the getter, which is also stored as the subkey mapping. Returns null when
     * neither yields a key.
     */
    private String getKeyBySubkey(Subkey _subkey, IObjectIdGetter _missedKeyGetter) {
        String key = getCacheManager().getKeyFromSubkey(_subkey, getObjectConfig());
        if (key == null) {
            if (_missedKeyGetter == null)
                return null;
            else {
                long id = _missedKeyGetter.getObjectId();
                if (id <= 0)
                    return null;
                key = idToKey(id);
                getCacheManager().addSubkey(_subkey, key, getObjectConfig());
            }
        }
        return key;
    }

    /**
     * Cache-only eviction. Returns false when neither the mapping nor a positive getter id gives a
     * key, and otherwise the result of removing the object entry.
     */
    public boolean removeObjectBySubkey(Subkey _subkey, IObjectIdGetter _missedKeyGetter) {
        String key = getCacheManager().getKeyFromSubkey(_subkey, getObjectConfig());
        if (key == null) {
            if (_missedKeyGetter == null)
                return false;
            else {
                long id = _missedKeyGetter.getObjectId();
                if (id <= 0)
                    return false;
                key = idToKey(id);
                getCacheManager().removeSubkey(_subkey, getObjectConfig());
            }
        }
        return getCacheManager().removeObjectByKey(key, getObjectConfig());
    }

    @Override
    public List<DomainObject> getAll(int _limit, int _offset) {
        // Paged listing bypasses the cache and reads the target directly, and its results are not
        // cached.
        return getTarget().getAll(_limit, _offset);
    }

    public List<DomainObject> getListObjects(IObjectIdsGetter _keyGetter) {
        // Delegates to getAllByIds, so the getter's ids are read through the cache, with misses
        // loaded and cached.
        return getAllByIds(_keyGetter.getObjectIds());
    }

    public List<DomainObject> getListObjectsInCache(IObjectIdsGetter _keyGetter) {
        return getAllByIdsInCache(_keyGetter.getObjectIds());
    }

    /**
     * Evicts only from the cache and leaves the target untouched. A null or empty id list returns
     * -1.
     */
    public int removeObjects(IObjectIdsGetter _keyGetter) {
        Long[] ids = _keyGetter.getObjectIds();
        if (!invalidIds(ids))
            return getCacheManager().removeObjectsByKeys(idsToKeys(ids), getObjectConfig());
        return -1;
    }

    public Map<Long, DomainObject> getIdObjectMapByIds(Long[] _ids) {
        // Returning an empty map for null or empty ids keeps an empty array from reaching the
        // target, and lets getAllByIds iterate the result without a null check.
        if (invalidIds(_ids))
            return Collections.emptyMap();
        else
            return getTarget().getIdObjectMapByIds(_ids);
    }

    public void setCacheManager(IDomainObjectCacheManager<DomainObject> _cacheManager) {
        m_cacheManager = _cacheManager;
    }

    @Override
    public Long[] getAllIds(int _limit, int _offset) {
        return getTarget().getAllIds(_limit, _offset);
    }

    public List<DomainObject> batchRead(IObjectIdsGetter _keyGetter, BatchReadParas _batchReadPara, long _expiredSeconds) {
        // The expiry is given in seconds and scaled by 1000 for the manager, so 60 becomes 60000.
        BatchReadResult<DomainObject> result = getCacheManager().batchRead(_batchReadPara, _expiredSeconds * 1000,
                getObjectConfig());
        Long[] ids = null;
        // On a timeout or when no key list is stored, the ids come from the getter. They are
        // stored joined by semicolons under the batch read key, so [5, 9] is stored as "5;9",
        // before a normal getAllByIds read.
        if (result.isTimeOut() || result.getKeys() == null) {
            ids = _keyGetter.getObjectIds();
            if (invalidIds(ids))
                return Collections.emptyList();
            else {
                getCacheManager().getMemcacheManager().set(_batchReadPara.getBatchReadkey(getObjectConfig()),
                        StringUtils.join(ids, ";"));
                return getAllByIds(ids);
            }
        } else {
            Map<String, DomainObject> _objectsFromCache = result.getResult();
            String[] keys = result.getKeys();
            // Otherwise the stored keys are parsed as long ids, and the same miss, fill and merge
            // steps as getAllByIds follow, keeping the stored key order.
            int l = keys.length;
            ids = new Long[l];
            for (int i = 0; i < l; i++) {
                ids[i] = Long.parseLong(keys[i]);
            }
            Map<Long, DomainObject> objectFromDatabase = null;
            if (_objectsFromCache.size() != keys.length) {
                Long[] missedIds = getMissedIds(ids, _objectsFromCache);
                objectFromDatabase = getIdObjectMapByIds(missedIds);
                for (Long key : objectFromDatabase.keySet()) {
                    getCacheManager().addObject(objectFromDatabase.get(key), getObjectConfig());
                }
            }
            return mergeObjects(ids, _objectsFromCache, objectFromDatabase);
        }
    }

    /**
     * The column updates go to the target. The cached object is then stale, so its entry is
     * evicted in finally, as deleteById does.
     */
    public boolean updateColumnCount(long _id, String _columnName, boolean _isInc) {
        try {
            return getTarget().updateColumnCount(_id, _columnName, _isInc);
        } finally {
            deleteByIdInCache(_id);
        }
    }

    public boolean updateColumnCount(long _id, String _columnName, int _count, boolean _isInc) {
        try {
            return getTarget().updateColumnCount(_id, _columnName, _count, _isInc);
        } finally {
            deleteByIdInCache(_id);
        }
    }

    public boolean updateColumnCount(long _id, String[] _columnNames, boolean _isInc) {
        try {
            return getTarget().updateColumnCount(_id, _columnNames, _isInc);
        } finally {
            deleteByIdInCache(_id);
        }
    }

    public boolean updateColumnCount(long _id, String[] _columnNames,
            Integer[] _counts, boolean _isInc) {
        try {
            return getTarget().updateColumnCount(_id, _columnNames, _counts, _isInc);
        } finally {
            deleteByIdInCache(_id);
        }
    }

    /**
     * The new value is not written into the cached object. Evicting the entry makes the next
     * getById reload the object from the target.
     */
    public boolean updateColumnValue(long _id, String _columnName, Object _value) {
        try {
            return getTarget().updateColumnValue(_id, _columnName, _value);
        } finally {
            deleteByIdInCache(_id);
        }
    }

    /**
     * The column names and values are passed to the target as given. The cache sees only the
     * eviction.
     */
    public boolean updateColumnValues(long _id, String[] _columnNames, Object[] _values) {
        try {
            return getTarget().updateColumnValues(_id, _columnNames, _values);
        } finally {
            deleteByIdInCache(_id);
        }
    }
}
