/*
 * Base for a caching wrapper over a DAO keyed by Long ids. Whole-table reads go straight to the
 * wrapped target: all ids, all objects and the count. Subclasses use the helpers to check ids,
 * find which ids a cache lookup missed, and merge cached and loaded objects back in request order.
 * Cache keys come from the shared object config, which is also handed to the target, so setTarget
 * should run before setObjectConfig.
 */
package com.netease.space.framework.dao.cache;

import com.netease.space.framework.dao.IAbstractDao;
import com.netease.space.framework.dao.config.IDaoObjectConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * abstract base class.
 * 
 */
public abstract class AbstractDaoCacheBase<DomainObject extends Serializable, ObjectDao extends IAbstractDao<DomainObject>>
    implements IAbstractDao<DomainObject> {

	/**
	 * Builds cache keys in getMissedIds and mergeObjects; stays null until setObjectConfig is
	 * called.
	 */
	private IDaoObjectConfig	m_objectConfig;

	private ObjectDao			m_target;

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

	/**
	 * if the id <= 0, then the id invalid.
	 * 
	 */
	protected boolean invalidId(long _id) {
		// Zero and negative ids both count as invalid, so 0 and -5 each give true.
		if (_id <= 0) {
			return true;
		}
		return false;
	}

	protected boolean invalidIds(Long[] _ids) {
		if (_ids == null || _ids.length == 0) {
			return true;
		}
		return false;
	}

	protected String[] idsToKeys(Long[] _ids) {
		int l = _ids.length;
		String[] keys = new String[l];

		for (int i = 0; i < l; i++) {
			keys[i] = Long.toString(_ids[i]);
		}

		return keys;
	}

	protected String idToKey(long _id) {
		return Long.toString(_id);
	}

	/**
	 * 按_ids的顺序合并缓存中和缓存外取得的objects.
	 * 
	 */
	protected List<DomainObject> mergeObjects(Long[] _ids, Map<String, DomainObject> _objectsFromCache,
	    Map<Long, DomainObject> _missedObjects) {

		// Ids found in neither map are dropped, so the result can be shorter than _ids: ids
		// [1,2,3] with 1 cached and only 3 loaded give [obj1, obj3].
		List<DomainObject> sortedObjects = new ArrayList<DomainObject>();
		for (int i = 0; i < _ids.length; i++) {

			DomainObject object = _objectsFromCache.get(getObjectConfig()
			    .genCacheKeyFromObjectKey(_ids[i]));
			if (object == null) {

				// _missedObjects may be null when only cached objects are wanted.
				if (_missedObjects != null) {
					object = _missedObjects.get(_ids[i]);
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

	protected Long[] getMissedIds(Long[] _ids,
	    Map<String, DomainObject> objectsFromCache) {

		int l = _ids.length;
		List<Long> missedIds = new ArrayList<Long>();
		for (int i = 0; i < l; i++) {
			String key = getObjectConfig().genCacheKeyFromObjectKey(_ids[i]);
			// containsKey treats a key present with a null value as a hit, so that id is not
			// reloaded.
			if (!objectsFromCache.containsKey(key)) {
				missedIds.add(_ids[i]);
			}
		}

		return missedIds.toArray(new Long[0]);
	}

	public IDaoObjectConfig getObjectConfig() {
		return m_objectConfig;
	}

	public void setObjectConfig(IDaoObjectConfig _objectConfig) {
		m_objectConfig = _objectConfig;

		// Without a target yet, the config is kept only here, and a target set later does not
		// receive it.
		if (getTarget() != null) {
			getTarget().setObjectConfig(_objectConfig);
		}
	}

}
