/*
 * Tests the caching DAOs layered over the SQL DAOs. Each DAO gets a SQL target, an ObjectConfig
 * and a cache manager; reads go to the cache and fall back to the target, filling the cache, and
 * deletes and column updates evict. The person and ppmm helpers insert a row and return it with
 * its id, which the reads rely on. Tables are emptied before each test but memcached is not, so
 * names and batch keys carry the run's nanoTime to miss entries left by earlier runs.
 */
package com.netease.space.framework.dao.cache;

import static com.netease.space.framework.dao.sql.KeyedDaos.person;
import static com.netease.space.framework.dao.sql.KeyedDaos.persons;
import static com.netease.space.framework.dao.sql.KeyedDaos.ppmm;
import static com.netease.space.framework.dao.sql.KeyedDaos.ppmms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.TestBeans;
import com.netease.memcache.BatchReadParas;
import com.netease.memcache.Subkey;
import com.netease.memcache.UnionKey;
import com.netease.memcache.config.SubkeyConfigMap;
import com.netease.memcache.config.SubkeyConfigMapEditor;
import com.netease.memcache.obj.IDomainObjectCacheManager;
import com.netease.memcache.obj.IPolicyObjectCacheManager;
import com.netease.memcache.obj.impl.UKeyDomainObjectCacheManagerImpl;
import com.netease.memcache.obj.impl.UKeyPolicyObjectCacheManagerImpl;
import com.netease.space.framework.dao.callback.IGenericObjectIdGetter;
import com.netease.space.framework.dao.callback.IObjectIdGetter;
import com.netease.space.framework.dao.callback.IObjectIdsGetter;
import com.netease.space.framework.dao.config.impl.ObjectConfig;
import com.netease.space.framework.dao.sql.KeyedDaos;
import com.netease.space.framework.dao.sql.KeyedDaos.PPMMsByContent;
import com.netease.space.framework.dao.sql.KeyedDaos.PPMMsByIdAndUser;
import com.netease.space.framework.dao.sql.KeyedDaos.PPMMsWithContentId;
import com.netease.space.framework.dao.sql.KeyedDaos.PersonsByName;
import com.netease.space.framework.dao.test.Exception.TestRuntimeException2;
import com.netease.space.framework.dao.test.dao.impl.cache.PPMMDaoCacheImpl;
import com.netease.space.framework.dao.test.dao.impl.cache.TestPersonDaoCacheImpl;
import com.netease.space.framework.dao.test.dao.impl.sql.PPMMDaoSqlImpl;
import com.netease.space.framework.dao.test.dao.impl.sql.TestPersonDaoSqlImpl;
import com.netease.space.framework.dao.test.meta.PPMM;
import com.netease.space.framework.dao.test.meta.TestPerson;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The caching DAOs over the SQL DAOs: read-through, fill and evict, against MariaDB and memcached.
 */
public class DaoCacheTest {

	private IDomainObjectCacheManager<TestPerson> m_personCache = TestBeans.get("domainObjectCacheManager");

	private IPolicyObjectCacheManager<PPMM> m_ppmmCache = TestBeans.get("policyObjectCacheManager");

	private String m_run = Long.toString(System.nanoTime());

	@Before
	public void empty() {
		persons().deleteAll();
		ppmms().deleteAll();
	}

	@After
	public void release() {
		persons().getSqlSupport().releaseConnection();
	}

	private SubkeyConfigMap subkeys(String _text) {
		SubkeyConfigMapEditor editor = new SubkeyConfigMapEditor();
		editor.setAsText(_text);
		return (SubkeyConfigMap) editor.getValue();
	}

