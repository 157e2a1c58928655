/*
 * Implements IBatchCacheKey for domain objects by passing the object name, key name and values to
 * CacheKeyGenerator. genCacheKey also passes the caller's version, while genCacheKeyPrefix passes
 * only the two names.
 */
package com.netease.memcache;

import com.netease.memcache.util.CacheKeyGenerator;

/**
 * DomainObject cache key 实现类
 */
public class DomainObjectBatchCacheKeyImpl implements IBatchCacheKey {

	private String m_objectName;
	private String m_keyName;
	private Object m_values[];

	public DomainObjectBatchCacheKeyImpl(String _objectName, String _keyName, Object... _values) {
		setObjectName(_objectName);
		setKeyName(_keyName);
		setValues(_values);
	}

	/**
	 * The version is passed on unchanged; values is an empty array when the constructor got no
	 * varargs.
	 */
	public String genCacheKey(long _version) {
		return CacheKeyGenerator.genBatchKey(getObjectName(), getKeyName(), _version, getValues());
	}

	public String genCacheKeyPrefix() {
		return CacheKeyGenerator.genBatchKeyPrefix(getObjectName(), getKeyName());
	}

	public String getKeyName() {
		return m_keyName;
	}

	public void setKeyName(String _keyName) {
		m_keyName = _keyName;
	}

	public String getObjectName() {
		return m_objectName;
	}

	public void setObjectName(String _objectName) {
		m_objectName = _objectName;
	}

	public Object[] getValues() {
		return m_values;
	}

	public void setValues(Object[] _values) {
		m_values = _values;
	}

}
