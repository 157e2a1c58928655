/*
 * Exercises the SQL helper from the shared beans: inserts, updates, the query shapes, id
 * allocation and error wrapping. It then checks which connection the helper uses with and without
 * the thread's transaction, and finally a helper built over a file database. Each test starts from
 * an empty TestPerson table and ends by releasing the connection the thread may hold, so one
 * test's connection is not carried into the next.
 */
package com.netease.dbsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.TestBeans;
import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.dbsupport.impl.ConnectionManagerDDBImpl;
import com.netease.dbsupport.impl.ConnectionManagerLWImpl;
import com.netease.dbsupport.impl.SqlDAOSupportImpl;
import com.netease.dbsupport.transaction.IDBTransactionManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SqlDAOSupportImpl with the DDB stand-in on MariaDB, as test-context.xml joins them, and with the
 * lightweight stand-in on H2.
 */
public class SqlDAOSupportTest {

	/**
	 * Parameters bind in the order ID, Name, Gender; the tests pass them either as varargs or as
	 * one List.
	 */
	private static final String INSERT = "insert into TestPerson (ID,Name,Gender) values(?,?,?)";

	private ISqlDAOSupport m_sql = TestBeans.get("sqlSupport");

	private IDBTransactionManager m_transaction = TestBeans.get("dbTransactionManager");

	@Before
	public void empty() {
		m_sql.excuteUpdate("DELETE FROM TestPerson");
	}

	@After
	public void release() {
		m_sql.releaseConnection();
	}

	@Test
	public void addsQueriesAndUpdatesRows() {
		assertTrue(m_sql.addRecord(INSERT, 1L, "ann", 0));
		// The List is expanded into the three parameters, as the later reads of bob's row confirm.
		List<Object> bob = new ArrayList<Object>(Arrays.<Object> asList(2L, "bob", 1));
		assertTrue(m_sql.addRecord(INSERT, bob));
		assertTrue(m_sql.existRecord("select * from TestPerson where Name=?", "ann"));
		assertFalse(m_sql.existRecord("select * from TestPerson where Name=?", "cid"));

		assertTrue(m_sql.updateRecord("update TestPerson set Gender=? where ID=?", 5, 1L));
		assertFalse(m_sql.updateRecord("update TestPerson set Gender=? where ID=?", 5, 99L));
		// Gender+1 touches both rows: ann goes from 5 to 6 and bob from 1 to 2, the values the
		// reads below expect.
		assertEquals(2, m_sql.updateRecords("update TestPerson set Gender=Gender+1"));

		assertEquals(Arrays.<Object> asList(1L, 2L), m_sql.querySingleColInMultiRecords("select ID from TestPerson order by ID"));
		assertEquals("bob", m_sql.querySingleColInOneRecord("select Name from TestPerson where ID=?", 2L));
		// An id with no row reads as null, not as an error.
		assertNull(m_sql.querySingleColInOneRecord("select Name from TestPerson where ID=?", 3L));
		assertEquals(Arrays.<Object> asList(1L, "ann", 6), m_sql.queryMultiColInOneRecord("select * from TestPerson where ID=?", 1L));
		assertEquals(Arrays.<Object> asList(2L, "bob", 2),
				m_sql.queryMultiColInMultiRecord("select * from TestPerson order by ID").get(1));
		assertEquals(2, m_sql.queryCount("select count(*) from TestPerson"));
		assertEquals(1, m_sql.queryCount("select count(*) from TestPerson where Gender=?", new ArrayList<Object>(Arrays.<Object> asList(6))));

		// The result set stays open until the resource is closed, so close sits in finally and
		// runs even when an assertion fails.
		DBResource resource = m_sql.excuteQuery("select Name from TestPerson where ID=?", 1L);
		try {
			assertTrue(resource.getResultSet().next());
			assertEquals("ann", resource.getResultSet().getString(1));
		} catch (java.sql.SQLException e) {
			throw new RuntimeException(e);
		} finally {
			resource.close();
		}
		assertEquals(2, m_sql.excuteUpdate("delete from TestPerson"));
	}

	@Test
	public void allocatesRecordIdsOneByOneForEachTable() {
		// A name new to this run, so its counter starts at 1 and each call adds one.
		String table = "Table" + System.nanoTime();
		assertEquals(1, m_sql.allocateRecordId(table));
		assertEquals(2, m_sql.allocateRecordId(table));
		assertEquals(3, m_sql.allocateRecordId(table));
	}