	/**
	 * The demo's TestPerson DAOs, with a subkey byName; the SQL DAO updates a whole person by its
	 * name, as a subclass of its base may.
	 */
	private TestPersonDaoCacheImpl personDao() {
		ObjectConfig config = KeyedDaos.config("TestPerson", "TestPerson", "ID", "id");
		config.setSubkeyConfigMap(subkeys("byName-name"));
		TestPersonDaoSqlImpl target = new TestPersonDaoSqlImpl() {
			public boolean update(TestPerson _person) {
				return updateColumnValue(_person.getId(), "Name", _person.getName());
			}
		};
		target.setSqlSupport(persons().getSqlSupport());
		TestPersonDaoCacheImpl dao = new TestPersonDaoCacheImpl();
		dao.setTarget(target);
		dao.setObjectConfig(config);
		dao.setCacheManager(m_personCache);
		return dao;
	}

	@Test
	public void personsAreReadThroughTheCacheAndEvicted() {
		TestPersonDaoCacheImpl dao = personDao();
		TestPerson added = new TestPerson();
		added.setName("ann");
		// add fills in the new id and caches the person.
		assertTrue(dao.add(added));
		assertEquals("ann", dao.getByIdInCache(added.getId()).getName());

		TestPerson bob = person("bob", 1);
		TestPerson cid = person("cid", 0);
		// A row inserted straight into the table is not cached until getById reads it through.
		assertNull(dao.getByIdInCache(bob.getId()));
		assertEquals("bob", dao.getById(bob.getId()).getName());
		assertNotNull(dao.getByIdInCache(bob.getId()));

		// Results keep the order of the ids asked for, mixing cache hits for ann and bob with cid
		// read from the table, which is then cached.
		List<TestPerson> all = dao.getAllByIds(new Long[] { cid.getId(), added.getId(), bob.getId() });
		assertEquals("cid", all.get(0).getName());
		assertEquals("ann", all.get(1).getName());
		assertEquals("bob", all.get(2).getName());
		assertNotNull(dao.getByIdInCache(cid.getId()));

		assertTrue(dao.deleteById(cid.getId()));
		assertNull(dao.getByIdInCache(cid.getId()));
		// Both rows are deleted and evicted, giving a count of 2.
		assertEquals(2, dao.deleteByIds(new Long[] { added.getId(), bob.getId() }));
		assertNull(dao.getByIdInCache(bob.getId()));
		assertEquals(0, dao.getCount());
	}

	@Test
	public void wholeAndColumnUpdatesGoToTheTable() {
		TestPersonDaoCacheImpl dao = personDao();
		long id = person("ann", 1).getId();
		TestPerson ann = dao.getById(id);
		ann.setName("cat");
		// The update goes to the table and refreshes the cached person; after that entry is
		// evicted, the next read from the table still shows the new name.
		assertTrue(dao.update(ann));
		assertEquals("cat", dao.getByIdInCache(id).getName());
		assertTrue(dao.deleteByIdInCache(id));
		assertEquals("cat", dao.getById(id).getName());

		assertTrue(dao.updateColumnValue(id, "Name", "bea"));
		// A column update evicts the cached person instead of patching it.
		assertNull(dao.getByIdInCache(id));
		assertEquals("bea", dao.getById(id).getName());
		// The test expects Gender 3 after counting up by 2 from the 1 the person was inserted
		// with.
		assertTrue(dao.updateColumnCount(id, "Gender", 2, true));
		assertEquals(3, dao.getById(id).getGender());
		assertTrue(dao.updateColumnValues(id, new String[] { "Gender" }, new Object[] { 0 }));
		assertEquals(0, dao.getById(id).getGender());
		// No row has id + 1, so the update reports false.
		assertFalse(dao.updateColumnCount(id + 1, "Gender", true));
	}

