/*
 * Cache-aside DAO base for domain objects. Reads try the domain cache manager first and, on a
 * miss, load from the target DAO and store the result; add and update write to the target and
 * refresh the cache only if the target succeeds. Objects can also be found through a Subkey, a
 * cache entry that maps to the object's primary cache key, with an optional getter supplying the
 * id when that mapping is absent. Batch reads split ids into cache hits and misses, load the
 * misses in one target call and merge both in request order. Most methods need the cache manager
 * set beforehand.
 */
package com.netease.space.framework.dao.cache;

import com.netease.memcache.Subkey;
import com.netease.memcache.obj.IDomainObjectCacheManager;
import com.netease.space.framework.dao.IDomainGenericObjectDao;
import com.netease.space.framework.dao.callback.IGenericObjectIdGetter;
import com.netease.space.framework.dao.callback.IGenericObjectIdsGetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽象的缓存Domain对象的方式的Dao基类.
 * 
 */
public abstract class DomainGenericObjectDaoCacheBase<DomainObject extends Serializable, IDType, ObjectDao extends IDomainGenericObjectDao<DomainObject, IDType>>
    extends GenericDaoCacheBase<DomainObject, IDType, ObjectDao> implements
    IDomainGenericObjectDao<DomainObject, IDType> {

	private IDomainObjectCacheManager<DomainObject>	m_cacheManager;

	public IDomainObjectCacheManager<DomainObject> getCacheManager() {
		return m_cacheManager;
	}

	public boolean add(DomainObject _object) {
		// A failed target write leaves the cache untouched, so the cache does not gain an object
		// the target rejected.
		if (!getTarget().add(_object)) {
			return false;
		}
		getCacheManager().addObject(_object, getObjectConfig());
		return true;
	}

	public boolean addToCache(DomainObject _object) {
		return getCacheManager().addObject(_object, getObjectConfig());
	}

	public boolean update(DomainObject _object) {
		if (!getTarget().update(_object)) {
			return false;
		}
		// The cache update result is ignored; true reports only the target's success.
		getCacheManager().updateObject(_object, getObjectConfig());
		return true;
	}

	public DomainObject getById(IDType _id) {

		DomainObject obj = getByIdInCache(_id);
		if (obj == null) {
			obj = getTarget().getById(_id);
			if (obj != null) {
				getCacheManager().addObject(obj, getObjectConfig());
			}
		}
		return obj;
	}

	public DomainObject getByIdInCache(IDType _id) {
		return getCacheManager().getObjectByKey(idToKey(_id), getObjectConfig());
	}

	public boolean deleteById(IDType _id) {
		// finally evicts the cache entry even when the target returns false or throws, so no stale
		// copy is left behind.
		try {
			return getTarget().deleteById(_id);
		} finally {
			deleteByIdInCache(_id);
		}
	}

	public boolean deleteByIdInCache(IDType _id) {
		return getCacheManager().removeObjectByKey(idToKey(_id),
		    getObjectConfig());
	}

	public List<DomainObject> getAllByIds(IDType[] _ids) {
		if (invalidIds(_ids)) {
			return new ArrayList<DomainObject>();
		}
		Map<String, DomainObject> _objectsFromCache = getCacheManager()
		    .getObjectsByKeys(idsToKeys(_ids), getObjectConfig());
		Map<IDType, DomainObject> objectFromDatabase = null;

		// Fewer hits than requested ids triggers the target path: ids [1,2,3] with 1 and 3 cached
		// give size 2, so id 2 is loaded and then cached.
		if (_objectsFromCache.size() != _ids.length) {

			IDType[] missedIds = getMissedIds(_ids, _objectsFromCache);

			objectFromDatabase = getObjectMapByIds(missedIds);

			for (IDType key : objectFromDatabase.keySet()) {
				DomainObject obj = objectFromDatabase.get(key);
				if (obj != null) {
					getCacheManager().addObject(obj, getObjectConfig());
				}
			}
		}

		return mergeObjects(_ids, _objectsFromCache,
		    objectFromDatabase);
	}

	public List<DomainObject> getAllByIdsInCache(IDType[] _ids) {
		if (invalidIds(_ids)) {
			return Collections.emptyList();
		}
		return mergeObjects(
		    _ids,
		    getCacheManager().getObjectsByKeys(idsToKeys(_ids),
		        getObjectConfig()), null);
	}

	public DomainObject getBySubKey(Subkey _subkey,
	    IGenericObjectIdGetter<IDType> _missedKeyGetter) {

		// Resolves the subkey to the object's primary cache key; a missing mapping is rebuilt from
		// the getter's id.
		String key = getCacheManager().getKeyFromSubkey(_subkey, getObjectConfig());

		IDType id = null;
		if (key == null) {
			if (_missedKeyGetter == null) {
				return null;
			}

			id = _missedKeyGetter.getObjectId();
			if (id == null) {
				return null;
			}

			key = idToKey(id);

			getCacheManager().addSubkey(_subkey, key, getObjectConfig());
		}

		DomainObject obj = getCacheManager().getObjectByKey(key, getObjectConfig());
		if (obj == null) {
			if (id == null) {
				// 缓存中有key但对象已失效, 没有getter时无法取到id
				if (_missedKeyGetter == null) {
					return null;
				}
				id = _missedKeyGetter.getObjectId();
			}

			obj = getTarget().getById(id);

			// The key is recomputed from the id actually used, so the subkey mapping is rewritten
			// to match; a missing row removes the mapping so later lookups stop pointing at it.
			key = idToKey(id);
			if (obj != null) {
				getCacheManager().addSubkey(_subkey, key, getObjectConfig());
				getCacheManager().addObject(obj, getObjectConfig());
			} else {
				getCacheManager().removeSubkey(_subkey, getObjectConfig());
			}
		}

		return obj;
	}

	public DomainObject getBySubKeyInCache(Subkey _subkey,
	    IGenericObjectIdGetter<IDType> _missedKeyGetter) {
		String key = getKeyBySubkey(_subkey, _missedKeyGetter);

		// Unlike getBySubKey this never reaches the target; a missing cached object gives null.
		return key == null
		    ? null
		    : getCacheManager().getObjectByKey(key, getObjectConfig());
	}

	/**
	 * 根据Subkey取得对象的缓存key.<br/>
	 */
	private String getKeyBySubkey(Subkey _subkey,
	    IGenericObjectIdGetter<IDType> _missedKeyGetter) {
		String key = getCacheManager().getKeyFromSubkey(_subkey, getObjectConfig());
		if (key == null) {
			if (_missedKeyGetter == null) {
				return null;
			}

			IDType id = _missedKeyGetter.getObjectId();
			if (id == null) {
				return null;
			}

			key = idToKey(id);

			getCacheManager().addSubkey(_subkey, key, getObjectConfig());
		}
		return key;
	}

	public boolean removeObjectBySubkey(Subkey _subkey,
	    IGenericObjectIdGetter<IDType> _missedKeyGetter) {

		String key = getCacheManager().getKeyFromSubkey(_subkey, getObjectConfig());
		if (key == null) {
			if (_missedKeyGetter == null) {
				return false;
			}

			IDType id = _missedKeyGetter.getObjectId();
			if (id == null) {
				return false;
			}

			key = idToKey(id);

			getCacheManager().removeSubkey(_subkey, getObjectConfig());
		}

		// Removes only the cached object, not the target's row.
		return getCacheManager().removeObjectByKey(key, getObjectConfig());
	}

	@Override
	public List<DomainObject> getAll(int _limit, int _offset) {
		return getTarget().getAll(_limit, _offset);
	}

	public List<DomainObject> getListObjects(
	    IGenericObjectIdsGetter<IDType> _keyGetter) {
		return getAllByIds(_keyGetter.getObjectIds());
	}

	public List<DomainObject> getListObjectsInCache(
	    IGenericObjectIdsGetter<IDType> _keyGetter) {
		return getAllByIdsInCache(_keyGetter.getObjectIds());
	}

	public int removeObjects(IGenericObjectIdsGetter<IDType> _keyGetter) {
		IDType[] ids = _keyGetter.getObjectIds();
		// Null or empty id lists return -1 rather than a removal count.
		if (invalidIds(ids)) {
			return -1;
		}

		// Only cache entries are removed; the target is not touched.
		return getCacheManager().removeObjectsByKeys(idsToKeys(ids),
		    getObjectConfig());
	}

	public Map<IDType, DomainObject> getObjectMapByIds(IDType[] _ids) {
		// Empty input gets an empty map without a target call, which also spares getAllByIds a
		// query when no ids are missed.
		if (invalidIds(_ids)) {
			return new HashMap<IDType, DomainObject>();
		}
		return getTarget().getObjectMapByIds(_ids);
	}

	public void setCacheManager(
	    IDomainObjectCacheManager<DomainObject> _cacheManager) {
		m_cacheManager = _cacheManager;
	}

	@Override
	public IDType[] getAllIds(int _limit, int _offset) {
		return getTarget().getAllIds(_limit, _offset);
	}

}