	@Test
	public void badSqlRaisesDBSupportRuntimeException() {
		try {
			m_sql.queryCount("select count(*) from NoSuchTable");
			fail();
		} catch (DBSupportRuntimeException expected) {
		}
	}

	@Test
	public void statementsOfATransactionShareOneConnectionAndRollBackOrCommit() {
		// With auto-commit off, the statements below run on this thread's transaction connection,
		// which the next assertion checks.
		m_transaction.setAutoCommit(false);
		m_sql.addRecord(INSERT, 1L, "ann", 0);
		m_sql.allocateRecordId("TestPerson");
		assertSame(m_transaction.getConnection(), m_sql.getConnection());
		long id = m_sql.allocateRecordId("TestPerson");
		m_transaction.rollback();
		assertEquals(0, m_sql.queryCount("select count(*) from TestPerson"));
		// The rollback also undoes both allocations above: if they gave 5 and 6, id is 6 and the
		// next call gives 5 again.
		assertEquals(id - 1, m_sql.allocateRecordId("TestPerson"));

		m_sql.addRecord(INSERT, 2L, "bob", 0);
		m_transaction.commit();
		// Auto-commit goes back on and the connection is released, so the count runs on a new
		// connection and sees only the committed row.
		m_transaction.setAutoCommit(true);
		m_sql.releaseConnection();
		assertEquals(1, m_sql.queryCount("select count(*) from TestPerson"));
	}

	@Test
	public void withAutoCommitEachStatementStandsAlone() {
		m_sql.addRecord(INSERT, 1L, "ann", 0);
		// With auto-commit on by default, each statement is already committed, so this rollback
		// leaves ann's row in place.
		m_transaction.rollback();
		m_sql.releaseConnection();
		assertEquals(1, m_sql.queryCount("select count(*) from TestPerson"));
	}

	@Test
	public void withoutATransactionManagerEachConnectionIsClosedAfterUse() throws Exception {
		final List<Connection> opened = new ArrayList<Connection>();
		// Records each connection it hands out, so the test can check afterwards that every one
		// was closed.
		ConnectionManagerDDBImpl manager = new ConnectionManagerDDBImpl() {
			public Connection getConnection() {
				Connection connection = super.getConnection();
				opened.add(connection);
				return connection;
			}
		};
		// Only the URL is copied; this helper gets no transaction manager.
		manager.setUrl(TestBeans.<ConnectionManagerDDBImpl> get("connectionManager").getUrl());
		SqlDAOSupportImpl sql = new SqlDAOSupportImpl();
		sql.setConnectionManager(manager);
		assertTrue(sql.addRecord(INSERT, 1L, "ann", 0));
		assertEquals(1, sql.queryCount("select count(*) from TestPerson"));
		sql.allocateRecordId("TestPerson");
		try {
			sql.queryCount("select count(*) from NoSuchTable");
			fail();
		} catch (DBSupportRuntimeException expected) {
		}
		// The insert, the count, the allocation and the failing count each took one connection,
		// and the failing one is closed as well.
		assertEquals(4, opened.size());
		for (Connection connection : opened) {
			assertTrue(connection.isClosed());
		}
	}

	@Test
	public void runsOnTheLightweightDatabase() throws Exception {
		// A new temporary folder, so the database file starts empty.
		File folder = Files.createTempDirectory("lw").toFile();
		ConnectionManagerLWImpl manager = new ConnectionManagerLWImpl();
		manager.setLwPath(folder + "/app.lw");
		manager.setUser("sa");
		manager.setPassword("secret");
		assertTrue(manager.init());
		SqlDAOSupportImpl sql = new SqlDAOSupportImpl();
		sql.setConnectionManager(manager);

		sql.excuteUpdate("create table Item (ID BIGINT PRIMARY KEY, Name VARCHAR(20))");
		assertTrue(sql.addRecord("insert into Item values(?,?)", 1L, "one"));
		assertEquals("one", sql.querySingleColInOneRecord("select Name from Item where ID=?", 1L));
		assertEquals(1, sql.allocateRecordId("Item"));
		assertEquals(2, sql.allocateRecordId("Item"));
		// Without a transaction, each call opens its own connection.
		assertNotSame(sql.getConnection(), sql.getConnection());
	}
}
