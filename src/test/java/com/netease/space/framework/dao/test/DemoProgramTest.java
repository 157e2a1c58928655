/*
 * Runs the demo end to end against a live database and memcached. One test launches CommonTest's
 * main in a child JVM and checks the tables and cache entries it leaves behind. Others call
 * CommonTest directly and drive the asynchronous queue aspect. The rest cover two transaction
 * paths: the SpaceTransaction aspect woven through TransanctionEngine, and a TransactionAdvice
 * proxy over the database and memcache managers. Counts go through the shared ISqlDAOSupport,
 * whose connection is released after each test, and in some tests again before counting.
 */
package com.netease.space.framework.dao.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.TestBeans;
import com.netease.dbsupport.ISqlDAOSupport;
import com.netease.dbsupport.transaction.IDBTransactionManager;
import com.netease.memcache.manager.IMemcacheManager;
import com.netease.memcache.transaction.IMemcacheTransactionManager;
import com.netease.memcache.transaction.impl.MemcacheTransactionManagerImpl;
import com.netease.space.framework.dao.annotation.Asynchronous;
import com.netease.space.framework.dao.annotation.SpaceTransaction;
import com.netease.space.framework.dao.queue.AsynchronousMethodEngine;
import com.netease.space.framework.dao.test.Exception.TestRuntimeException1;
import com.netease.space.framework.dao.test.advice.TransactionAdvice;
import com.netease.space.framework.dao.test.dao.SSGGDao;
import com.netease.space.framework.dao.test.dao.TestPersonDao;
import com.netease.space.framework.dao.test.meta.PPMM;
import com.netease.space.framework.dao.test.meta.SSGG;
import com.netease.space.framework.dao.test.meta.TestPerson;
import com.netease.space.framework.dao.test.service.SSGGService;
import com.netease.space.framework.dao.test.service.TestService;
import com.netease.space.framework.dao.test.service.impl.SSGGServiceImpl;
import com.netease.space.framework.dao.test.service.impl.TestServiceImpl;
import com.netease.space.framework.dao.transaction.TransanctionEngine;
import com.netease.space.framework.dao.transaction.impl.TransactionManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.OverTimeException;

import org.junit.After;
import org.junit.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.aop.framework.ProxyFactory;

/**
 * The demo program through its two contexts, with MariaDB (schema loaded) and memcached running.
 */
public class DemoProgramTest {

	private static final String[] TABLES = { "TestPerson", "SSGG", "PPMM", "PersonMapping" };

	private ISqlDAOSupport m_sql = TestBeans.get("sqlSupport");

	private IMemcacheManager m_memcache = TestBeans.get("memcacheManager");

	@After
	public void release() {
		m_sql.releaseConnection();
	}

	private int count(String _table) {
		// The table name and condition are concatenated into the SQL; only fixed strings from this
		// class are passed.
		return m_sql.queryCount("select count(*) from " + _table);
	}

	private int count(String _table, String _condition) {
		return m_sql.queryCount("select count(*) from " + _table + " where " + _condition);
	}

	@Test
	public void mainLeavesEightCouplesInTheDatabaseAndTheCacheAndEnds() throws Exception {
		// Starts a child JVM with this JVM's java.home and class path to run CommonTest's main,
		// and sends its combined output to a file.
		Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CommonTest.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File("target/CommonTest.out")).start();
		// waitFor answers false if the process is still running after 120 seconds, so this fails
		// if main never ends.
		assertTrue("the JVM ends", main.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, main.exitValue());

