/*
 * Builds batch read cache keys that also carry a long policy value. genCacheKey passes object
 * name, key name, policy value, version and values to CacheKeyGenerator; genCacheKeyPrefix passes
 * object name, key name and policy value only.
 */
package com.netease.memcache;

import com.netease.memcache.util.CacheKeyGenerator;

/**
 * 根据PolicyValue分区的batch key
 */
public class PolicyObjectBatchCacheKeyImpl implements IBatchCacheKey {

	private String m_objectName;
	private String m_keyName;
	/**
	 * Unlike DomainObjectBatchCacheKeyImpl, this value goes into both the prefix and the full key.
	 */
	private long m_policyValue;
	private Object m_values[];

	public PolicyObjectBatchCacheKeyImpl(String _objectName, String _keyName,
			long _policyValue, Object... _values) {
		setObjectName(_objectName);
		setKeyName(_keyName);
		setPolicyValue(_policyValue);
		setValues(_values);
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

	public long getPolicyValue() {
		return m_policyValue;
	}

	public void setPolicyValue(long _policyValue) {
		m_policyValue = _policyValue;
	}

	public Object[] getValues() {
		return m_values;
	}

	public void setValues(Object[] _values) {
		m_values = _values;
	}

	/**
	 * The policy value is passed before the version.
	 */
	public String genCacheKey(long _version) {
		return CacheKeyGenerator.genBatchKey(getObjectName(), getKeyName(),
				getPolicyValue(), _version, getValues());
	}

	public String genCacheKeyPrefix() {
		return CacheKeyGenerator.genBatchKeyPrefix(getObjectName(), getKeyName(),
				getPolicyValue());
	}

}
