/*
 * Wraps a target DAO with a cache manager so that objects grouped under a policy id are read from
 * the cache first and written to the target first. Reads look in the cache, load only the misses
 * from getTarget(), store what was found back in the cache and hand both results to mergeObjects.
 * Writes go to the target before the cache is touched. Deletes evict cache entries in a finally
 * block, so the cache is cleared even when the target throws. Every cache call pairs an object key
 * with a hash of the policy id, and secondary subkeys map onto those object keys.
 */
package com.netease.space.framework.dao.cache;

import com.netease.memcache.Subkey;
import com.netease.memcache.obj.IPolicyObjectCacheManager;
import com.netease.space.framework.dao.IPolicyObjectDao;
import com.netease.space.framework.dao.callback.IObjectIdGetter;
import com.netease.space.framework.dao.callback.IObjectIdsGetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyObjectDaoCacheBase<DomainObject extends Serializable, ObjectDao extends IPolicyObjectDao<DomainObject>> extends
        AbstractDaoCacheBase<DomainObject, ObjectDao> implements IPolicyObjectDao<DomainObject> {
    /**
     * Set through setCacheManager; every cache-side method dereferences it, so it has to be
     * injected before the first call.
     */
    private IPolicyObjectCacheManager<DomainObject> m_cacheManager;

    public boolean add(DomainObject _object) {
        // The cache is filled only after the target reports success, so a failed insert never puts
        // an object in the cache; the result of addObject is ignored.
        if (!getTarget().add(_object)) {
            return false;
        }
        getCacheManager().addObject(_object, getObjectConfig());
        return true;
    }

    /**
     * Stores the object in the cache alone, without writing it to the target, and returns the
     * cache manager's own result.
     */
    public boolean addToCache(DomainObject _object) {
        return getCacheManager().addObject(_object, getObjectConfig());
    }

    public boolean update(DomainObject _object) {
        // As with add, the cached copy is replaced only once the target accepts the update.
        if (!getTarget().update(_object)) {
            return false;
        }
        getCacheManager().updateObject(_object, getObjectConfig());
        return true;
    }

    public IPolicyObjectCacheManager<DomainObject> getCacheManager() {
        return m_cacheManager;
    }

    public void setCacheManager(IPolicyObjectCacheManager<DomainObject> _cacheManager) {
        m_cacheManager = _cacheManager;
    }

    public DomainObject getById(long _id, long _policyId) {
        // On a cache miss the read falls through to the target, and a found object is written back
        // so the next call for the same id and policy hits the cache. A missing object is not
        // cached, so repeated misses reach the target each time.
        DomainObject object = getByIdInCache(_id, _policyId);
        if (object == null) {
            object = getTarget().getById(_id, _policyId);
            if (object != null) {
                getCacheManager().addObject(object, getObjectConfig());
            }
        }
        return object;
    }

    public DomainObject getByIdInCache(long _id, long _policyId) {
        return getCacheManager().getObjectByKey(idToKey(_id), policyIdToHash(_policyId), getObjectConfig());
    }

    public int deleteByIds(Long _ids[], long _policyId) {
        // Returns -1 without touching the target or the cache when invalidIds rejects the array.
        if (invalidIds(_ids)) {
            return -1;
        }

        try {
            return getTarget().deleteByIds(_ids, _policyId);
        } finally {
            // Eviction runs in finally, so the cached copies are removed whether the target delete
            // succeeds, returns a count or throws.
            deleteByIdsInCache(_ids, _policyId);
        }
    }

    public int deleteByIdsInCache(Long[] _ids, long _policyId) {
        if (invalidIds(_ids)) {
            return -1;
        }

        return getCacheManager().removeObjectsByKeys(idsToKeys(_ids), policyIdToHash(_policyId), getObjectConfig());
    }

    public boolean deleteById(long _id, long _policyId) {
        try {
            return getTarget().deleteById(_id, _policyId);
        } finally {
            // The cached object is evicted even when the target delete returns false or throws.
            deleteByIdInCache(_id, _policyId);
        }
    }

    public boolean deleteByIdInCache(long _id, long _policyId) {
        return getCacheManager().removeObjectByKey(idToKey(_id), policyIdToHash(_policyId), getObjectConfig());
    }

    public long deleteByPolicyId(long _policyId) {
        // The ids are read before the delete because afterwards the target can no longer list
        // them, and each one is needed to evict its object from the cache. When invalidIds rejects
        // the list, -1 is returned and the target rows are left in place.
        Long ids[] = getTarget().getAllIdsByPolicyId(_policyId);
        if (invalidIds(ids)) {
            return -1;
        }
        try {
            return getTarget().deleteByPolicyId(_policyId);
        } finally {
            deleteByIdsInCache(ids, _policyId);
        }
    }

    public long deleteByPolicyIdInCache(long _policyId) {
        // The id list comes from the target, not the cache, so only objects the target still holds
        // under this policy are evicted.
        Long ids[] = getTarget().getAllIdsByPolicyId(_policyId);
        if (invalidIds(ids)) {
            return -1;
        }
        return deleteByIdsInCache(ids, _policyId);
    }

    public List<DomainObject> getAll() {
        // Pass-through with no caching, like the id-list, count and paging reads below that
        // delegate straight to getTarget().
        return getTarget().getAll();
    }

    public List<DomainObject> getAllByIds(Long[] _ids, long _policyId) {
        if (invalidIds(_ids)) {
            return Collections.emptyList();
        }

        Map<String, DomainObject> _objectsFromCache = getCacheManager().getObjectsByKeys(idsToKeys(_ids),
                policyIdToHash(_policyId), getObjectConfig());
        Map<Long, DomainObject> objectFromDatabase = null;
        // Any shortfall between cache hits and requested ids triggers one target query for just
        // the ids the cache lacked. For example, 5 ids with 3 cached send only the other 2 to
        // getIdObjectMapByIds.
        if (_objectsFromCache.size() != _ids.length) {
            Long[] missedIds = getMissedIds(_ids, _objectsFromCache);
            objectFromDatabase = getIdObjectMapByIds(missedIds, _policyId);
            for (Long key : objectFromDatabase.keySet()) {
                DomainObject obj = objectFromDatabase.get(key);
                if (obj != null) {
                    // Null values from the target map are skipped, so nothing is cached for ids
                    // the target could not find.
                    getCacheManager().addObject(obj, getObjectConfig());
                }
            }
        }
        // objectFromDatabase stays null when every id was a cache hit, and mergeObjects receives
        // the requested ids alongside both maps.
        return mergeObjects(_ids, _objectsFromCache, objectFromDatabase);
    }

    /**
     * Cache-only variant: misses are neither loaded from the target nor cached.
     */
    public List<DomainObject> getAllByIdsInCache(Long[] _ids, long _policyId) {
        if (invalidIds(_ids)) {
            return new ArrayList<DomainObject>();
        }
        return mergeObjects(_ids, getCacheManager().getObjectsByKeys(idsToKeys(_ids), policyIdToHash(_policyId),
                getObjectConfig()), null);
    }

    public List<DomainObject> getAllByIds(Long _ids[], Long _policyIds[]) {
        // _policyIds[i] is the policy of _ids[i], and each pair is looked up under its own policy
        // hash.
        if (invalidIds(_ids) || invalidIds(_policyIds)) {
            return Collections.emptyList();
        }
        String keys[] = idsToKeys(_ids);
        Integer hashes[] = policyIdsToHashes(_policyIds);
        Map<String, DomainObject> _objectsFromCache = getCacheManager().getObjectsByKeys(keys, hashes, getObjectConfig());
        Map<Long, DomainObject> objectFromDatabase = null;
        if (_objectsFromCache.size() != _ids.length) {
            Map<Long, Long> missed = getMissedIds(_ids, _policyIds, _objectsFromCache);
            // Missed ids and their policy ids are copied in one iteration over the map, which
            // keeps the two arrays aligned index by index. Duplicate ids collapse into one map
            // entry, keeping the policy id of the last occurrence.
            Long[] missedIds = missed.keySet().toArray(new Long[0]);
            List<Long> missedPolicyIds = new ArrayList<Long>();
            for (Long id : missedIds) {
                missedPolicyIds.add(missed.get(id));
            }
            objectFromDatabase = getIdObjectMapByIds(missedIds, missedPolicyIds.toArray(new Long[0]));
            for (Long key : objectFromDatabase.keySet()) {
                getCacheManager().addObject(objectFromDatabase.get(key), getObjectConfig());
            }
        }
        return mergeObjects(_ids, _objectsFromCache, objectFromDatabase);
    }

    public List<DomainObject> getAllByIdsInCache(Long _ids[], Long _policyIds[]) {
        if (invalidIds(_ids) || invalidIds(_policyIds)) {
            return Collections.emptyList();
        }
        return mergeObjects(_ids, getCacheManager().getObjectsByKeys(idsToKeys(_ids), policyIdsToHashes(_policyIds),
                getObjectConfig()), null);
    }

    public List<DomainObject> getAllByPolicyId(long _policyId) {
        // The target supplies the id list, then getAllByIds resolves the objects through the
        // cache.
        return getAllByIds(getAllIdsByPolicyId(_policyId), _policyId);
    }

    public List<DomainObject> getAllByPolicyIdInCache(long _policyId) {
        // The id list still comes from the target; only the objects are read from the cache alone.
        return getAllByIdsInCache(getAllIdsByPolicyId(_policyId), _policyId);
    }

    public List<DomainObject> getAllByPolicyId(long _policyId, int _limit, int _offset) {
        return getAllByIds(getAllIdsByPolicyId(_policyId, _limit, _offset), _policyId);
    }

    public List<DomainObject> getAllByPolicyIdInCache(long _policyId, int _limit, int _offset) {
        return getAllByIdsInCache(getAllIdsByPolicyId(_policyId, _limit, _offset), _policyId);
    }

    public List<DomainObject> getAllByPolicyId(long _policyId, int _limit, int _offset, String _orderField,
            boolean _orderAsc) {
        return getAllByIds(getAllIdsByPolicyId(_policyId, _limit, _offset, _orderField, _orderAsc), _policyId);
    }

    public List<DomainObject> getAllByPolicyIdInCache(long _policyId, int _limit, int _offset, String _orderField,
            boolean _orderAsc) {
        return getAllByIdsInCache(getAllIdsByPolicyId(_policyId, _limit, _offset, _orderField, _orderAsc), _policyId);
    }

    public Long[] getAllIdsByPolicyId(long _policyId) {
        return getTarget().getAllIdsByPolicyId(_policyId);
    }

    public Long[] getAllIdsByPolicyId(long _policyId, int _limit, int _offset) {
        return getTarget().getAllIdsByPolicyId(_policyId, _limit, _offset);
    }

    public Long[] getAllIdsByPolicyId(long _policyId, int _limit, int _offset, String _orderField, boolean _orderAsc) {
        return getTarget().getAllIdsByPolicyId(_policyId, _limit, _offset, _orderField, _orderAsc);
    }

    public int getCountByPolicyId(long _policyId) {
        return getTarget().getCountByPolicyId(_policyId);
    }

    public DomainObject getBySubKey(Subkey _subkey, long _policyId, IObjectIdGetter _missedKeyGetter) {
        // The subkey index maps a secondary key to an object key. On an index miss the getter
        // supplies the id, and the mapping is recorded before the object is fetched.
        String key = getCacheManager().getKeyFromSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
        long id = -1;
        if (key == null) {
            if (_missedKeyGetter == null) {
                return null;
            }
            id = _missedKeyGetter.getObjectId();
            // Ids of zero or below count as not found, and nothing is recorded in the cache.
            if (id <= 0) {
                return null;
            }
            key = idToKey(id);
            getCacheManager().addSubkey(_subkey, key, policyIdToHash(_policyId), getObjectConfig());
        }
        DomainObject obj = getCacheManager().getObjectByKey(key, policyIdToHash(_policyId), getObjectConfig());
        if (obj == null) {
            // id is still -1 only when the key came from the subkey index. The getter is then
            // asked for the id so the object can be reloaded from the target; without a getter it
            // is the id that the key holds.
            if (id == -1) {
                id = _missedKeyGetter == null ? Long.parseLong(key) : _missedKeyGetter.getObjectId();
            }
            // Reloads from the target on an object miss. A found object is cached together with
            // its subkey mapping, while a missing one has its subkey mapping removed so later
            // calls do not follow it to an absent object.
            obj = getTarget().getById(id, _policyId);
            key = idToKey(id);
            if (obj != null) {
                getCacheManager().addSubkey(_subkey, key, policyIdToHash(_policyId), getObjectConfig());
                getCacheManager().addObject(obj, getObjectConfig());
            } else {
                getCacheManager().removeSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
            }
        }
        return obj;
    }

    public DomainObject getBySubKeyInCache(Subkey _subkey, long _policyId, IObjectIdGetter _missedKeyGetter) {
        // Resolves the key the same way getBySubKey does, including recording a getter-supplied
        // key, but never reads the target.
        String key = getKeyBySubkey(_subkey, _policyId, _missedKeyGetter);
        return key == null ? null : getCacheManager().getObjectByKey(key, policyIdToHash(_policyId), getObjectConfig());
    }

    /**
     * Returns null when the subkey is unknown and either there is no getter or the getter returns
     * an id of zero or below.
     */
    private String getKeyBySubkey(Subkey _subkey, long _policyId, IObjectIdGetter _missedKeyGetter) {
        String key = getCacheManager().getKeyFromSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
        if (key == null) {
            if (_missedKeyGetter == null) {
                return null;
            }
            long id = _missedKeyGetter.getObjectId();
            if (id <= 0) {
                return null;
            }
            key = idToKey(id);
            getCacheManager().addSubkey(_subkey, key, policyIdToHash(_policyId), getObjectConfig());
        }
        return key;
    }

    public boolean removeObjectBySubkey(Subkey _subkey, long _policyId, IObjectIdGetter _missedKeyGetter) {
        // Resolves the object key from the subkey index or the getter, then evicts only the cached
        // object and leaves the target untouched. A subkey found in the index stays mapped; one
        // resolved through the getter has its mapping removed.
        String key = getCacheManager().getKeyFromSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
        if (key == null) {
            if (_missedKeyGetter == null) {
                return false;
            }
            long id = _missedKeyGetter.getObjectId();
            if (id <= 0) {
                return false;
            }
            key = idToKey(id);
            getCacheManager().removeSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
        }
        return getCacheManager().removeObjectByKey(key, policyIdToHash(_policyId), getObjectConfig());
    }

    public List<DomainObject> getListObjects(IObjectIdsGetter _keyGetter, long _policyId) {
        return getAllByIds(_keyGetter.getObjectIds(), _policyId);
    }

    public List<DomainObject> getListObjectsInCache(IObjectIdsGetter _keyGetter, long _policyId) {
        return getAllByIdsInCache(_keyGetter.getObjectIds(), _policyId);
    }

    public int removeObjects(IObjectIdsGetter _keyGetter, long _policyId) {
        // Evicts from the cache only, and returns -1 when invalidIds rejects the ids returned by
        // the getter.
        Long[] ids = _keyGetter.getObjectIds();
        return invalidIds(ids) ? -1 : getCacheManager().removeObjectsByKeys(idsToKeys(ids), policyIdToHash(_policyId),
                getObjectConfig());
    }

    /**
     * Builds the cache-side key for each id with genCacheKeyFromObjectKey and records every id
     * whose key is absent from objectsFromCache, together with the policy id at the same index.
     */
    private Map<Long, Long> getMissedIds(Long[] _ids, Long _policyIds[], Map<String, DomainObject> objectsFromCache) {
        int l = _ids.length;
        Map<Long, Long> result = new HashMap<Long, Long>();
        for (int i = 0; i < l; i++) {
            String key = getObjectConfig().genCacheKeyFromObjectKey(_ids[i]);
            if (!objectsFromCache.containsKey(key)) {
                result.put(_ids[i], _policyIds[i]);
            }
        }
        return result;
    }

    public Map<Long, DomainObject> getIdObjectMapByIds(Long[] _ids, long _policyId) {
        // A rejected array yields an immutable empty map without querying the target.
        if (invalidIds(_ids)) {
            return Collections.emptyMap();
        }

        return getTarget().getIdObjectMapByIds(_ids, _policyId);
    }

    public Map<Long, DomainObject> getIdObjectMapByIds(Long[] _ids, Long[] _policyIds) {
        if (invalidIds(_ids) || invalidIds(_policyIds)) {
            return Collections.emptyMap();
        }

        return getTarget().getIdObjectMapByIds(_ids, _policyIds);
    }

    public Integer policyIdToHash(long _policyId) {
        // Hashes the decimal text of the policy id with String.hashCode: policy 7 gives
        // "7".hashCode() = 55, and policy 12 gives 31*49+50 = 1569. policyIdsToHashes applies the
        // same rule to each element, so single and batch paths agree.
        return Long.toString(_policyId).hashCode();
    }

    public List<DomainObject> getAll(int _limit, int _offset) {
        return getTarget().getAll(_limit, _offset);
    }

    private Integer[] policyIdsToHashes(Long[] _policyIds) {
        int l = _policyIds.length;
        Integer[] hashes = new Integer[l];
        for (int i = 0; i < l; i++) {
            hashes[i] = Long.toString(_policyIds[i]).hashCode();
        }
        return hashes;
    }

    public Long[] getAllIds(int limit, int offset) {
        return getTarget().getAllIds(limit, offset);
    }
}