		// Sixteen persons are two per couple for eight couples, and each other table holds one row
		// per couple.
		assertEquals(16, count("TestPerson"));
		assertEquals(8, count("SSGG"));
		assertEquals(8, count("PPMM"));
		assertEquals(8, count("PersonMapping"));
		for (String table : new String[] { "SSGG", "PPMM" }) {
			for (List<Object> row : m_sql.queryMultiColInMultiRecord("select ID, Content from " + table)) {
				// Cache keys are the table name, a space, then the row id; the cached object's
				// content must equal the row's Content.
				Object cached = m_memcache.get(table + " " + row.get(0));
				String content = cached instanceof SSGG ? ((SSGG) cached).getContent()
						: ((PPMM) cached).getContent();
				assertEquals(row.get(1), content);
			}
		}
		for (Object id : m_sql.querySingleColInMultiRecords("select ID from TestPerson")) {
			assertTrue(m_memcache.get("TestPerson " + id) != null);
		}
		for (Object id : m_sql.querySingleColInMultiRecords("select ID from PersonMapping")) {
			assertTrue(m_memcache.get("PersonMapping " + id) != null);
		}
	}

	@Test
	public void testTrans2StoresALostSideAsMinusOne() {
		CommonTest test = new CommonTest();
		test.removeAll();
		test.testTrans2();
		assertEquals(10, count("PersonMapping"));
		// There are ten mappings but nine rows on each side: one mapping stores -1 for its lost MM
		// and one for its lost GG.
		assertEquals(1, count("PersonMapping", "MMID = -1"));
		assertEquals(1, count("PersonMapping", "GGID = -1"));
		assertEquals(9, count("SSGG"));
		assertEquals(9, count("PPMM"));
		assertEquals(18, count("TestPerson"));
	}

	@Test
	public void removeAllEmptiesTheFourTables() {
		CommonTest test = new CommonTest();
		// A couple is added first so that removeAll has rows to delete.
		test.getTestService().addCouple("ann", "c");
		test.removeAll();
		for (String table : TABLES) {
			assertEquals(table, 0, count(table));
		}
	}

	/**
	 * A bean of another class with an asynchronous method of the same name as TestService's.
	 */
	public static class Other {
		/**
		 * The method shares its name with TestService's secondTest, to show that the engine keeps
		 * a separate queue per class.
		 */
		@Asynchronous
		public boolean secondTest() {
			System.out.println("in the other second test body");
			return true;
		}
	}

	@Test
	public void testServiceRunsInATransactionAndOnTheQueues() throws Exception {
		TestService service = TestBeans.get("testService");
		assertTrue(service.firstTest("a", 1));
		// After firstTest returns, auto-commit is expected to be back on.
		assertTrue(TestBeans.<IDBTransactionManager> get("dbTransactionManager").getAutoCommit());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for an auto-flushing stream so that prints from the queue threads
		// can be read back.
		System.setOut(new PrintStream(printed, true));
		AsynchronousMethodEngine engine = TestBeans.get("asynchronousMethodEngine");
		AspectJProxyFactory factory = new AspectJProxyFactory(new Other());
		// Other implements no interface, so the proxy must subclass the class itself.
		factory.setProxyTargetClass(true);
		factory.addAspect(engine);
		Other other = factory.getProxy();
		try {
			assertTrue(service.secondTest());
			assertTrue(service.thirdTest());
			assertTrue(other.secondTest());
			// The bodies run on queue threads after the calls return, so this polls up to 50 times
			// at 100 ms (5 seconds) for all three messages.
			for (int i = 0; i < 50 && !(printed.toString().contains("in second test body")
					&& printed.toString().contains("in third test body")
					&& printed.toString().contains("in the other second test body")); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Restoring System.out in finally keeps later output visible even if an assertion
			// above throws.
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("in second test body"));
		assertTrue(printed.toString().contains("in third test body"));
		assertTrue(printed.toString().contains("in the other second test body"));
		// Queues are looked up by implementation class name, a dot, then the method name; the test
		// expects 10 and 5 threads.
		assertEquals(10, engine.getQueues().get(TestServiceImpl.class.getName() + ".secondTest").getThreadNumber());
		assertEquals(5, engine.getQueues().get(TestServiceImpl.class.getName() + ".thirdTest").getThreadNumber());
	}

	/**
	 * Methods of a bean that the transaction aspect wraps: each adds a person, then fails.
	 */
	public static class Work {
		private TestPersonDao m_persons = TestBeans.get("testPersonDao");

		/**
		 * A person is written before every throw, so the count of zero checked later shows the
		 * rollback.
		 */
		private long fail(RuntimeException _exception) {
			m_persons.addPerson(new TestPerson());
			throw _exception;
		}

		/**
		 * ArithmeticException is in the listed names, so it is rethrown to the caller.
		 */
		@SpaceTransaction(throwException = "java.lang.IllegalStateException,java.lang.ArithmeticException")
		public long contained() {
			return fail(new ArithmeticException());
		}

		/**
		 * The entry is a regular expression that matches IllegalArgumentException, so that
		 * exception is rethrown as well.
		 */
		@SpaceTransaction(throwException = "java\\.lang\\.Illegal.*")
		public long matched() {
			return fail(new IllegalArgumentException());
		}

		/**
		 * UnsupportedOperationException is not listed, so the call is expected to answer false
		 * instead of throwing.
		 */
		@SpaceTransaction(throwException = "java.lang.IllegalStateException")
		public boolean other() {
			fail(new UnsupportedOperationException());
			return true;
		}
	}

	@Test
	public void theTransactionAspectRollsBackThenRethrowsOrAnswersTheFailedValue() {
		// The table is cleared first so that a count of zero reflects only the rollbacks.
		m_sql.excuteUpdate("delete from TestPerson");
		AspectJProxyFactory factory = new AspectJProxyFactory(new Work());
		factory.setProxyTargetClass(true);
		factory.addAspect(TestBeans.<TransanctionEngine> get("transanctionEngine"));
		Work work = factory.getProxy();
		try {
			work.contained();
			fail();
		} catch (ArithmeticException expected) {
		}
		try {
			work.matched();
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertFalse(work.other());
		assertEquals(0, count("TestPerson"));

		TransactionManagerImpl manager = new TransactionManagerImpl();
		manager.setDbTransactionManager(TestBeans.<IDBTransactionManager> get("dbTransactionManager"));
		// This memcache manager's rollback throws, to show what a second, hand-built engine does
		// when the cache step of a rollback fails.
		manager.setMemcacheTransanctionManager(memcacheDown());
		TransanctionEngine engine = new TransanctionEngine();
		engine.setAdvice(manager);
		factory = new AspectJProxyFactory(new Work());
		factory.setProxyTargetClass(true);
		factory.addAspect(engine);
		work = factory.getProxy();
		try {
			// The OverTimeException from the cache rollback reaches the caller in place of the
			// ArithmeticException.
			work.contained();
			fail();
		} catch (OverTimeException expected) {
		}
		// Even so, auto-commit is back on and the person row is gone, so the database rollback
		// still took place.
		assertTrue(TestBeans.<IDBTransactionManager> get("dbTransactionManager").getAutoCommit());
		m_sql.releaseConnection();
		assertEquals(0, count("TestPerson"));
	}

	/**
	 * A memcache transaction manager whose rollback fails, as when memcached cannot be reached.
	 */
	private MemcacheTransactionManagerImpl memcacheDown() {
		// Only rollback is overridden; everything else behaves as in the normal manager.
		return new MemcacheTransactionManagerImpl() {
			public void rollback() {
				throw new OverTimeException("memcached is down", null);
			}
		};
	}

	@Test
	public void theTransactionAdviceCommitsOrRollsBackBothStores() {
		SSGGServiceImpl target = new SSGGServiceImpl();
		target.setSsggDao(TestBeans.<SSGGDao> get("ssggDao"));
		target.setTestPersonDao(TestBeans.<TestPersonDao> get("testPersonDao"));
		TransactionAdvice advice = new TransactionAdvice();
		advice.setTransactionManager(TestBeans.<IDBTransactionManager> get("dbTransactionManager"));
		advice.setMemcacheTransanctionManager(TestBeans.<IMemcacheTransactionManager> get("memcacheTransactionManager"));
		ProxyFactory factory = new ProxyFactory(target);
		// The advice runs every SSGGService call inside one transaction that spans both the
		// database and memcache managers.
		factory.addAdvice(advice);
		SSGGService service = (SSGGService) factory.getProxy();
		m_sql.excuteUpdate("delete from SSGG");

		// A call that succeeds commits both stores: the SSGG row exists and is cached under "SSGG
		// " plus its id.
		long id = service.addSSGG("ann", "kept");
		m_sql.releaseConnection();
		assertEquals(1, count("SSGG", "ID = " + id));
		assertTrue(m_memcache.get("SSGG " + id) != null);

		// The person count before the failing calls is the baseline they must leave unchanged.
		int persons = count("TestPerson");
		try {
			// Content "content5" is expected to make the service throw TestRuntimeException1
			// through the proxy.
			service.addSSGG("bob", "content5");
			fail();
		} catch (TestRuntimeException1 expected) {
		}
		// new char[300] is all '\0' characters; replacing them gives 300 x's, for which the
		// service is expected to answer -1 rather than throw.
		char[] tooLong = new char[300];
		assertEquals(-1L, service.addSSGG("cid", new String(tooLong).replace('\0', 'x')));
		m_sql.releaseConnection();
		// Neither failed call leaves a person row behind.
		assertEquals(persons, count("TestPerson"));
		assertNull(m_memcache.get("TestPerson " + m_sql.allocateRecordId("TestPerson")));

		// Swaps in the manager whose cache rollback throws; the service's own exception is still
		// expected at the caller, with auto-commit restored and no person kept.
		advice.setMemcacheTransanctionManager(memcacheDown());
		try {
			service.addSSGG("dan", "content5");
			fail();
		} catch (TestRuntimeException1 expected) {
		}
		assertTrue(TestBeans.<IDBTransactionManager> get("dbTransactionManager").getAutoCommit());
		m_sql.releaseConnection();
		assertEquals(persons, count("TestPerson"));
	}
}
