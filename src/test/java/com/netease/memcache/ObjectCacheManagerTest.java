/*
 * Drives the domain, policy and union-key object cache managers against memcached through the
 * shared memcache manager. Each test gets a config whose name carries nanoTime, so its keys are
 * its own. The config keys PPMMs by id, with userId as policy, userId and content as union key,
 * and a byContent subkey. The union-key managers are built here and given only the memcache
 * manager.
 */
package com.netease.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.TestBeans;
import com.netease.memcache.config.SubkeyConfigMapEditor;
import com.netease.memcache.config.SubkeyConfigMap;
import com.netease.memcache.config.impl.CacheObjectConfigImpl;
import com.netease.memcache.manager.IMemcacheManager;
import com.netease.memcache.obj.impl.DomainObjectCacheManagerImpl;
import com.netease.memcache.obj.impl.PolicyObjectCacheManagerImpl;
import com.netease.memcache.obj.impl.UKeyDomainObjectCacheManagerImpl;
import com.netease.memcache.obj.impl.UKeyPolicyObjectCacheManagerImpl;
import com.netease.space.framework.dao.test.meta.PPMM;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The four object cache managers, as test-context.xml joins them, against memcached.
 */
public class ObjectCacheManagerTest {

	private IMemcacheManager m_memcache = TestBeans.get("memcacheManager");

	private CacheObjectConfigImpl m_config = new CacheObjectConfigImpl();

	public ObjectCacheManagerTest() {
		// JUnit makes a new instance for each test method, so each test gets a fresh name and thus
		// fresh keys.
		m_config.setName("ObjectCacheManagerTest" + System.nanoTime());
		m_config.setKeyField("id");
		m_config.setPolicyField("userId");
		m_config.setUnionKeyFields("userId,content");
		SubkeyConfigMapEditor editor = new SubkeyConfigMapEditor();
		editor.setAsText("byContent-content");
		m_config.setSubkeyConfigMap((SubkeyConfigMap) editor.getValue());
	}

	private PPMM ppmm(long _id, String _content) {
		PPMM ppmm = new PPMM();
		ppmm.setId(_id);
		// Every PPMM here has user 7, so its union key is 7 and its content.
		ppmm.setUserId(7);
		ppmm.setContent(_content);
		return ppmm;
	}

	@Test
	public void domainObjectsByKeyAndSubkey() {
		DomainObjectCacheManagerImpl<PPMM> manager = TestBeans.get("domainObjectCacheManager");
		assertTrue(manager.addObject(ppmm(1, "a"), m_config));
		// Same id, other content: add refuses an existing entry, while updateObject below
		// overwrites one.
		assertFalse(manager.addObject(ppmm(1, "b"), m_config));
		assertTrue(manager.addObject(ppmm(2, "b"), m_config));
		assertTrue(manager.updateObject(ppmm(1, "c"), m_config));
		assertEquals("c", manager.getObjectByKey("1", m_config).getContent());
		// Key 3 was not cached, and misses are left out of the map.
		assertEquals(2, manager.getObjectsByKeys(new String[] { "1", "2", "3" }, m_config).size());

		Subkey subkey = new Subkey("byContent", "c");
		assertTrue(manager.addSubkey(subkey, "1", m_config));
		assertEquals("1", manager.getKeyFromSubkey(subkey, m_config));
		assertTrue(manager.removeSubkey(subkey, m_config));
		assertNull(manager.getKeyFromSubkey(subkey, m_config));

		assertTrue(manager.removeObject(ppmm(1, "c"), m_config));
		assertNull(manager.getObjectByKey("1", m_config));
		assertEquals(1, manager.removeObjectsByKeys(new String[] { "1", "2" }, m_config));
		// An empty key array gives -1 here, while the policy manager returns 0 for it and -1 only
		// for null.
		assertEquals(-1, manager.removeObjectsByKeys(new String[0], m_config));
	}

	@Test
	public void batchReadTimesOutUntilTheKeyListIsStored() {
		DomainObjectCacheManagerImpl<PPMM> manager = TestBeans.get("domainObjectCacheManager");
		manager.addObject(ppmm(1, "a"), m_config);
		manager.addObject(ppmm(2, "b"), m_config);
		BatchReadParas paras = new BatchReadParas("byUser", 7, 10, 0);
		// Nothing is stored under the batch-read key yet, so the read reports a timeout with an
		// empty result.
		assertTrue(manager.batchRead(paras, 60000, m_config).isTimeOut());
		assertTrue(manager.batchRead(paras, 60000, m_config).getResult().isEmpty());

		// The key list is ids separated by ';'; the result keys keep that order, and the result
		// map is keyed by cache key.
		m_memcache.set(paras.getBatchReadkey(m_config), "2;1");
		BatchReadResult<PPMM> result = manager.batchRead(paras, 60000, m_config);
		assertFalse(result.isTimeOut());
		assertEquals("2", result.getKeys()[0]);
		assertEquals("b", result.getResult().get(m_config.genCacheKeyFromObjectKey("2")).getContent());
		assertEquals(2, result.getResult().size());
	}

