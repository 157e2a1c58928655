/*
 * Serves objects that a target DAO stores per policy value, reading from a cache manager first and
 * falling back to the target, then putting what it loaded into the cache. Adds and updates write
 * to the target first and touch the cache only when the target reports success. Deletes clear
 * cache entries in a finally block, so they run even when the target call throws. Every cache call
 * passes the key from idToKey, the policy hash from policyIdToHash and getObjectConfig, so stores
 * and lookups must agree on all three. Methods ending in InCache read or remove only cached
 * entries, and a cache manager must be set before any cache path runs.
 */
package com.netease.space.framework.dao.cache;

import com.netease.memcache.Subkey;
import com.netease.memcache.obj.IPolicyObjectCacheManager;
import com.netease.space.framework.dao.IPolicyGenericObjectDao;
import com.netease.space.framework.dao.callback.IGenericObjectIdGetter;
import com.netease.space.framework.dao.callback.IGenericObjectIdsGetter;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class PolicyGenericObjectDaoCacheBase<DomainObject extends Serializable, IDType, PolicyType, ObjectDao extends IPolicyGenericObjectDao<DomainObject, IDType, PolicyType>>
        extends
        GenericDaoCacheBase<DomainObject, IDType, ObjectDao> implements IPolicyGenericObjectDao<DomainObject, IDType, PolicyType> {

    /**
     * Assigned only through setCacheManager; until then it is null and every cache call here
     * throws a NullPointerException.
     */
    private IPolicyObjectCacheManager<DomainObject> m_cacheManager;

    /**
     * The cache add runs only after the target add returns true, and its own result is ignored, so
     * the return value reflects the target alone.
     */
    public boolean add(DomainObject _object) {
        if (!getTarget().add(_object))
            return false;
        getCacheManager().addObject(_object, getObjectConfig());
        return true;
    }

    /**
     * Touches only the cache; the target DAO is not written.
     */
    public boolean addToCache(DomainObject _object) {
        return getCacheManager().addObject(_object, getObjectConfig());
    }

    /**
     * Writes to the target DAO first, and to the cache only after it succeeds.
     */
    public boolean update(DomainObject _object) {
        if (!getTarget().update(_object))
            return false;
        // The cache result is discarded; a failed cache update still returns true.
        getCacheManager().updateObject(_object, getObjectConfig());
        return true;
    }

    public IPolicyObjectCacheManager<DomainObject> getCacheManager() {
        return m_cacheManager;
    }

    public void setCacheManager(IPolicyObjectCacheManager<DomainObject> _cacheManager) {
        m_cacheManager = _cacheManager;
    }

    /**
     * A null result from the target is not cached, so an id missing from both stores reaches the
     * target on every call.
     */
    public DomainObject getById(IDType _id, PolicyType _policyId) {
        DomainObject object = getByIdInCache(_id, _policyId);
        if (object == null) {
            object = getTarget().getById(_id, _policyId);
            if (object != null) {
                /** <PUT CATCH OBJECT> */
                getCacheManager().addObject(object, getObjectConfig());
            }
        }
        return object;
    }

    public DomainObject getByIdInCache(IDType _id, PolicyType _policyId) {
        // The policy is passed as its string hash, so a null policy yields a null hash.
        return getCacheManager().getObjectByKey(idToKey(_id), policyIdToHash(_policyId), getObjectConfig());
    }

    /**
     * Ids rejected by invalidIds return -1 without touching either store; otherwise the target's
     * count is returned and the cache removal count is discarded.
     */
    public int deleteByIds(IDType[] _ids, PolicyType _policyId) {
        if (invalidIds(_ids))
            return -1;
        try {
            return getTarget().deleteByIds(_ids, _policyId);
        } finally {
            /** <REMOVE CATCH OBJECT> */
            deleteByIdsInCache(_ids, _policyId);
        }
    }

    public int deleteByIdsInCache(IDType[] _ids, PolicyType _policyId) {
        if (invalidIds(_ids))
            return -1;
        return getCacheManager().removeObjectsByKeys(idsToKeys(_ids), policyIdToHash(_policyId), getObjectConfig());
    }

    /**
     * Unlike the batch form, there is no id check before the target is called.
     */
    public boolean deleteById(IDType _id, PolicyType _policyId) {
        try {
            return getTarget().deleteById(_id, _policyId);
        } finally {
            /** <REMOVE CATCH OBJECT> */
            deleteByIdInCache(_id, _policyId);
        }
    }

    public boolean deleteByIdInCache(IDType _id, PolicyType _policyId) {
        return getCacheManager().removeObjectByKey(idToKey(_id), policyIdToHash(_policyId), getObjectConfig());
    }

    /**
     * The ids are listed before the delete because they can no longer be fetched from the target
     * once the rows are gone; if invalidIds rejects them, -1 is returned and the target delete
     * never runs.
     */
    public long deleteByPolicyId(PolicyType _policyId) {
        IDType[] ids = getTarget().getAllIdsByPolicyId(_policyId);
        if (invalidIds(ids))
            return -1;
        try {
            return getTarget().deleteByPolicyId(_policyId);
        } finally {
            /** <REMOVE CATCH OBJECT> */
            deleteByIdsInCache(ids, _policyId);
        }
    }

    /**
     * The target is used only to list the ids; removal happens only in the cache, and the int
     * count is widened to long.
     */
    public long deleteByPolicyIdInCache(PolicyType _policyId) {
        IDType[] ids = getTarget().getAllIdsByPolicyId(_policyId);
        if (invalidIds(ids))
            return -1;
        return deleteByIdsInCache(ids, _policyId);
    }

    @Override
    public List<DomainObject> getAll() {
        return getTarget().getAll();
    }

    /**
     * One batch cache read, then one target read for the ids it missed, then mergeObjects restores
     * the order of _ids. Example: ids [1,2,3] with 1 and 3 cached give a map of size 2, so only id
     * 2 is loaded from the target. Repeated ids collapse to one map key, so [1,1] takes the target
     * path even when 1 is cached.
     */
    public List<DomainObject> getAllByIds(IDType[] _ids, PolicyType _policyId) {
        if (invalidIds(_ids))
            return new ArrayList<DomainObject>();
        /** <PRE_CHECK what in the cache,make query db for left. > */
        Map<String, DomainObject> objectsFromCache = getCacheManager().getObjectsByKeys(idsToKeys(_ids), policyIdToHash(_policyId),
                getObjectConfig());
        // Stays null when the cache supplied every id, and mergeObjects receives it as null.
        Map<IDType, DomainObject> objectFromDatabase = null;
        if (objectsFromCache.size() != _ids.length) {
            /** <PRE_CHECK LEFT several> */
            IDType missedId[] = getMissedIds(_ids, objectsFromCache);
            objectFromDatabase = getObjectMapByIds(missedId, _policyId);
            for (IDType key : objectFromDatabase.keySet()) {
                DomainObject obj = objectFromDatabase.get(key);
                if (obj != null) {
                    /** <PUT THEM INTO CACHE> */
                    getCacheManager().addObject(obj, getObjectConfig());
                }
            }
        }
        /** <PUT THEM ALL> */
        return mergeObjects(_ids, objectsFromCache, objectFromDatabase);
    }

    /**
     * Misses are neither loaded nor cached; only what the cache holds is merged.
     */
    public List<DomainObject> getAllByIdsInCache(IDType[] _ids, PolicyType _policyId) {
        if (invalidIds(_ids))
            return new ArrayList<DomainObject>();
        return mergeObjects(
                _ids,
                getCacheManager().getObjectsByKeys(idsToKeys(_ids), policyIdToHash(_policyId), getObjectConfig()),
                null);
    }

    /**
     * _policyIds[i] pairs with _ids[i]; getMissedIds indexes _policyIds by every position of _ids,
     * so a shorter policy array throws ArrayIndexOutOfBoundsException.
     */
    public List<DomainObject> getAllByIds(IDType[] _ids, PolicyType[] _policyIds) {
        if (invalidIds(_ids))
            return new ArrayList<DomainObject>();
        String[] _keys = idsToKeys(_ids);
        Integer[] _hashes = policyIdsToHashes(_policyIds);
        /** <PRE_CHECK what in the cache,make query db for left. > */
        Map<String, DomainObject> objectsFromCache = getCacheManager().getObjectsByKeys(_keys, _hashes, getObjectConfig());
        Map<IDType, DomainObject> objectFromDatabase = null;
        if (objectsFromCache.size() != _ids.length) {
            /** <PRE_CHECK LEFT several> */
            Map<IDType, PolicyType> missed = getMissedIds(_ids, _policyIds, objectsFromCache);
            // toArray returns null for an empty set, which skips the target; for ids [1,1] with 1
            // cached the sizes differ but nothing is missing, so this branch is taken.
            IDType missedIds[] = toArray(missed.keySet());
            if (missedIds != null) {
                List<PolicyType> missedPolicyIds = new ArrayList<PolicyType>();
                // Built in the iteration order of missedIds so the two arrays stay paired; the map
                // keeps one policy per id, the one from the last position where that id appears.
                for (IDType id : missedIds)
                    missedPolicyIds.add(missed.get(id));
                objectFromDatabase = getObjectMapByIds(missedIds, toArray(missedPolicyIds));
                for (IDType key : objectFromDatabase.keySet()) {
                    getCacheManager().addObject(objectFromDatabase.get(key), getObjectConfig());
                }
            }
        }
        /** <PUT THEM ALL> */
        return mergeObjects(_ids, objectsFromCache, objectFromDatabase);
    }

    /**
     * Creates the array with the runtime class of the first element so the cast to IDType[] holds
     * at runtime; Long ids give a Long[]. Later elements must be instances of that class or the
     * store throws ArrayStoreException. An empty set returns null, since there is no element to
     * take a class from.
     */
    protected IDType[] toArray(Set<IDType> _ids) {
        if (_ids.size() == 0)
            return null;
        Iterator<IDType> it = _ids.iterator();
        IDType obj = it.next();
        int size = _ids.size();
        Object[] ret = (Object[]) Array.newInstance(obj.getClass(), size);
        ret[0] = obj;
        int i = 1;
        while (it.hasNext()) {
            ret[i++] = it.next();
        }
        return (IDType[]) ret;
    }

    /**
     * Same construction as the id version; the list order is kept, so positions still match the id
     * array built from the same keys.
     */
    protected PolicyType[] toArray(List<PolicyType> _policyIds) {
        if (_policyIds.size() == 0)
            return null;
        Iterator<PolicyType> it = _policyIds.iterator();
        PolicyType obj = it.next();
        int size = _policyIds.size();
        Object[] ret = (Object[]) Array.newInstance(obj.getClass(), size);
        ret[0] = obj;
        int i = 1;
        while (it.hasNext()) {
            ret[i++] = it.next();
        }
        return (PolicyType[]) ret;
    }

    /**
     * Cache-only counterpart of the per-id policy lookup; misses are left out of the merge source.
     */
    public List<DomainObject> getAllByIdsInCache(IDType[] _ids, PolicyType[] _policyIds) {
        if (invalidIds(_ids))
            return new ArrayList<DomainObject>();
        return mergeObjects(_ids, getCacheManager().getObjectsByKeys(idsToKeys(_ids), policyIdsToHashes(_policyIds), getObjectConfig()), null);
    }

    /**
     * The id list always comes from the target; only the objects go through the cache.
     */
    public List<DomainObject> getAllByPolicyId(PolicyType _policyId) {
        return getAllByIds(getAllIdsByPolicyId(_policyId), _policyId);
    }

    public List<DomainObject> getAllByPolicyIdInCache(PolicyType _policyId) {
        return getAllByIdsInCache(getAllIdsByPolicyId(_policyId), _policyId);
    }

    /**
     * Limit and offset page the target's id query, and the objects for that page are then resolved
     * through the cache.
     */
    public List<DomainObject> getAllByPolicyId(PolicyType _policyId, int _limit, int _offset) {
        return getAllByIds(getAllIdsByPolicyId(_policyId, _limit, _offset), _policyId);
    }

    public List<DomainObject> getAllByPolicyIdInCache(PolicyType _policyId, int _limit, int _offset) {
        return getAllByIdsInCache(getAllIdsByPolicyId(_policyId, _limit, _offset), _policyId);
    }

    public List<DomainObject> getAllByPolicyId(PolicyType _policyId, int _limit, int _offset, String _orderField, boolean _orderAsc) {
        return getAllByIds(getAllIdsByPolicyId(_policyId, _limit, _offset, _orderField, _orderAsc), _policyId);
    }

    public List<DomainObject> getAllByPolicyIdInCache(PolicyType _policyId, int _limit, int _offset, String _orderField, boolean _orderAsc) {
        return getAllByIdsInCache(getAllIdsByPolicyId(_policyId, _limit, _offset, _orderField, _orderAsc), _policyId);
    }

    /**
     * Straight pass-through; id lists are never cached here.
     */
    public IDType[] getAllIdsByPolicyId(PolicyType _policyId) {
        return getTarget().getAllIdsByPolicyId(_policyId);
    }

    public IDType[] getAllIdsByPolicyId(PolicyType _policyId, int _limit, int _offset) {
        return getTarget().getAllIdsByPolicyId(_policyId, _limit, _offset);
    }

    public IDType[] getAllIdsByPolicyId(PolicyType _policyId, int _limit, int _offset, String _orderField, boolean _orderAsc) {
        return getTarget().getAllIdsByPolicyId(_policyId, _limit, _offset, _orderField, _orderAsc);
    }

    public long getCountByPolicyId(PolicyType _policyId) {
        return getTarget().getCountByPolicyId(_policyId);
    }

    /**
     * Two-level lookup: the subkey maps to an object key, and the key maps to the object. A
     * missing mapping is rebuilt from the getter's id; a missing object is loaded from the target
     * by that id.
     */
    public DomainObject getBySubKey(Subkey _subkey, PolicyType _policyId, IGenericObjectIdGetter<IDType> _missedKeyGetter) {
        String key = getCacheManager().getKeyFromSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
        // Stays null when the subkey mapping was found, so the getter is only asked later if the
        // object itself is missing.
        IDType id = null;
        if (key == null) {
            if (_missedKeyGetter == null)
                return null;
            id = _missedKeyGetter.getObjectId();
            if (id == null)
                return null;
            key = idToKey(id);
            getCacheManager().addSubkey(_subkey, key, policyIdToHash(_policyId), getObjectConfig());
        }
        DomainObject obj = getCacheManager().getObjectByKey(key, policyIdToHash(_policyId), getObjectConfig());
        if (obj == null) {
            // The id is only known here if the subkey mapping was missing, so otherwise it is
            // fetched from the getter. Without a getter, or without an id from it, it stays
            // unknown.
            if (id == null) {
                if (_missedKeyGetter == null)
                    return null;
                id = _missedKeyGetter.getObjectId();
                if (id == null)
                    return null;
            }
            obj = getTarget().getById(id, _policyId);
            // Recomputed from the id so the mapping written below points to the key the object is
            // cached under.
            key = idToKey(id);
            if (obj != null) {
                getCacheManager().addSubkey(_subkey, key, policyIdToHash(_policyId), getObjectConfig());
                /** <PUT CATCH OBJECT> */
                getCacheManager().addObject(obj, getObjectConfig());
            } else {
                // The target has no object for this id, so the mapping is dropped and the next
                // call asks the getter again.
                getCacheManager().removeSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
            }
        }

        return obj;
    }

    /**
     * Never reads the target, but getKeyBySubkey may still call the getter and write a subkey
     * mapping into the cache.
     */
    public DomainObject getBySubKeyInCache(Subkey _subkey, PolicyType _policyId, IGenericObjectIdGetter<IDType> _missedKeyGetter) {
        String key = getKeyBySubkey(_subkey, _policyId, _missedKeyGetter);
        return key == null ? null : getCacheManager().getObjectByKey(key, policyIdToHash(_policyId), getObjectConfig());
    }

    /**
     * Same mapping step as the first half of getBySubKey, without the object lookup.
     */
    private String getKeyBySubkey(Subkey _subkey, PolicyType _policyId, IGenericObjectIdGetter<IDType> _missedKeyGetter) {
        String key = getCacheManager().getKeyFromSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
        if (key == null) {
            if (_missedKeyGetter == null)
                return null;
            IDType id = _missedKeyGetter.getObjectId();
            if (id == null)
                return null;
            key = idToKey(id);
            getCacheManager().addSubkey(_subkey, key, policyIdToHash(_policyId), getObjectConfig());
        }
        return key;
    }

    /**
     * When the mapping exists, only the object is removed and the mapping stays; the getter is
     * used only when the mapping is absent.
     */
    public boolean removeObjectBySubkey(Subkey _subkey, PolicyType _policyId, IGenericObjectIdGetter<IDType> _missedKeyGetter) {
        String key = getCacheManager().getKeyFromSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
        if (key == null) {
            if (_missedKeyGetter == null)
                return false;

            IDType id = _missedKeyGetter.getObjectId();
            if (id == null)
                return false;
            key = idToKey(id);
            getCacheManager().removeSubkey(_subkey, policyIdToHash(_policyId), getObjectConfig());
        }
        return getCacheManager().removeObjectByKey(key, policyIdToHash(_policyId), getObjectConfig());
    }

    /**
     * The getter is called once and its ids go through the cache-backed getAllByIds, so rejected
     * ids yield an empty list.
     */
    public List<DomainObject> getListObjects(IGenericObjectIdsGetter<IDType> _keyGetter, PolicyType _policyId) {
        return getAllByIds(_keyGetter.getObjectIds(), _policyId);
    }

    public List<DomainObject> getListObjectsInCache(IGenericObjectIdsGetter<IDType> _keyGetter, PolicyType _policyId) {
        return getAllByIdsInCache(_keyGetter.getObjectIds(), _policyId);
    }

    /**
     * Removes only cache entries; the target is not called, and -1 marks ids rejected by
     * invalidIds.
     */
    public int removeObjects(IGenericObjectIdsGetter<IDType> _keyGetter, PolicyType _policyId) {
        IDType[] ids = _keyGetter.getObjectIds();
        if (!invalidIds(ids)) {
            return getCacheManager().removeObjectsByKeys(idsToKeys(ids), policyIdToHash(_policyId), getObjectConfig());
        }
        return -1;
    }

    /**
     * Compares against the cache map using genCacheKeyFromObjectKey(idToKey(id)), the key form
     * this method expects the map returned by getObjectsByKeys to use.
     */
    private Map<IDType, PolicyType> getMissedIds(IDType[] _ids, PolicyType[] _policyIds,
            Map<String, DomainObject> objectsFromCache) {
        int l = _ids.length;
        Map<IDType, PolicyType> result = new HashMap<IDType, PolicyType>();
        for (int i = 0; i < l; i++) {
            String key = getObjectConfig().genCacheKeyFromObjectKey(idToKey(_ids[i]));
            if (!objectsFromCache.containsKey(key)) {
                result.put(_ids[i], _policyIds[i]);
            }

        }

        return result;
    }

    /**
     * Collections.emptyMap is immutable, while the per-id policy version returns a new HashMap;
     * callers must not write into the empty result here.
     */
    public Map<IDType, DomainObject> getObjectMapByIds(IDType[] _ids, PolicyType _policyId) {
        if (invalidIds(_ids))
            return Collections.emptyMap();
        return getTarget().getObjectMapByIds(_ids, _policyId);
    }

    public Map<IDType, DomainObject> getObjectMapByIds(IDType[] _ids, PolicyType[] _policyIds) {
        if (invalidIds(_ids))
            return new HashMap<IDType, DomainObject>();
        return getTarget().getObjectMapByIds(_ids, _policyIds);
    }

    /**
     * Hashes the string form, so policies with equal toString output share a hash: Integer 5 and
     * String "5" both give "5".hashCode(), which is 53.
     */
    public Integer policyIdToHash(PolicyType _policyId) {
        return _policyId == null ? null : _policyId.toString().hashCode();
    }

    @Override
    public List<DomainObject> getAll(int _limit, int _offset) {
        return getTarget().getAll(_limit, _offset);
    }

    /**
     * One hash per position in the same order, with null policies giving null entries.
     */
    private Integer[] policyIdsToHashes(PolicyType[] _policyIds) {
        int l = _policyIds.length;
        Integer[] hashes = new Integer[l];
        for (int i = 0; i < l; i++) {
            hashes[i] = policyIdToHash(_policyIds[i]);
        }
        return hashes;
    }

    /**
     * Like getAll, this bypasses the cache and goes straight to the target.
     */
    @Override
    public IDType[] getAllIds(int _limit, int _offset) {
        return getTarget().getAllIds(_limit, _offset);
    }
}
