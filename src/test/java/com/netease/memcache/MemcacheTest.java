/*
 * Exercises the memcache manager, the counter manager, the fail worker and memcache transactions
 * against the memcached server from the shared beans. Keys carry a nanoTime suffix, so tests and
 * runs sharing that server don't meet each other's entries. After each test the transaction is
 * committed and auto-commit is turned back on, so a test that turned it off doesn't carry its
 * transaction into the next. Two tests build their own managers and read the fail worker's queue
 * count by reflection.
 */
package com.netease.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.TestBeans;
import com.netease.memcache.manager.handlefail.FailEntry;
import com.netease.memcache.manager.handlefail.FailWorker;
import com.netease.memcache.manager.impl.CounterManagerImpl;
import com.netease.memcache.manager.impl.MemcacheManagerImpl;
import com.netease.memcache.transaction.impl.MemcacheTransactionManagerImpl;

import java.lang.reflect.Field;
import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.junit.After;
import org.junit.Test;

/**
 * The memcache managers, the fail worker and memcache transactions against memcached.
 */
public class MemcacheTest {

	private MemcachedClient m_client = TestBeans.get("cacheClient");

	private MemcacheManagerImpl m_manager = TestBeans.get("memcacheManager");

	private MemcacheTransactionManagerImpl m_transaction = TestBeans.get("memcacheTransactionManager");

	private String key(String _name) {
		return "MemcacheTest " + _name + " " + System.nanoTime();
	}

	@After
	public void endTransaction() {
		m_transaction.commit();
		m_transaction.setAutoCommit(true);
	}

	@Test
	public void addsSetsReadsAndRemovesEntries() {
		String a = key("a");
		String b = key("b");
		assertTrue(m_manager.add(a, "one"));
		// add refuses a key that already exists.
		assertFalse(m_manager.add(a, "two", 7));
		assertEquals("one", m_manager.get(a));
		// The lifetime is in milliseconds, as the forty-day test computes it.
		assertTrue(m_manager.set(a, "three", 7, 60000L));
		assertTrue(m_manager.set(b, "four", 8));
		assertEquals("three", m_manager.get(a, 7));

		String[] keys = { a, b, key("none") };
		Map<String, Object> all = m_manager.getMulti(keys);
		// Missing keys are left out of the map, so three keys give two entries.
		assertEquals(2, all.size());
		assertEquals("four", all.get(b));
		assertEquals(all, m_manager.getMulti(keys, new Integer[] { 7, 8, 9 }));
		assertEquals(all, m_manager.getMulti(keys, 7));

		assertTrue(m_manager.remove(a));
		assertTrue(m_manager.remove(b, 8));
		assertNull(m_manager.get(a));
		assertFalse(m_manager.remove(a));
	}

	@Test
	public void aFailedRemoveIsQueuedWhenTheFailWorkerIsOn() throws Exception {
		// A manager built here rather than the shared bean; the test expects its fail worker to be
		// on without being set.
		MemcacheManagerImpl manager = new MemcacheManagerImpl();
		manager.setMemcacheTransactionManager(m_transaction);
		manager.setCacheClient(m_client);
		assertFalse(manager.remove(key("absent")));
		assertEquals(1, failCount(manager));
	}

	private long failCount(MemcacheManagerImpl _manager) throws Exception {
		Field worker = MemcacheManagerImpl.class.getDeclaredField("failWorker");
		worker.setAccessible(true);
		return ((FailWorker) worker.get(_manager)).getFailCount();
	}

	@Test
	public void anUnreachableServerIsAMissAndItsFailedWritesAreQueued() throws Exception {
		MemcacheManagerImpl manager = new MemcacheManagerImpl();
		manager.setMemcacheTransactionManager(m_transaction);
		manager.setCacheClient(new MemcachedClient("127.0.0.1:1"));
		String key = key("unreachable");
		assertNull(manager.get(key));
		assertFalse(manager.set(key, "lost"));
		assertFalse(manager.remove(key));
		// The set and the remove each queue one entry; the get is only a miss and queues nothing.
		assertEquals(2, failCount(manager));
	}

	@Test
	public void keepsAValueSetForMoreThanThirtyDays() {
		String key = key("forty days");
		// Forty days in milliseconds is past memcached's thirty-day limit on relative expiry,
		// beyond which a number is taken as an absolute Unix time; the test expects the value to
		// stay readable.
		assertTrue(m_manager.set(key, "elder", null, 40L * 24 * 3600 * 1000));
		assertEquals("elder", m_manager.get(key));
	}

	@Test
	public void theFailWorkerDeletesAQueuedKey() throws Exception {
		String key = key("failed");
		m_manager.set(key, "stale");
		FailWorker worker = new FailWorker(10, m_client, "MemcacheTest");
		worker.start();
		FailEntry entry = new FailEntry();
		entry.setType(2);
		entry.setKey(key);
		assertTrue(worker.addFailEntry(entry));
		// Polls up to 50 times, 100 ms apart, giving the worker's background delete about five
		// seconds.
		for (int i = 0; i < 50 && m_manager.get(key) != null; i++) {
			Thread.sleep(100);
		}
		assertNull(m_manager.get(key));
	}

	@Test
	public void countsUpAndDown() {
		CounterManagerImpl counters = new CounterManagerImpl();
		counters.setUseFailWorker(false);
		counters.setCacheClient(m_client);
		String key = key("counter");
		assertEquals(-1, counters.getCounter(key));
		// A missing counter reads -1, and incr on it returns -1 too.
		assertEquals(-1, counters.incr(key, 1));
		assertTrue(counters.addCounter(key, 5));
		assertFalse(counters.addCounter(key, 6, 60000L, 3));
		// 5 plus 3, since the refused add left the value at 5; then 8 minus 2 gives 6.
		assertEquals(8, counters.incr(key, 3));
		assertEquals(6, counters.decr(key, 2, 3));
		assertEquals(6, counters.getCounter(key, 3));
		assertTrue(counters.setCounter(key, 100, 60000L));
		// setCounter overwrote the value with 100, so one decrement gives 99.
		assertEquals(99, counters.decr(key, 1));
		assertEquals(99, counters.getCounter(key));
	}

	@Test
	public void aRollbackDeletesWhatTheTransactionWrote() throws Exception {
		final String other = key("other thread");
		String added = key("added");
		String set = key("set");
		m_transaction.setAutoCommit(false);
		m_manager.add(added, "a");
		m_manager.set(set, "s");
		// Another thread's write is not part of this thread's transaction, so it is neither
		// recorded here nor undone by the rollback.
		Thread thread = new Thread() {
			public void run() {
				m_manager.add(other, "o");
			}
		};
		thread.start();
		thread.join();
		assertEquals("a", m_transaction.getCachedObject(added));
		m_manager.remove(set);
		// Removing a key inside the transaction drops it from the transaction's record.
		assertNull(m_transaction.getCachedObject(set));
		assertNull(m_transaction.getCachedObject(other));

		m_transaction.rollback();
		assertNull(m_manager.get(added));
		assertNull(m_transaction.getCachedObject(added));
		assertEquals("o", m_manager.get(other));
	}

	@Test
	public void aCommitKeepsWhatTheTransactionWrote() {
		String key = key("kept");
		m_transaction.setAutoCommit(false);
		m_manager.set(key, "k");
		assertEquals("k", m_transaction.getCachedObject(key));
		m_transaction.commit();
		// After the commit there is nothing left to undo, so this rollback keeps the value.
		m_transaction.rollback();
		assertEquals("k", m_manager.get(key));
		assertNull(m_transaction.getCachedObject(key));
	}
}