	@Test
	public void aSubkeyLeadsToItsPerson() {
		TestPersonDaoCacheImpl dao = personDao();
		final TestPerson ann = person("ann" + m_run, 0);
		Subkey byName = new Subkey("byName", ann.getName());
		// With the subkey not cached and no getter, the lookup gives null.
		assertNull(dao.getBySubKey(byName, null));
		IObjectIdGetter getter = new IObjectIdGetter() {
			public long getObjectId() {
				return ann.getId();
			}
		};
		// The getter supplies the id and the subkey mapping is then cached, so the next lookup
		// needs no getter.
		assertEquals(ann.getId(), dao.getBySubKey(byName, getter).getId());
		assertEquals(ann.getId(), dao.getBySubKeyInCache(byName, null).getId());
		assertTrue(dao.deleteByIdInCache(ann.getId()));
		// Evicting the person leaves the subkey mapping, so the person is read back from the table
		// by the mapped id.
		assertEquals(ann.getId(), dao.getBySubKey(byName, null).getId());
		assertTrue(dao.removeObjectBySubkey(byName, null));
		// removeObjectBySubkey removes what the subkey leads to, so the cache-only lookup finds
		// nothing.
		assertNull(dao.getBySubKeyInCache(byName, null));
	}

	@Test
	public void aSubkeyLeadsToItsPPMMUnderItsPolicy() {
		// A policy DAO assembled here from the base class, with a config whose byContent subkey
		// maps content to an id under a policy.
		PolicyObjectDaoCacheBase<PPMM, PPMMDaoSqlImpl> dao = new PolicyObjectDaoCacheBase<PPMM, PPMMDaoSqlImpl>();
		PPMMDaoSqlImpl target = new PPMMDaoSqlImpl();
		// The PPMM target uses the same SQL helper as the persons.
		target.setSqlSupport(persons().getSqlSupport());
		ObjectConfig config = KeyedDaos.ppmmConfig("PPMMBySubkey", "ID", "id");
		config.setSubkeyConfigMap(subkeys("byContent-content"));
		dao.setTarget(target);
		dao.setObjectConfig(config);
		dao.setCacheManager(m_ppmmCache);
		final PPMM a = ppmm(7, "a" + m_run);
		Subkey byContent = new Subkey("byContent", a.getContent());
		IObjectIdGetter getter = new IObjectIdGetter() {
			public long getObjectId() {
				return a.getId();
			}
		};
		assertEquals(a.getId(), dao.getBySubKey(byContent, 7, getter).getId());
		assertTrue(dao.deleteByIdInCache(a.getId(), 7));
		// As with persons, the cached subkey mapping lets the evicted PPMM be read back under
		// policy 7.
		assertEquals(a.getId(), dao.getBySubKey(byContent, 7, null).getId());

		// The generic variant takes Long ids and Long policies and gets its config from its
		// target.
		PolicyGenericObjectDaoCacheBase<PPMM, Long, Long, PPMMsByIdAndUser> generic = new PolicyGenericObjectDaoCacheBase<PPMM, Long, Long, PPMMsByIdAndUser>();
		PPMMsByIdAndUser genericTarget = new PPMMsByIdAndUser();
		((ObjectConfig) genericTarget.getObjectConfig()).setSubkeyConfigMap(subkeys("byContent-content"));
		generic.setTarget(genericTarget);
		generic.setObjectConfig((ObjectConfig) genericTarget.getObjectConfig());
		generic.setCacheManager(m_ppmmCache);
		assertEquals(a.getId(), generic.getBySubKey(byContent, 7L, new IGenericObjectIdGetter<Long>() {
			public Long getObjectId() {
				return a.getId();
			}
		}).getId());
		assertTrue(generic.deleteByIdInCache(a.getId(), 7L));
		// Unlike with the DAO above, once the object is evicted the test expects null without a
		// getter, and also when the getter returns null.
		assertNull(generic.getBySubKey(byContent, 7L, null));
		assertNull(generic.getBySubKey(byContent, 7L, new IGenericObjectIdGetter<Long>() {
			public Long getObjectId() {
				return null;
			}
		}));
	}

