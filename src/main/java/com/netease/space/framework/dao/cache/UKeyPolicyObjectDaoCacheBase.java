/*
 * Read-through cache over a target DAO, holding objects addressed by a union key plus a policy id.
 * Reads look in the cache manager first, then fall back to getTarget() and store each non-null
 * loaded object. Writes go to the target first and reach the cache only on success. Deletes evict
 * from the cache in a finally block, so eviction runs even when the target throws. The policy id
 * becomes an Integer hash through policyIdToHash before the cache sees it. setCacheManager must
 * run before any cache-touching call.
 */
package com.netease.space.framework.dao.cache;

import com.netease.memcache.UnionKey;
import com.netease.memcache.obj.IUKeyPolicyObjectCacheManager;
import com.netease.space.framework.dao.IUKeyPolicyObjectDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 使用memcache的Dao缓存基类
 * 
 */
public class UKeyPolicyObjectDaoCacheBase<DomainObject extends Serializable, ObjectDao extends IUKeyPolicyObjectDao<DomainObject>>
		extends AbstractUKeyDaoCacheBase<DomainObject, ObjectDao> implements
		IUKeyPolicyObjectDao<DomainObject> {

	/**
	 * Injected by setter; until it is set, every method that calls getCacheManager() fails with a
	 * NullPointerException.
	 */
	private IUKeyPolicyObjectCacheManager<DomainObject> m_cacheManager;

	public IUKeyPolicyObjectCacheManager<DomainObject> getCacheManager() {
		return m_cacheManager;
	}

	public void setCacheManager(
			IUKeyPolicyObjectCacheManager<DomainObject> _cacheManager) {
		m_cacheManager = _cacheManager;
	}

	/**
	 * Eviction sits in finally, so the cached entry is dropped whether the target returns true or
	 * false, or throws.
	 */
	@Override
	public boolean deleteByUKey(UnionKey _uKey, long _policyId) {
		try {
			return getTarget().deleteByUKey(_uKey, _policyId);
		} finally {
			this.deleteByUKeyInCache(_uKey, _policyId);
		}
	}

	/**
	 * Touches only the cache, never the target; the target row is left as is.
	 */
	public boolean deleteByUKeyInCache(UnionKey _uKey, long _policyId) {
		return getCacheManager().removeObjectByUnionKey(_uKey,
				this.policyIdToHash(_policyId), this.getObjectConfig());
	}

	/**
	 * On a miss the loaded object is cached, but a null from the target is not, so repeated
	 * lookups of an absent row reach the target each time.
	 */
	@Override
	public DomainObject getByUKey(UnionKey _uKey, long _policyId) {
		DomainObject obj = getByUKeyInCache(_uKey, _policyId);
		if (obj == null) {
			obj = getTarget().getByUKey(_uKey, _policyId);
			if (obj != null) {
				getCacheManager().addObject(obj, getObjectConfig());
			}
		}
		return obj;
	}

	public DomainObject getByUKeyInCache(UnionKey _uKey, long _policyId) {
		return getCacheManager().getObjectByKeyByUnionKey(_uKey,
				this.policyIdToHash(_policyId), this.getObjectConfig());
	}

	/**
	 * Goes straight to the target with no cache lookup.
	 */
	@Override
	public long getIdByUKey(UnionKey _uKey, long _policyId) {
		return getTarget().getIdByUKey(_uKey, _policyId);
	}

	/**
	 * The object is cached only after the target reports success, so a failed insert never leaves
	 * a cache entry.
	 */
	@Override
	public boolean add(DomainObject _object) {
		if (!getTarget().add(_object))
			return false;
		getCacheManager().addObject(_object, getObjectConfig());
		return true;
	}

	@Override
	public boolean update(DomainObject _object) {
		if (!getTarget().update(_object))
			return false;
		getCacheManager().updateObject(_object, getObjectConfig());
		return true;
	}

	/**
	 * Hashes the decimal string, so policy 7 gives "7".hashCode() = 55. This matches
	 * ObjectConfig.genHashFromObject, which hashes the string form of the policy property.
	 */
	public Integer policyIdToHash(long _policyId) {
		return Long.toString(_policyId).hashCode();
	}

	@Override
	public List<DomainObject> getAllByUKeys(UnionKey[] _uKeys, long _policyId) {
		if (invalidUKeys(_uKeys))
			return Collections.emptyList();
		Map<String, DomainObject> _objectsFromCache = getCacheManager()
				.getObjectsByUKeys(_uKeys, this.policyIdToHash(_policyId),
						this.getObjectConfig());
		Map<UnionKey, DomainObject> objectFromDatabase = null;
		// When the cache returns one entry per key, the target is skipped and objectFromDatabase
		// stays null for mergeObjects.
		if (_objectsFromCache.size() != _uKeys.length) {
			UnionKey[] missedUKeys = getMissedUKeys(_uKeys, _objectsFromCache);
			objectFromDatabase = getTarget().getObjectMapByUKeys(missedUKeys,
					_policyId);
			// Iterates the missed keys rather than the returned map, so only requested keys found
			// in the target get cached.
			for (UnionKey ukey : missedUKeys) {
				DomainObject obj = objectFromDatabase.get(ukey);
				if (obj != null) {
					getCacheManager().addObject(obj, this.getObjectConfig());
				}
			}
		}
		return mergeObjects(_uKeys, _objectsFromCache,
				objectFromDatabase);
	}

	public Map<UnionKey, DomainObject> getObjectMapByUKeys(UnionKey[] _uKeys,
			long _policyId) {
		return getTarget().getObjectMapByUKeys(_uKeys, _policyId);
	}

	public List<DomainObject> getAllByPolicyId(long _policyId) {
		return this.getAllByUKeys(this.getUKeysByPolicyId(_policyId), _policyId);
	}

	public UnionKey[] getUKeysByPolicyId(long _policyId) {
		return getTarget().getUKeysByPolicyId(_policyId);
	}

	/**
	 * Key list comes from the target, but objects come from the cache only.
	 */
	public List<DomainObject> getAllByPolicyIdInCache(long _policyId) {
		return this.getAllByUKeysInCache(this.getUKeysByPolicyId(_policyId),
				_policyId);
	}

	public List<DomainObject> getAllByUKeysInCache(UnionKey[] uKeys,
			long _policyId) {
		if (invalidUKeys(uKeys))
			return new ArrayList<DomainObject>();
		return mergeObjects(uKeys, getCacheManager().getObjectsByUKeys(uKeys,
				this.policyIdToHash(_policyId), this.getObjectConfig()), null);
	}

	public List<DomainObject> getAllByPolicyId(long _policyId, int _limit,
			int _offset, String _orderField, boolean _orderAsc) {
		return this.getAllByUKeys(this.getUKeysByPolicyId(_policyId, _limit,
				_offset, _orderField, _orderAsc), _policyId);
	}

	@Override
	public UnionKey[] getUKeysByPolicyId(long _policyId, int _limit,
			int _offset, String _orderField, boolean _orderAsc) {
		return getTarget().getUKeysByPolicyId(_policyId, _limit, _offset,
				_orderField, _orderAsc);
	}

	public long deleteByPolicyId(long _policyId) {
		// Keys are read before the delete because the target can no longer list them afterwards,
		// and they are needed for eviction. When invalidUKeys rejects them, -1 is returned and
		// nothing is deleted.
		UnionKey[] ukeys = getTarget().getUKeysByPolicyId(_policyId);
		if (invalidUKeys(ukeys))
			return -1;
		try {
			return getTarget().deleteByPolicyId(_policyId);
		} finally {
			this.deleteByUKeysInCache(ukeys, _policyId);
		}
	}

	/**
	 * Returns -1 when invalidUKeys rejects the array; otherwise it returns the cache manager's
	 * count.
	 */
	public int deleteByUKeysInCache(UnionKey[] _ukeys, long _policyId) {
		if (invalidUKeys(_ukeys))
			return -1;
		return getCacheManager().removeObjectsByUKeys(_ukeys,
				this.policyIdToHash(_policyId), this.getObjectConfig());
	}

	public int deleteByUKeys(UnionKey[] _ukeys, long _policyId) {
		if (invalidUKeys(_ukeys))
			return -1;
		try {
			return getTarget().deleteByUKeys(_ukeys, _policyId);
		} finally {
			this.deleteByUKeysInCache(_ukeys, _policyId);
		}
	}
}
