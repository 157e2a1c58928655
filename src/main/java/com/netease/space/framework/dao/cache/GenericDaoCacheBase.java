/*
 * Holds a target DAO and a cache object config, and forwards whole-table reads, paged reads and
 * counts straight to the target. Its protected helpers turn ids into string keys with toString,
 * find which ids a cache lookup missed, and merge cached and loaded objects back into the order of
 * the requested ids. The cache lookups in these helpers use keys made by the config's
 * genCacheKeyFromObjectKey, so the config must be set before getMissedIds or mergeObjects run.
 */
package com.netease.space.framework.dao.cache;

import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.space.framework.dao.IAbstractGenericDao;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 使用Cache的Dao基类
 * 
 */
public abstract class GenericDaoCacheBase<DomainObject extends Serializable, IDType, ObjectDao extends IAbstractGenericDao<DomainObject, IDType>>
        implements IAbstractGenericDao<DomainObject, IDType> {

    private ICacheObjectConfig m_objectConfig;
    private ObjectDao m_target;

    @SuppressWarnings("unchecked")
    public ObjectDao getTarget() {
        return m_target;
    }

    public void setTarget(ObjectDao _target) {
        this.m_target = _target;
    }

    public IDType[] getAllIds() {
        return getTarget().getAllIds();
    }

    public IDType[] getAllIds(int _limit, int _offset) {
        return getTarget().getAllIds(_limit, _offset);
    }

    public List<DomainObject> getAll() {
        return getTarget().getAll();
    }

    public List<DomainObject> getAll(int _limit, int _offset) {
        return getTarget().getAll(_limit, _offset);
    }

    public long getCount() {
        return getTarget().getCount();
    }

    protected boolean invalidId(IDType _id) {
        if (_id == null)
            return true;
        else
            return false;
    }

    /**
     * Null and zero-length arrays both count as invalid, so callers can return early without any
     * lookup.
     */
    protected boolean invalidIds(IDType[] _ids) {
        if (_ids == null || _ids.length == 0)
            return true;
        else
            return false;
    }

    protected String[] idsToKeys(IDType[] _ids) {
        int l = _ids.length;
        String[] keys = new String[l];
        for (int i = 0; i < l; i++) {
            keys[i] = idToKey(_ids[i]);
        }
        return keys;
    }

    /**
     * A Long id of 7 becomes "7". Subclasses can override this to change the key form.
     */
    protected String idToKey(IDType _id) {
        return _id.toString();
    }

    /**
     * Walks _ids in order. Each id is looked up in the cache map under its generated cache key,
     * and otherwise in _missedObjects by raw id; _missedObjects may be null. Ids found in neither
     * are dropped, and a repeated id yields its object twice.
     */
    protected List<DomainObject> mergeObjects(IDType[] _ids, Map<String, DomainObject> _objectsFromCache,
            Map<IDType, DomainObject> _missedObjects) {
        List<DomainObject> sortedObjects = new ArrayList<DomainObject>();
        DomainObject object;
        for (int i = 0; i < _ids.length; i++) {
            object = _objectsFromCache.get(getObjectConfig().genCacheKeyFromObjectKey(idToKey(_ids[i])));
            if (object == null) {
                if (_missedObjects != null) {
                    object = _missedObjects.get(_ids[i]);
                }
                if (object != null)
                    sortedObjects.add(object);
            } else
                sortedObjects.add(object);
        }
        return sortedObjects;
    }

    @SuppressWarnings("unchecked")
    protected IDType[] getMissedIds(IDType[] _ids, Map<String, DomainObject> objectsFromCache) {
        int l = _ids.length;
        List<IDType> missedIds = new ArrayList<IDType>();
        String key;
        for (int i = 0; i < l; i++) {
            key = getObjectConfig().genCacheKeyFromObjectKey(idToKey(_ids[i]));
            if (objectsFromCache.containsKey(key) == false)
                missedIds.add(_ids[i]);
        }
        // With every id cached there is no element to type the array by, so it takes _ids' type.
        if (missedIds.isEmpty())
            return (IDType[]) Array.newInstance(_ids.getClass().getComponentType(), 0);
        return toArray(missedIds);
    }

    @SuppressWarnings("unchecked")
    private IDType[] toArray(List<IDType> _ids) {
        IDType obj = _ids.get(0);
        if (obj == null)
            return null;
        IDType[] array = (IDType[]) Array.newInstance(obj.getClass(), 0);
        return _ids.toArray(array);
    }

    public ICacheObjectConfig getObjectConfig() {
        return m_objectConfig;
    }

    public void setObjectConfig(ICacheObjectConfig _objectConfig) {
        this.m_objectConfig = _objectConfig;
    }
}