	@Test
	public void batchReadStoresTheIdsOnceAndReadsThemBack() {
		TestPersonDaoCacheImpl dao = personDao();
		// The getter hands back this array itself, so changing it later shows whether the DAO asks
		// the getter again.
		final Long[] ids = { person("ann", 0).getId(), person("bob", 0).getId() };
		IObjectIdsGetter getter = new IObjectIdsGetter() {
			public Long[] getObjectIds() {
				return ids;
			}
		};
		BatchReadParas paras = new BatchReadParas("byRun", m_run, 0, 0);
		assertEquals(2, dao.batchRead(getter, paras, 60).size());
		// Changing the getter's array has no effect, because the second read uses the id list
		// stored by the first.
		ids[0] = -1L;
		List<TestPerson> read = dao.batchRead(getter, paras, 60);
		assertEquals(2, read.size());
		assertEquals("ann", read.get(0).getName());
	}

	@Test
	public void ppmmsAreReadThroughTheCacheByPolicyAndEvicted() {
		// The ppmmDao bean as the context wires it.
		PPMMDaoCacheImpl dao = TestBeans.get("ppmmDao");
		PPMM a = ppmm(7, "a");
		PPMM b = ppmm(7, "b");
		PPMM c = ppmm(8, "c");
		assertNull(dao.getByIdInCache(a.getId(), 7));
		// a belongs to user 7, so policy 8 finds nothing.
		assertNull(dao.getById(a.getId(), 8));
		assertEquals("a", dao.getById(a.getId(), 7).getContent());
		assertNotNull(dao.getByIdInCache(a.getId(), 7));
		// Reading by policy caches each PPMM it returns, as the next check shows for b.
		assertEquals(2, dao.getAllByPolicyId(7).size());
		assertNotNull(dao.getByIdInCache(b.getId(), 7));
		// Ids and policies pair by position, and the results keep that order.
		List<PPMM> mixed = dao.getAllByIds(new Long[] { c.getId(), a.getId() }, new Long[] { 8L, 7L });
		assertEquals("c", mixed.get(0).getContent());
		assertEquals("a", mixed.get(1).getContent());

		// Both user-7 rows are deleted and evicted.
		assertEquals(2, dao.deleteByPolicyId(7));
		assertNull(dao.getByIdInCache(a.getId(), 7));
		assertNull(dao.getByIdInCache(b.getId(), 7));
		try {
			// This DAO refuses whole-object updates.
			dao.update(c);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		PPMM four = new PPMM();
		four.setContent("content4");
		try {
			// The test expects addMV with only content set to throw TestRuntimeException2.
			dao.addMV(four);
			fail();
		} catch (TestRuntimeException2 expected) {
		}
	}

	@Test
	public void personsAreReadByUnionKeyThroughTheCache() {
		UKeyDomainObjectDaoCacheBase<TestPerson, PersonsByName> dao = new UKeyDomainObjectDaoCacheBase<TestPerson, PersonsByName>();
		UKeyDomainObjectCacheManagerImpl<TestPerson> cache = new UKeyDomainObjectCacheManagerImpl<TestPerson>();
		// The union-key manager shares the memcache manager behind the shared cache.
		cache.setMemcacheManager(m_personCache.getMemcacheManager());
		PersonsByName target = new PersonsByName();
		dao.setTarget(target);
		dao.setObjectConfig(target.getObjectConfig());
		dao.setCacheManager(cache);
		String name = "ann" + m_run;
		// The union key pairs the name with 1, matching the row inserted below.
		UnionKey key = new UnionKey(name, 1);
		person(name, 1);

		assertNull(dao.getByUKeyInCache(key));
		assertEquals(name, dao.getByUKey(key).getName());
		assertNotNull(dao.getByUKeyInCache(key));
		// No bob row was inserted, so one person comes back.
		assertEquals(1, dao.getAllByUKeys(new UnionKey[] { key, new UnionKey("bob" + m_run, 1) }).size());
		assertTrue(dao.deleteByUKey(key));
		assertNull(dao.getByUKeyInCache(key));
		try {
			dao.update(person(name, 0));
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void ppmmsAreReadByUnionKeyAndPolicyThroughTheCache() {
		UKeyPolicyObjectDaoCacheBase<PPMM, PPMMsByContent> dao = new UKeyPolicyObjectDaoCacheBase<PPMM, PPMMsByContent>();
		UKeyPolicyObjectCacheManagerImpl<PPMM> cache = new UKeyPolicyObjectCacheManagerImpl<PPMM>();
		cache.setMemcacheManager(m_ppmmCache.getMemcacheManager());
		PPMMsByContent target = new PPMMsByContent();
		dao.setTarget(target);
		dao.setObjectConfig(target.getObjectConfig());
		dao.setCacheManager(cache);
		UnionKey a = new UnionKey("a" + m_run);
		UnionKey b = new UnionKey("b" + m_run);
		ppmm(7, "a" + m_run);
		ppmm(7, "b" + m_run);

		// Reading by policy caches each PPMM under its union key.
		assertEquals(2, dao.getAllByPolicyId(7).size());
		assertNotNull(dao.getByUKeyInCache(a, 7));
		assertTrue(dao.deleteByUKey(a, 7));
		assertNull(dao.getByUKeyInCache(a, 7));
		// Only b remains under policy 7.
		assertEquals(1, dao.deleteByPolicyId(7));
		assertNull(dao.getByUKeyInCache(b, 7));
		try {
			dao.update(ppmm(7, "c" + m_run));
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void ppmmsAreReadByAGenericIdThroughTheCache() {
		DomainGenericObjectDaoCacheBase<PPMM, String, PPMMsWithContentId> dao = new DomainGenericObjectDaoCacheBase<PPMM, String, PPMMsWithContentId>() {
		};
		PPMMsWithContentId target = new PPMMsWithContentId();
		dao.setTarget(target);
		dao.setObjectConfig((ObjectConfig) target.getObjectConfig());
		dao.setCacheManager(TestBeans.<IDomainObjectCacheManager<PPMM>> get("domainObjectCacheManager"));
		String a = "a" + m_run;
		ppmm(7, a);
		ppmm(7, "b" + m_run);

		assertNull(dao.getByIdInCache(a));
		assertEquals(a, dao.getById(a).getContent());
		assertNotNull(dao.getByIdInCache(a));
		// Both ids come back, and b's object is cached on the way.
		assertEquals(2, dao.getAllByIds(new String[] { "b" + m_run, a }).size());
		assertNotNull(dao.getByIdInCache("b" + m_run));
		// Asking for the same id twice gives two results.
		assertEquals(2, dao.getAllByIds(new String[] { a, a }).size());
		assertTrue(dao.deleteById(a));
		assertNull(dao.getByIdInCache(a));
		try {
			dao.update(ppmm(7, "c" + m_run));
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void ppmmsAreReadByAGenericIdAndPolicyThroughTheCache() {
		PolicyGenericObjectDaoCacheBase<PPMM, Long, Long, PPMMsByIdAndUser> dao = new PolicyGenericObjectDaoCacheBase<PPMM, Long, Long, PPMMsByIdAndUser>();
		PPMMsByIdAndUser target = new PPMMsByIdAndUser();
		dao.setTarget(target);
		dao.setObjectConfig((ObjectConfig) target.getObjectConfig());
		dao.setCacheManager(m_ppmmCache);
		PPMM a = ppmm(7, "a");
		PPMM b = ppmm(8, "b");

		// Looked up under the wrong policy, a is not found.
		assertNull(dao.getById(a.getId(), 8L));
		assertEquals("a", dao.getById(a.getId(), 7L).getContent());
		assertNotNull(dao.getByIdInCache(a.getId(), 7L));
		// Ids and policies pair by position.
		assertEquals(2, dao.getAllByIds(new Long[] { a.getId(), b.getId() }, new Long[] { 7L, 8L }).size());
		assertNotNull(dao.getByIdInCache(b.getId(), 8L));
		// Only a has user 7.
		assertEquals(1, dao.deleteByPolicyId(7L));
		assertNull(dao.getByIdInCache(a.getId(), 7L));
		// deleteById removes b and evicts it.
		assertTrue(dao.deleteById(b.getId(), 8L));
		assertNull(dao.getByIdInCache(b.getId(), 8L));
		try {
			dao.update(a);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}
}
