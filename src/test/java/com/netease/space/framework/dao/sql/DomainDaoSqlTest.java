/*
 * Exercises the demo's person and PPMM SQL DAOs against a live database. Each test first empties
 * both tables, adds rows through the KeyedDaos helpers, then checks reads, counts, column updates
 * and deletes. Every PPMM call that takes a policy id only sees rows whose UserID matches it.
 * After each test the connection of the person DAO's SQL support is released.
 */
package com.netease.space.framework.dao.sql;

import static com.netease.space.framework.dao.sql.KeyedDaos.person;
import static com.netease.space.framework.dao.sql.KeyedDaos.ppmm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.TestBeans;
import com.netease.space.framework.dao.test.dao.impl.sql.PPMMDaoSqlImpl;
import com.netease.space.framework.dao.test.dao.impl.sql.TestPersonDaoSqlImpl;
import com.netease.space.framework.dao.test.meta.PPMM;
import com.netease.space.framework.dao.test.meta.TestPerson;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * DomainObjectDaoSqlBase and PolicyObjectDaoSqlBase through the demo's own SQL DAOs.
 */
public class DomainDaoSqlTest {

	private TestPersonDaoSqlImpl m_persons = TestBeans.get("testPersonDaoSql");

	private PPMMDaoSqlImpl m_ppmms = TestBeans.get("ppmmDaoSql");

	@Before
	public void empty() {
		// Both tables are emptied so that the ids, counts and id arrays asserted below involve
		// only rows this test added.
		m_persons.deleteAll();
		m_ppmms.deleteAll();
	}

	@After
	public void release() {
		m_persons.getSqlSupport().releaseConnection();
	}

	@Test
	public void readsAndDeletesPersonsById() {
		TestPerson ann = person("ann", 0);
		TestPerson bob = person("bob", 1);
		TestPerson cid = person("cid", 0);
		// Ids are handed out one after another, so bob, added second, gets ann's id plus one.
		assertEquals(ann.getId() + 1, bob.getId());

		assertEquals("bob", m_persons.getById(bob.getId()).getName());
		// cid was added last, so cid's id plus one names no row and getById answers null.
		assertNull(m_persons.getById(cid.getId() + 1));
		Long[] all = { ann.getId(), bob.getId(), cid.getId() };
		assertEquals(3, m_persons.getAllByIds(all).size());
		Map<Long, TestPerson> map = m_persons.getIdObjectMapByIds(new Long[] { cid.getId(), ann.getId() });
		assertEquals("cid", map.get(cid.getId()).getName());
		assertEquals(2, map.size());
		// With three rows present, getAll(2, 1) is expected to return two of them.
		assertEquals(2, m_persons.getAll(2, 1).size());
		// assertArrayEquals compares order, so the ids must come back in insertion order: ann,
		// bob, cid.
		assertArrayEquals(all, m_persons.getAllIds());
		assertEquals(3, m_persons.getCount());
		assertTrue(m_persons.getAllByIds(new Long[0]).isEmpty());
		// An empty id array makes deleteByIds answer -1 rather than 0, while getAllByIds answers
		// an empty list.
		assertEquals(-1, m_persons.deleteByIds(new Long[0]));

		assertTrue(m_persons.deleteById(ann.getId()));
		// The row is already gone, so the second delete of the same id answers false.
		assertFalse(m_persons.deleteById(ann.getId()));
		assertEquals(2, m_persons.deleteByIds(new Long[] { bob.getId(), cid.getId() }));
		// dan is added only so that deleteAll has a row to remove.
		person("dan", 0);
		m_persons.deleteAll();
		assertEquals(0, m_persons.getCount());
	}

	@Test
	public void updatesColumnsOfOnePerson() {
		long id = person("ann", 3).getId();
		assertTrue(m_persons.updateColumnCount(id, "Gender", true));
		// Worked through: gender starts at 3, true adds one to make 4, and 3 with false subtracts
		// three to leave 1.
		assertTrue(m_persons.updateColumnCount(id, "Gender", 3, false));
		assertEquals(1, m_persons.getById(id).getGender());
		// Gender and ID are TestPerson's only number columns: ID goes up by one and back.
		assertTrue(m_persons.updateColumnCount(id, new String[] { "Gender", "ID" }, true));
		// The row's ID has just grown by one, so the local id must follow it to name the same row.
		id++;
		// Values pair with columns by index: Gender 2 - 5 = -3, and ID - 1 restores the original
		// key.
		assertTrue(m_persons.updateColumnCount(id, new String[] { "Gender", "ID" }, new Integer[] { 5, 1 }, false));
		id--;
		assertEquals(-3, m_persons.getById(id).getGender());
		// No row exists at id + 10, so the update reports false.
		assertFalse(m_persons.updateColumnCount(id + 10, "Gender", true));

		assertTrue(m_persons.updateColumnValue(id, "Name", "bea"));
		assertTrue(m_persons.updateColumnValues(id, new String[] { "Name", "Gender" }, new Object[] { "cat", 7 }));
		TestPerson read = m_persons.getById(id);
		assertEquals("cat", read.getName());
		assertEquals(7, read.getGender());
	}

	@Test
	public void keepsPPMMRowsApartByPolicy() {
		PPMM a = ppmm(7, "a");
		PPMM b = ppmm(7, "b");
		PPMM c = ppmm(8, "c");

		// a was added under policy 7, so it is found under 7 and not under 8.
		assertEquals("a", m_ppmms.getById(a.getId(), 7).getContent());
		assertNull(m_ppmms.getById(a.getId(), 8));
		// Ordering by ID with false puts b, the later id, first, and only one row comes back.
		List<PPMM> desc = m_ppmms.getAllByPolicyId(7, 1, 0, "ID", false);
		assertEquals(1, desc.size());
		assertEquals(b.getId(), desc.get(0).getId());
		assertEquals(2, m_ppmms.getAllByPolicyId(7).size());
		assertArrayEquals(new Long[] { a.getId(), b.getId() }, m_ppmms.getAllIdsByPolicyId(7));
		assertEquals(2, m_ppmms.getCountByPolicyId(7));

		Long[] ids = { a.getId(), c.getId() };
		List<PPMM> underSeven = m_ppmms.getAllByIds(ids, 7);
		assertEquals(1, underSeven.size());
		assertEquals(a.getId(), underSeven.get(0).getId());
		// Policies pair with ids by position: {7, 8} matches a under 7 and c under 8, while {8, 7}
		// matches neither.
		assertEquals(2, m_ppmms.getAllByIds(ids, new Long[] { 7L, 8L }).size());
		assertEquals(0, m_ppmms.getAllByIds(ids, new Long[] { 8L, 7L }).size());
		assertEquals(1, m_ppmms.getIdObjectMapByIds(ids, 8).size());
		assertEquals("c", m_ppmms.getIdObjectMapByIds(ids, new Long[] { 7L, 8L }).get(c.getId()).getContent());

		// Only a lies under policy 7, so one row goes and c stays, as the next line checks.
		assertEquals(1, m_ppmms.deleteByIds(new Long[] { a.getId(), c.getId() }, 7));
		assertEquals(c.getId(), m_ppmms.getById(c.getId(), 8).getId());
		// Only b is left under policy 7, so one row goes and c alone remains.
		assertEquals(1, m_ppmms.deleteByPolicyId(7));
		assertEquals(1, m_ppmms.getCount());
	}
}
