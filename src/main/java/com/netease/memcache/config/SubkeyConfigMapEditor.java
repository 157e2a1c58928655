/*
 * Parses text into a SubkeyConfigMap and stores it as the editor value: semicolons split entries,
 * a hyphen splits name from properties, and commas split the properties.
 */
package com.netease.memcache.config;

import java.beans.PropertyEditorSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * PropertyEditor from text to SubkeyConfigMap
 * <p>
 * 格式：name-prop1,prop2;name2-prop3
 */
public class SubkeyConfigMapEditor extends PropertyEditorSupport {

	@Override
	public void setAsText(String _text) throws IllegalArgumentException {
		SubkeyConfigMap subkeyInfoMap = new SubkeyConfigMap();
		Map<String, SubkeyConfig> map = new HashMap<String, SubkeyConfig>();
		String subkeys[] = _text.split(";");
		for (String subkey : subkeys) {
			SubkeyConfig info = new SubkeyConfig();
			// An entry without a hyphen throws ArrayIndexOutOfBoundsException; a repeated name
			// keeps only its last entry.
			String nameAndProp[] = subkey.split("-");
			info.setName(nameAndProp[0]);
			info.setProperties(nameAndProp[1].split(","));
			map.put(nameAndProp[0], info);
		}
		subkeyInfoMap.setSubkeys(map);
		setValue(subkeyInfoMap);
	}
}
