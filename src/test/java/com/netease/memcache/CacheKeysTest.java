/*
 * Checks that ObjectConfig and CacheObjectConfigImpl, given the same name, fields and subkeys,
 * build identical cache keys for one PPMM through a shared set of assertions. It also pins the
 * exact text of domain and policy batch keys.
 */
package com.netease.memcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.config.SubkeyConfigMap;
import com.netease.memcache.config.SubkeyConfigMapEditor;
import com.netease.memcache.config.impl.CacheObjectConfigImpl;
import com.netease.space.framework.dao.config.impl.ObjectConfig;
import com.netease.space.framework.dao.test.meta.PPMM;

import org.junit.Test;

/**
 * The cache keys the two configs and the batch keys build.
 */
public class CacheKeysTest {

	/**
	 * Entries split on ';'; each is a subkey name, '-', then its comma-separated fields, so byUser
	 * uses userId and content.
	 */
	private static final String SUBKEYS = "byContent-content;byUser-userId,content";

	private SubkeyConfigMap subkeys() {
		SubkeyConfigMapEditor editor = new SubkeyConfigMapEditor();
		editor.setAsText(SUBKEYS);
		return (SubkeyConfigMap) editor.getValue();
	}

	private void checkKeys(ICacheObjectConfig _config) {
		PPMM ppmm = new PPMM();
		ppmm.setId(5);
		ppmm.setUserId(7);
		ppmm.setContent("hi");
		assertEquals("PPMM 5", _config.genCacheKeyFromObject(ppmm));
		assertEquals("PPMM 5", _config.genCacheKeyFromObjectKey(5L));
		assertArrayEquals(new String[] { "PPMM 5", "PPMM 6" }, _config.genCacheKeysFromObjectKeys(new String[] { "5", "6" }));
		// The hash is the String hashCode of the policy field's value, here userId 7.
		assertEquals(Integer.valueOf("7".hashCode()), _config.genHashFromObject(ppmm));
		// A subkey key ends each value with a space, hence the trailing space; the union keys
		// below have none.
		assertEquals("PPMM byUser 7 hi ", _config.genSubkey(new Subkey("byUser", 7, "hi")));

		String unionKey = _config.genCacheUnionKey(new UnionKey(7L, "hi"));
		assertEquals("PPMM 7 hi", unionKey);
		assertEquals(unionKey, _config.genCacheUnionKeyFromObject(ppmm));
		assertEquals(unionKey, _config.genCacheUnionKey(7L, "hi"));
		assertArrayEquals(new String[] { unionKey, "PPMM 8 ho" },
				_config.genCacheUnionKeys(new UnionKey[] { new UnionKey(7L, "hi"), new UnionKey(8L, "ho") }));
	}

	@Test
	public void objectConfigBuildsKeysFromObjectsAndValues() {
		ObjectConfig config = new ObjectConfig();
		config.setName("PPMM");
		config.setKeyField("id");
		config.setPolicyField("userId");
		config.setUnionKeyFields("userId,content");
		config.setSubkeyConfigMap(subkeys());
		checkKeys(config);
		config.setPolicyField(null);
		// With no policy field the hash is null.
		assertNull(config.genHashFromObject(new PPMM()));
	}

	@Test
	public void cacheObjectConfigBuildsTheSameKeys() {
		CacheObjectConfigImpl config = new CacheObjectConfigImpl();
		config.setName("PPMM");
		config.setKeyField("id");
		config.setPolicyField("userId");
		config.setUnionKeyFields("userId,content");
		config.setSubkeyConfigMap(subkeys());
		checkKeys(config);
	}

	@Test
	public void batchKeysHoldTheNameTheValuesAndTheVersion() {
		IBatchCacheKey key = new DomainObjectBatchCacheKeyImpl("UserMsg", "byUser", 3, "a");
		// Each part ends in '_' and parts are joined by ')': name, subkey name, the argument 1,
		// then the constructor's values 3 and a.
		assertEquals("UserMsg_)byUser_)1_)3_)a_", key.genCacheKey(1));
		assertEquals(key.genCacheKey(1), new DomainObjectBatchCacheKeyImpl("UserMsg", "byUser", 3, "a").genCacheKey(1));
		// Changing either the argument or a constructor value changes the key.
		assertFalse(key.genCacheKey(1).equals(key.genCacheKey(2)));
		assertFalse(key.genCacheKey(1).equals(new DomainObjectBatchCacheKeyImpl("UserMsg", "byUser", 4, "a").genCacheKey(1)));
		assertEquals("UserMsg_)byUser_", key.genCacheKeyPrefix());

		IBatchCacheKey policyKey = new PolicyObjectBatchCacheKeyImpl("UserMsg", "byUser", 7, 3);
		// Here the value 7 sits inside the prefix, before the argument 1 and the value 3, so keys
		// built with the same 7 share one prefix.
		assertEquals("UserMsg_)byUser_)7_)1_)3_", policyKey.genCacheKey(1));
		assertEquals(policyKey.genCacheKey(1), new PolicyObjectBatchCacheKeyImpl("UserMsg", "byUser", 7, 3).genCacheKey(1));
		assertEquals("UserMsg_)byUser_)7_", policyKey.genCacheKeyPrefix());
	}
}