	@Test
	public void policyObjectsByKeyAndSubkey() {
		PolicyObjectCacheManagerImpl<PPMM> manager = TestBeans.get("policyObjectCacheManager");
		manager.addObject(ppmm(1, "a"), m_config);
		manager.addObject(ppmm(2, "b"), m_config);
		// The objects were stored with user 7, yet the test expects them to be found with 55
		// passed.
		assertEquals("a", manager.getObjectByKey("1", 55, m_config).getContent());
		assertEquals(2, manager.getObjectsByKeys(new String[] { "1", "2" }, 55, m_config).size());
		// Key 3 is missing, so only one object comes back.
		assertEquals(1, manager.getObjectsByKeys(new String[] { "2", "3" }, new Integer[] { 55, 56 }, m_config).size());

		Subkey subkey = new Subkey("byContent", "a");
		assertTrue(manager.addSubkey(subkey, "1", 55, m_config));
		assertEquals("1", manager.getKeyFromSubkey(subkey, 55, m_config));
		assertTrue(manager.removeSubkey(subkey, 55, m_config));

		assertTrue(manager.removeObjectByKey("1", 55, m_config));
		// Key 1 is already gone, so only key 2 counts.
		assertEquals(1, manager.removeObjectsByKeys(new String[] { "1", "2" }, 55, m_config));
		assertEquals(0, manager.removeObjectsByKeys(new String[0], 55, m_config));
		assertEquals(-1, manager.removeObjectsByKeys(null, 55, m_config));
	}

	@Test
	public void missedIdsAreTheIdsWhoseCacheKeysAreAbsent() {
		final Map<String, PPMM> cached = new HashMap<String, PPMM>();
		cached.put(m_config.genCacheKeyFromObjectKey(1L), ppmm(1, "a"));
		// An anonymous subclass reaches getMissedIds. The two arrays pair by position, and only id
		// 1 has a cached key, so id 2 and its partner 8 come back as the two lists.
		List<List<Long>> missed = new PolicyObjectCacheManagerImpl<PPMM>() {
			List<List<Long>> missed() {
				return getMissedIds(new Long[] { 1L, 2L }, new Long[] { 7L, 8L }, cached, m_config);
			}
		}.missed();
		assertEquals(Arrays.asList(2L), missed.get(0));
		assertEquals(Arrays.asList(8L), missed.get(1));
	}

	@Test
	public void domainObjectsByUnionKey() {
		UKeyDomainObjectCacheManagerImpl<PPMM> manager = new UKeyDomainObjectCacheManagerImpl<PPMM>();
		manager.setMemcacheManager(m_memcache);
		UnionKey key = new UnionKey(7, "a");
		assertTrue(manager.addObject(ppmm(1, "a"), m_config));
		// Id 2 has the same union key (7, a), so it replaces id 1 under that key.
		assertTrue(manager.updateObject(ppmm(2, "a"), m_config));
		assertEquals(2, manager.getObjectByKeyByUnionKey(key, m_config).getId());
		// (7, b) was not stored, so one object comes back.
		assertEquals(1, manager.getObjectsByUKeys(new UnionKey[] { key, new UnionKey(7, "b") }, m_config).size());
		assertTrue(manager.removeObjectByUnionKey(key, m_config));
		assertNull(manager.getObjectByKeyByUnionKey(key, m_config));
	}

	@Test
	public void policyObjectsByUnionKey() {
		UKeyPolicyObjectCacheManagerImpl<PPMM> manager = new UKeyPolicyObjectCacheManagerImpl<PPMM>();
		manager.setMemcacheManager(m_memcache);
		UnionKey a = new UnionKey(7, "a");
		UnionKey b = new UnionKey(7, "b");
		manager.addObject(ppmm(1, "a"), m_config);
		manager.addObject(ppmm(2, "b"), m_config);
		assertEquals(1, manager.getObjectByKeyByUnionKey(a, 55, m_config).getId());
		assertEquals(2, manager.getObjectsByUKeys(new UnionKey[] { a, b }, 55, m_config).size());
		assertTrue(manager.removeObject(ppmm(1, "a"), m_config));
		// removeObject above already dropped the union-key entry.
		assertFalse(manager.removeObjectByUnionKey(a, 55, m_config));
		assertEquals(1, manager.removeObjectsByUKeys(new UnionKey[] { a, b }, 55, m_config));
		// Only b remains, giving the count of 1; a null array gives -1.
		assertEquals(-1, manager.removeObjectsByUKeys(null, 55, m_config));
	}
}
