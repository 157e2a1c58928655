/*
 * Counterpart of the Long-id base for objects addressed by UnionKey composite keys. Full-table
 * reads delegate to the wrapped target DAO. The helpers turn key arrays into strings, pick out
 * keys missing from a cache lookup, and merge cached and reloaded objects in the order of the
 * requested keys. The object config builds cache keys with genCacheUnionKey and is passed to the
 * target when one is already set.
 */
package com.netease.space.framework.dao.cache;

import com.netease.memcache.UnionKey;
import com.netease.space.framework.dao.IAbstractDao;
import com.netease.space.framework.dao.config.IDaoObjectConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支持多键的抽象基类.
 * 
 */
public abstract class AbstractUKeyDaoCacheBase<DomainObject extends Serializable, ObjectDao extends IAbstractDao<DomainObject>>
    implements IAbstractDao<DomainObject> {

	/**
	 * config.
	 */
	private IDaoObjectConfig	m_objectConfig;

	/**
	 * target.
	 */
	private ObjectDao			m_target;

	public IDaoObjectConfig getObjectConfig() {
		return m_objectConfig;
	}

	public void setObjectConfig(IDaoObjectConfig _objectConfig) {
		this.m_objectConfig = _objectConfig;

		if (this.getTarget() != null) {
			this.getTarget().setObjectConfig(_objectConfig);
		}
	}

	public ObjectDao getTarget() {
		return m_target;
	}

	public void setTarget(ObjectDao _target) {
		this.m_target = _target;
	}

	public Long[] getAllIds() {
		return this.getTarget().getAllIds();
	}

	public Long[] getAllIds(int _limit, int _offset) {
		return this.getTarget().getAllIds(_limit, _offset);
	}

	public List<DomainObject> getAll() {
		return this.getTarget().getAll();
	}

	public List<DomainObject> getAll(int _limit, int _offset) {
		return this.getTarget().getAll(_limit, _offset);
	}

	public long getCount() {
		return this.getTarget().getCount();
	}

	protected boolean invalidUKeys(UnionKey[] _uKeys) {
		// Null and a zero-length array both count as invalid.
		if (_uKeys == null || _uKeys.length == 0) {
			return true;
		}
		return false;
	}

	protected String[] uKeysToKeys(UnionKey[] _uKeys) {
		int l = _uKeys.length;
		String[] keys = new String[l];

		for (int i = 0; i < l; i++) {
			// Uses UnionKey.toString for the string form, not genCacheUnionKey.
			keys[i] = _uKeys[i].toString();
		}

		return keys;
	}

	protected UnionKey[] getMissedUKeys(UnionKey[] _uKeys,
	    Map<String, DomainObject> objectsFromCache) {

		int l = _uKeys.length;
		List<UnionKey> missedUKeys = new ArrayList<UnionKey>();
		for (int i = 0; i < l; i++) {
			String key = getObjectConfig().genCacheUnionKey(_uKeys[i]);
			// Key presence, not a non-null value, decides a hit.
			if (!objectsFromCache.containsKey(key)) {
				missedUKeys.add(_uKeys[i]);
			}
		}

		return missedUKeys.toArray(new UnionKey[0]);
	}

	protected List<DomainObject> mergeObjects(UnionKey[] _uKeys,
	    Map<String, DomainObject> _objectsFromCache,
	    Map<UnionKey, DomainObject> _missedObjects) {

		List<DomainObject> sortedObjects = new ArrayList<DomainObject>();
		// Each key is looked up first in the cache map and then in _missedObjects; keys absent
		// from both are skipped, so two requested keys with one found give a one-element list.
		for (int i = 0; i < _uKeys.length; i++) {

			DomainObject object = _objectsFromCache.get(getObjectConfig()
			    .genCacheUnionKey(_uKeys[i]));
			if (object == null) {

				if (_missedObjects != null) {
					object = _missedObjects.get(_uKeys[i]);
				}
				if (object != null) {
					sortedObjects.add(object);
				}

			} else {
				sortedObjects.add(object);
			}
		}

		return sortedObjects;
	}
}
