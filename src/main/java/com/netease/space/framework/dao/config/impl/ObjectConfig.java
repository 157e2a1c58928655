/*
 * Builds cache key strings from a configured name plus object keys, subkeys or union-key property
 * values, and adds the database mapping inherited from DBObjectConfig. Most keys take the form
 * name, a single space, then the key text. Property values are read by name through BeanUtils. The
 * policy property is hashed so that it lines up with the DAO's policyIdToHash.
 */
package com.netease.space.framework.dao.config.impl;

import com.netease.memcache.Subkey;
import com.netease.memcache.UnionKey;
import com.netease.memcache.config.SubkeyConfigMap;
import com.netease.space.framework.dao.config.IDaoObjectConfig;

import org.apache.commons.beanutils.BeanUtils;

public class ObjectConfig extends DBObjectConfig implements IDaoObjectConfig {

	private String m_keyField;
	private String m_name;

	private String m_policyField;
	private SubkeyConfigMap m_subkeyConfigMap;
	private String m_unionKeyFields;

	public String getUnionKeyFields() {
		return m_unionKeyFields;
	}

	public void setUnionKeyFields(String _unionKeyFields) {
		m_unionKeyFields = _unionKeyFields;
	}

	/**
	 * Reads the key property's string form by name, so name "user" with id 42 yields "user 42".
	 * Any read failure becomes a RuntimeException naming the object and field.
	 */
	@Override
	public String genCacheKeyFromObject(Object _object) {
		try {
			return this.genCacheKeyFromObjectKey(BeanUtils.getProperty(_object,
					this.getKeyField()));
		} catch (Exception e) {
			throw new RuntimeException(_object + "没有" + this.getKeyField()
					+ "属性", e);
		}
	}

	/**
	 * String.valueOf keeps a null name from throwing; it yields "null 42" instead.
	 */
	@Override
	public String genCacheKeyFromObjectKey(String _key) {
		return new StringBuilder(String.valueOf(getName())).append(" ").append(_key).toString();
	}

	@Override
	public String genCacheKeyFromObjectKey(long _key) {
		return new StringBuilder(String.valueOf(getName())).append(" ").append(_key).toString();
	}

	/**
	 * Looks up the subkey config by the subkey's name and prefixes its generated key with the name
	 * and a space.
	 */
	@Override
	public String genSubkey(Subkey _subkey) {
		return new StringBuilder(String.valueOf(getName()))
				.append(" ")
				.append(this.getSubkeyConfigMap()
						.getSubkey(_subkey.getName()).genKey(_subkey))
				.toString();
	}

	@Override
	public String getKeyField() {
		return m_keyField;
	}

	@Override
	public void setKeyField(String _keyField) {
		m_keyField = _keyField;
	}

	@Override
	public String getName() {
		return m_name;
	}

	public void setName(String _name) {
		m_name = _name;
	}

	@Override
	public String getPolicyField() {
		return m_policyField;
	}

	@Override
	public void setPolicyField(String _policyField) {
		m_policyField = _policyField;
	}

	public SubkeyConfigMap getSubkeyConfigMap() {
		return m_subkeyConfigMap;
	}

	public void setSubkeyConfigMap(SubkeyConfigMap _subkeyConfigMap) {
		m_subkeyConfigMap = _subkeyConfigMap;
	}

	/**
	 * Maps keys one-to-one in the same order; an empty array gives an empty array.
	 */
	@Override
	public String[] genCacheKeysFromObjectKeys(String[] _keys) {
		String[] cacheKeys = new String[_keys.length];
		for (int i = 0; i < _keys.length; ++i) {
			cacheKeys[i] = this.genCacheKeyFromObjectKey(_keys[i]);
		}
		return cacheKeys;
	}

	/**
	 * Returns null, not a hash, when no policy field is set, the property is null, or reading
	 * throws. Otherwise a policy value 7 reads as "7" and hashes to 55, the same as
	 * policyIdToHash(7).
	 */
	@Override
	public Integer genHashFromObject(Object _object) {
		try {
			if (this.getPolicyField() == null) {
				return null;
			}
			String hashString = BeanUtils.getProperty(_object, this
					.getPolicyField());
			if (hashString == null) {
				return null;
			}
			return hashString.hashCode();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Appends a space before each value, so name "blog" with 3 and "a" gives "blog 3 a". With no
	 * arguments it returns just the name.
	 */
	@Override
	public String genCacheUnionKey(Object... _uKeys) {
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		for (Object uKey : _uKeys) {
			sb.append(new StringBuilder(" ").append(uKey).toString());
		}
		return sb.toString();
	}

	@Override
	public String genCacheUnionKeyFromObject(Object _object) {
		try {
			if (this.getUnionKeyFields() == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(getName());
			// Field names are split on commas without trimming, so any spaces stay in the property
			// names passed to BeanUtils.
			String[] uKeyFields = this.getUnionKeyFields().split(",");
			for (String field : uKeyFields) {
				sb.append(new StringBuilder(" ").append(
						BeanUtils.getProperty(_object, field)).toString());
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(_object + "没有" + this.getUnionKeyFields() + "属性", e);
		}
	}

	@Override
	public String genCacheUnionKey(UnionKey _key) {
		return new StringBuilder(String.valueOf(getName())).append(" ").append(_key.toString())
				.toString();
	}

	/**
	 * Returns a new empty array for zero keys, and one key per input in order otherwise.
	 */
	@Override
	public String[] genCacheUnionKeys(UnionKey[] _keys) {
		int l = _keys.length;
		if (l <= 0)
			return new String[0];
		String[] keys = new String[_keys.length];
		for (int i = 0; i < l; ++i) {
			keys[i] = this.genCacheUnionKey(_keys[i]);
		}
		return keys;
	}

}
