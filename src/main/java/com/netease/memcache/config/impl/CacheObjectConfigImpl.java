/*
 * Builds memcache key strings for one cached object type by joining the configured name and a
 * space with a key value, union key parts or subkey text. Key values are read from bean properties
 * through BeanUtils. Every generator reads getName() at call time, so name, key field and union
 * key fields must be set before keys are built. genHashFromObject returns an optional hash taken
 * from the policy property, and gives null instead of failing.
 */
package com.netease.memcache.config.impl;

import com.netease.memcache.Subkey;
import com.netease.memcache.UnionKey;
import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.config.SubkeyConfigMap;

import org.apache.commons.beanutils.BeanUtils;

public class CacheObjectConfigImpl implements ICacheObjectConfig {
	private String m_keyField;
	private String m_name;
	private String m_policyField;
	private SubkeyConfigMap m_subkeyConfigMap;
	private String m_unionKeyFields;
	public String getUnionKeyFields() {
		return m_unionKeyFields;
	}
	public String genCacheUnionKey(UnionKey _uKey) {
		return getName() + " " + _uKey.toString();
	}
	/**
	 * A zero-length input returns an empty array, and a null array fails on its length. Each
	 * element goes through genCacheUnionKey, so name "user" with a key that prints as "1 2" gives
	 * "user 1 2".
	 */
	public String[] genCacheUnionKeys(UnionKey[] _uKeys) {
		int l=_uKeys.length;
		if(l<=0) {
			return new String[0];
		} 
		String[] keys = new String[_uKeys.length];
		for(int i=0;i<l;i++) {
			keys[i] = genCacheUnionKey(_uKeys[i]);
		}
		return keys;
	}
	public void setUnionKeyFields(String _unionKeyFields) {
		this.m_unionKeyFields = _unionKeyFields;
	}
	/**
	 * BeanUtils reads the key property as a string, so a property of 42 under name "user" becomes
	 * "user 42". Any lookup failure is rethrown unchecked, naming the object and the field.
	 */
	public String genCacheKeyFromObject(Object _object) {
		try {
			return genCacheKeyFromObjectKey(BeanUtils.getProperty(_object, getKeyField()));
		} catch (Exception e) {
			throw new RuntimeException(_object + "没有" + getKeyField() + "属性", e);
		} 
	}

	public String genCacheKeyFromObjectKey(String _key) {
		return getName() + " " + _key;
	}
	
	public String genCacheKeyFromObjectKey(long _key) {
		return getName() + " " + _key;
	}

	public String genSubkey(Subkey _subkey) {
		return getName() + " " + getSubkeyConfigMap().getSubkey(_subkey.getName()).genKey(_subkey);
	}
	public String getKeyField() {
		return m_keyField;
	}
	public void setKeyField(String _keyField) {
		this.m_keyField = _keyField;
	}
	public String getName() {
		return m_name;
	}
	public void setName(String _name) {
		this.m_name = _name;
	}
	public String getPolicyField() {
		return m_policyField;
	}
	public void setPolicyField(String _policyField) {
		this.m_policyField = _policyField;
	}
	public SubkeyConfigMap getSubkeyConfigMap() {
		return m_subkeyConfigMap;
	}
	public void setSubkeyConfigMap(SubkeyConfigMap _subkeyConfigMap) {
		this.m_subkeyConfigMap = _subkeyConfigMap;
	}
	public String[] genCacheKeysFromObjectKeys(String[] _keys) {
		String[] cacheKeys = new String[_keys.length];
		for(int i=0;i<_keys.length;i++){
			cacheKeys[i] = genCacheKeyFromObjectKey(_keys[i]);
		}
		return cacheKeys;
	}
	/**
	 * Returns null when no policy field is set, when the property is null, or when reading it
	 * throws. Otherwise it returns String.hashCode of the property string, which is equal for
	 * equal strings.
	 */
	public Integer genHashFromObject(Object _object) {
		
		try{
			if(getPolicyField() == null)
				return null;
			String hashString = BeanUtils.getProperty(_object, getPolicyField());
			if(hashString == null)
				return null;
			return hashString.hashCode();
		}catch(Exception e){
			return null;
		}
	}
	/**
	 * Each argument is appended after a space in its string form, so name "order" with 7 and "a"
	 * gives "order 7 a". With no arguments the result is the name alone.
	 */
	public String genCacheUnionKey(Object ...  _uKeys) {
		StringBuilder sb=new StringBuilder();
		sb.append(getName());
		for(Object uKey:_uKeys){
			sb.append(" "+uKey);
		}
		return sb.toString();
	}
	public String genCacheUnionKeyFromObject(Object _object) {
		try {
			if(getUnionKeyFields() == null)
				return null;
			StringBuilder sb = new StringBuilder();
			sb.append(getName());
			// The split does not trim, so "a, b" looks up a property named " b", with its leading
			// space.
			String[] uKeyFields = getUnionKeyFields().split(",");
			for(String field : uKeyFields) {
				sb.append(" " + BeanUtils.getProperty(_object, field));
			}
		return sb.toString();
		}catch(Exception e) {
			throw new RuntimeException(_object + "没有" + getUnionKeyFields() + "属性", e);
		}	
	}

}
