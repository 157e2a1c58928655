package com.netease.memcache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Composite key compared value by value in order, so it can serve as a map key.
 */
public class UnionKey {

	private List<Object> m_values = new ArrayList<Object>();

	public List<Object> getValues() {
		return m_values;
	}

	public void setValues(List<Object> _values) {
		m_values = _values;
	}

	/**
	 * Arguments are kept in order, and equals and toString depend on that order.
	 */
	public UnionKey(Object... _uKeys) {
		for (Object ukey : _uKeys) {
			m_values.add(ukey);
		}
	}

	public int getLength() {
		return getValues() != null ? getValues().size() : 0;
	}

	@Override
	public String toString() {
		// Values are joined with single spaces. For example, (1L, "hello", 100) gives "1 hello
		// 100".
		StringBuilder sb = new StringBuilder();
		for (Object value : getValues()) {
			sb.append(value + " ");
		}
		return sb.toString().trim();
	}

	@Override
	public boolean equals(Object _obj) {
		if (_obj instanceof UnionKey) {
			UnionKey other = (UnionKey) _obj;
			// Keys of different length are never equal. Keys of the same length compare each
			// position with equals, and a null value equals only null.
			int l = getLength();
			if (getLength() == other.getLength()) {
				for (int i = 0; i < l; i++) {
					Object value = getValues().get(i);
					if (value == null ? other.getValues().get(i) != null : !value.equals(other.getValues().get(i))) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (this.getValues() != null) {
			// Value hashes are combined with XOR, so the same values in any order hash alike.
			// equals still tells those keys apart by order. A null value hashes as 0.
			int result = 0;
			for (int i = 0; i < getLength(); i++) {
				result ^= getValues().get(i) == null ? 0 : getValues().get(i).hashCode();
			}
			return result;
		}
		return super.hashCode();
	}

	public static void main(String[] args) {
		UnionKey key1 = new UnionKey(1L, "hello", 100);
		System.out.println(key1);
		UnionKey key2 = new UnionKey(1L, "hello", 100);
		UnionKey key3 = new UnionKey(1L, "helloo", 100);
		System.out.println(key1.equals(key2));
		Map<UnionKey, String> test = new HashMap<UnionKey, String>();
		test.put(key1, "aaa");
		System.out.println(test.get(key1));
		System.out.println(test.get(key2));
		System.out.println(test.get(key3));
	}
}
