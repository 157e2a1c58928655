/*
 * Builds a subkey string from the configured name and a list of values. The values come either
 * from a Subkey or from the object's named bean properties, read as strings through BeanUtils.
 * genKeyFromObject and genKey both end in genKeyFromValues, so both give the same format.
 */
package com.netease.memcache.config;

import com.netease.memcache.Subkey;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 该类主要是用于配置-生成 SubCacheKey
 * <p>
 * Name 是该 subkey 的名称，如果程序中使用 subkey 提供的名称不一样，则报错<br>
 * Properties 用于生成 subkey 的属性
 */
public class SubkeyConfig {

	private String m_name;
	private String m_properties[];

	public String getName() {
		return m_name;
	}

	public void setName(String _name) {
		m_name = _name;
	}

	public String[] getProperties() {
		return m_properties;
	}

	public void setProperties(String[] _properties) {
		m_properties = _properties;
	}

	/**
	 * Every part, the last included, is followed by one space: name "city" with values 1 and "bj"
	 * gives "city 1 bj ".
	 */
	public String genKeyFromValues(Object... _values) {
		StringBuffer sb = new StringBuffer(30);
		sb.append(getName() + " ");
		for (Object value : _values)
			sb.append(value + " ");
		return sb.toString();
	}

	/**
	 * 用于从 object 中获取相应的字段值，将目标域对象转化为数组，作为 genKeyFromValues 的参数
	 * 
	 * @param _object
	 * @return
	 */
	public String genKeyFromObject(Object _object) {
		Object[] values = getValues(_object);
		return genKeyFromValues(values);
	}

	public String genKey(Subkey _subkey) {
		return genKeyFromValues(_subkey.getValues());
	}

	/**
	 * Properties are read in configured order; i is declared outside the loop so the exception
	 * message can name the property that failed.
	 */
	private Object[] getValues(Object _object) {
		String values[] = new String[getProperties().length];
		int i = 0;
		try {
			for (i = 0; i < getProperties().length; i++) {
				values[i] = BeanUtils.getProperty(_object, getProperties()[i]);
			}
			return values;
		} catch (Exception e) {
			throw new RuntimeException(_object.getClass().getName() + "没有"
					+ getProperties()[i] + "属性", e);
		}

	}
}
