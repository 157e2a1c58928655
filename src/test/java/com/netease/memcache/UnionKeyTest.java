/*
 * Checks that a UnionKey finds a map entry only with the same values in the same order and count,
 * and that toString joins its values with single spaces.
 */
package com.netease.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UnionKeyTest {

	@Test
	public void findsAMapEntryOnlyByEqualValuesInTheSameOrder() {
		Map<UnionKey, String> map = new HashMap<UnionKey, String>();
		map.put(new UnionKey(1L, "hello", 100), "aaa");
		assertEquals("aaa", map.get(new UnionKey(1L, "hello", 100)));
		assertNull(map.get(new UnionKey(1L, "helloo", 100)));
		assertNull(map.get(new UnionKey("hello", 1L, 100)));
		assertNull(map.get(new UnionKey(1L, "hello")));
		assertEquals("1 hello 100", new UnionKey(1L, "hello", 100).toString());
	}
}
