/*
 * Stand-in for the memcached client the code is written against, which is not served in this
 * form. A thin class that hands each call on to xmemcached, talking to the real memcached servers
 * of the "host:port host:port" list given to the constructor.
 *
 * The hash argument picked a server in the original cluster client; it is not used here, since
 * xmemcached picks the server by the key. Expiries are in milliseconds and are rounded up to the
 * seconds memcached takes (null: no expiry); memcached reads more than 30 days as a Unix time, so
 * such a duration is sent as now plus the duration. A counter is stored as a decimal string, so
 * that memcached's incr and decr work on it. A time-out becomes OverTimeException, and so does
 * xmemcached's MemcachedException, which it throws when no server can be reached, as the original
 * cluster client timed out then.
 */
package net.spy.memcached;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.exception.MemcachedException;
import net.rubyeye.xmemcached.utils.AddrUtil;

public class MemcachedClient {

	private net.rubyeye.xmemcached.MemcachedClient m_client;

	public MemcachedClient(String _servers) throws IOException {
		m_client = new XMemcachedClientBuilder(AddrUtil.getAddresses(_servers)).build();
		m_client.setSanitizeKeys(true);
	}

	public boolean add(String _key, Object _value, Long _expire, Integer _hash) {
		try {
			return m_client.add(_key, seconds(_expire), _value);
		} catch (Exception e) {
			throw failure(_key, e);
		}
	}

	public boolean set(String _key, Object _value, Long _expire, Integer _hash) {
		try {
			return m_client.set(_key, seconds(_expire), _value);
		} catch (Exception e) {
			throw failure(_key, e);
		}
	}

	public Object get(String _key, Integer _hash) {
		try {
			return m_client.get(_key);
		} catch (Exception e) {
			throw failure(_key, e);
		}
	}

	public Map<String, Object> getMulti(String[] _keys) {
		try {
			return m_client.get(Arrays.asList(_keys));
		} catch (Exception e) {
			throw failure(Arrays.toString(_keys), e);
		}
	}

	public Map<String, Object> getMulti(String[] _keys, Integer[] _hashs) {
		return getMulti(_keys);
	}

	public Map<String, Object> getMulti(String[] _keys, Integer _hash) {
		return getMulti(_keys);
	}

	/**
	 * False when the key was not there.
	 */
	public boolean delete(String _key, Integer _hash) {
		try {
			return m_client.delete(_key);
		} catch (Exception e) {
			throw failure(_key, e);
		}
	}

	/**
	 * memcached 1.4 and later refuse a delete with a time, so the key is deleted at once.
	 */
	public boolean delete(String _key, Integer _hash, Long _expire) {
		return delete(_key, _hash);
	}

	/**
	 * The fail worker's retry: succeeds once the key is gone, also when it was already absent.
	 */
	public boolean failDelete(String _key, Integer _hash) {
		return delete(_key, _hash) || get(_key, _hash) == null;
	}

	public boolean addCounter(String _key, long _counter, Long _expire, Integer _hash) {
		return add(_key, Long.toString(_counter), _expire, _hash);
	}

	public boolean storeCounter(String _key, long _counter, Long _expire, Integer _hash) {
		return set(_key, Long.toString(_counter), _expire, _hash);
	}

	/**
	 * -1 when the key is absent.
	 */
	public long getCounter(String _key, Integer _hash) {
		Object value = get(_key, _hash);
		return value == null ? -1 : Long.parseLong(value.toString().trim());
	}

	/**
	 * -1 when the key is absent; xmemcached would create it instead.
	 */
	public long incr(String _key, long _by, Integer _hash) {
		try {
			return get(_key, _hash) == null ? -1 : m_client.incr(_key, _by);
		} catch (Exception e) {
			throw failure(_key, e);
		}
	}

	public long decr(String _key, long _by, Integer _hash) {
		try {
			return get(_key, _hash) == null ? -1 : m_client.decr(_key, _by);
		} catch (Exception e) {
			throw failure(_key, e);
		}
	}

	private int seconds(Long _expire) {
		long seconds = _expire == null ? 0 : (_expire + 999) / 1000;
		return (int) (seconds > 30 * 24 * 3600 ? System.currentTimeMillis() / 1000 + seconds : seconds);
	}

	private RuntimeException failure(String _key, Exception _cause) {
		if (_cause instanceof RuntimeException) {
			return (RuntimeException) _cause;
		}
		if (_cause instanceof TimeoutException || _cause instanceof MemcachedException) {
			return new OverTimeException("memcached call timed out for " + _key, _cause);
		}
		return new RuntimeException("memcached call failed for " + _key, _cause);
	}
}
