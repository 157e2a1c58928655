/*
 * Looks up subkey configurations by name; the map starts empty, so every getSubkey call fails
 * until setSubkeys is called.
 */
package com.netease.memcache.config;

import java.util.Collections;
import java.util.Map;

/**
 * 每个目标对象（Obj Cache）中的 subkey，即 subkey 配置
 */
public class SubkeyConfigMap {

	private Map<String, SubkeyConfig> m_subkeys = Collections.<String, SubkeyConfig> emptyMap();

	public SubkeyConfig getSubkey(String _name) {
		SubkeyConfig info = getSubkeys().get(_name);
		// An unknown name throws AssertionError instead of returning null.
		if (info == null) {
			throw new AssertionError("没有名为 " + _name + " 的 subkey");
		} else {
			return info;
		}
	}

	public Map<String, SubkeyConfig> getSubkeys() {
		return m_subkeys;
	}

	public void setSubkeys(Map<String, SubkeyConfig> _subkeys) {
		m_subkeys = _subkeys;
	}
}
