/*
 * Exercises the union-key and generic-key SQL DAO bases through the KeyedDaos subclasses. Rows are
 * added with the demo DAOs, then found, mapped, counted and deleted by union key, by a String id
 * or by a Long id. Each of these calls is made either alone or scoped by the UserID policy. Both
 * tables are emptied before each test, and the person DAO's connection is released after it.
 */
package com.netease.space.framework.dao.sql;

import static com.netease.space.framework.dao.sql.KeyedDaos.person;
import static com.netease.space.framework.dao.sql.KeyedDaos.ppmm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.memcache.UnionKey;
import com.netease.space.framework.dao.sql.KeyedDaos.PPMMsByContent;
import com.netease.space.framework.dao.sql.KeyedDaos.PPMMsByIdAndUser;
import com.netease.space.framework.dao.sql.KeyedDaos.PPMMsWithContentId;
import com.netease.space.framework.dao.sql.KeyedDaos.PersonsByName;
import com.netease.space.framework.dao.test.meta.PPMM;
import com.netease.space.framework.dao.test.meta.TestPerson;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The union-key and generic SQL DAO bases, through small subclasses over the demo's tables.
 */
public class KeyedDaoSqlTest {

	@Before
	public void empty() {
		KeyedDaos.persons().deleteAll();
		KeyedDaos.ppmms().deleteAll();
	}

	@After
	public void release() {
		KeyedDaos.persons().getSqlSupport().releaseConnection();
	}

	@Test
	public void findsAndDeletesPersonsByUnionKey() {
		PersonsByName dao = new PersonsByName();
		TestPerson ann = person("ann", 0);
		TestPerson bob = person("bob", 1);
		// Key parts follow the configured column order, Name then Gender.
		UnionKey annKey = new UnionKey("ann", 0);
		UnionKey bobKey = new UnionKey("bob", 1);

		assertEquals(ann.getId(), dao.getByUKey(annKey).getId());
		// Both parts must match; ann was added with gender 0, so ("ann", 1) finds nothing.
		assertNull(dao.getByUKey(new UnionKey("ann", 1)));
		assertEquals(bob.getId(), dao.getIdByUKey(bobKey));
		assertEquals(2, dao.getAllByUKeys(new UnionKey[] { annKey, bobKey }).size());
		// The map is keyed by union key and leaves out keys with no row, so cid is absent and only
		// bob remains.
		Map<UnionKey, TestPerson> map = dao.getObjectMapByUKeys(new UnionKey[] { bobKey, new UnionKey("cid", 0) });
		assertEquals(1, map.size());
		assertEquals("bob", map.get(bobKey).getName());

		assertTrue(dao.deleteByUKey(annKey));
		assertFalse(dao.deleteByUKey(annKey));
		// A one-part key against a two-column union key is expected to raise
		// DBSupportRuntimeException.
		try {
			dao.getByUKey(new UnionKey("bob"));
			fail();
		} catch (DBSupportRuntimeException expected) {
		}
	}

	@Test
	public void findsAndDeletesPPMMsByUnionKeyUnderAPolicy() {
		PPMMsByContent dao = new PPMMsByContent();
		PPMM a = ppmm(7, "a");
		ppmm(7, "b");
		ppmm(8, "a");
		UnionKey aKey = new UnionKey("a");
		UnionKey bKey = new UnionKey("b");

		// Two rows have Content a; the policy picks the one added under user 7.
		assertEquals(a.getId(), dao.getByUKey(aKey, 7).getId());
		assertNull(dao.getByUKey(bKey, 8));
		assertEquals(a.getId(), dao.getIdByUKey(aKey, 7));
		assertEquals(2, dao.getAllByUKeys(new UnionKey[] { aKey, bKey }, 7).size());
		assertEquals(1, dao.getObjectMapByUKeys(new UnionKey[] { aKey, bKey }, 8).size());
		// Ordering by Content with true returns the keys under policy 7 as a then b.
		assertArrayEquals(new UnionKey[] { aKey, bKey }, dao.getUKeysByPolicyId(7, 0, 0, "Content", true));

		assertTrue(dao.deleteByUKey(aKey, 8));
		// Both keys under policy 7 go, and the a under 8 went on the line before, which leaves the
		// table empty.
		assertEquals(2, dao.deleteByUKeys(dao.getUKeysByPolicyId(7), 7));
		assertEquals(0, KeyedDaos.ppmms().getCount());
	}

	@Test
	public void readsAndDeletesRowsByAStringId() {
		PPMMsWithContentId dao = new PPMMsWithContentId();
		// The contents hold single quotes, so lookups must tell "it's" from "it''s" and from "its"
		// as distinct String ids.
		ppmm(7, "it's");
		ppmm(7, "its");
		ppmm(8, "it''s");

		assertEquals("it's", dao.getById("it's").getContent());
		assertEquals(1, dao.getAllByIds(new String[] { "it's" }).size());
		// "none" has no row, so the map holds two entries, and "it''s" maps to the row added under
		// user 8.
		Map<String, PPMM> map = dao.getObjectMapByIds(new String[] { "it's", "it''s", "none" });
		assertEquals(2, map.size());
		assertEquals(8, map.get("it''s").getUserId());
		assertEquals(3, dao.getAllIds().length);
		assertTrue(dao.deleteById("it's"));
		assertEquals(2, dao.getCount());
	}

	@Test
	public void readsAndDeletesRowsByALongIdUnderAPolicy() {
		PPMMsByIdAndUser dao = new PPMMsByIdAndUser();
		PPMM a = ppmm(7, "a");
		PPMM b = ppmm(7, "b");
		PPMM c = ppmm(8, "c");
		Long[] ids = { a.getId(), b.getId(), c.getId() };

		assertEquals("a", dao.getById(a.getId(), 7L).getContent());
		// a lies under policy 7, so asking under 8 answers null.
		assertNull(dao.getById(a.getId(), 8L));
		assertEquals(2, dao.getAllByIds(ids, 7L).size());
		// Policies pair with ids by position: 7, 7 and 8 match a, b and c, so all three are found.
		assertEquals(3, dao.getAllByIds(ids, new Long[] { 7L, 7L, 8L }).size());
		assertEquals(1, dao.getObjectMapByIds(ids, 8L).size());
		// With 7, 8 and 8, a and c match, but b, which is under 7, does not, which gives 2.
		assertEquals(2, dao.getObjectMapByIds(ids, new Long[] { 7L, 8L, 8L }).size());
		// ID with false orders descending, so b comes before a.
		assertArrayEquals(new Long[] { b.getId(), a.getId() }, dao.getAllIdsByPolicyId(7L, 0, 0, "ID", false));
		assertEquals(2, dao.getCountByPolicyId(7L));

		// Under policy 7 only a goes; c lies under 8.
		assertEquals(1, dao.deleteByIds(new Long[] { a.getId(), c.getId() }, 7L));
		assertFalse(dao.deleteById(c.getId(), 7L));
		// c is the only row under 8; after this only b remains.
		assertEquals(1, dao.deleteByPolicyId(8L));
		assertEquals(1, dao.getCount());
	}
}
