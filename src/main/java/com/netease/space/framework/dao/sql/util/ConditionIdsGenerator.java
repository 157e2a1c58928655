package com.netease.space.framework.dao.sql.util;

import com.netease.memcache.UnionKey;

/**
 * Writes the condition that selects many rows at once, e.g. ((ID = 1) or (ID = 2)). The values are
 * written into the text: a number as its digits, any other value as a quoted SQL string with each
 * ' doubled. _itemLength only sizes the builder per item.
 */
public final class ConditionIdsGenerator {

	public static String genCondition(Object[] _ids, String _keyColumn, int _itemLength) {
		return genCondition(_ids, null, _keyColumn, null, _itemLength);
	}

	/**
	 * Pairs the two arrays by position: ((ID = 1 and UserID = 7) or (ID = 2 and UserID = 8)).
	 */
	public static String genCondition(Object[] _ids, Object[] _policyIds, String _keyColumn,
			String _policyColumn, int _itemLength) {
		UnionKey[] keys = new UnionKey[_ids.length];
		for (int i = 0; i < _ids.length; i++) {
			keys[i] = _policyColumn == null ? new UnionKey(_ids[i]) : new UnionKey(_ids[i], _policyIds[i]);
		}
		String[] columns = _policyColumn == null ? new String[] { _keyColumn } : new String[] { _keyColumn, _policyColumn };
		return genCondition(keys, columns, _itemLength);
	}

	/**
	 * Pairs column i with value i of each key: ((uid = 1 and name = 'a') or ...).
	 */
	public static String genCondition(UnionKey[] _uKeys, String[] _columns, int _itemLength) {
		StringBuilder sb = new StringBuilder(_uKeys.length * _itemLength + 2);
		sb.append("(");
		for (int i = 0; i < _uKeys.length; i++) {
			sb.append(i == 0 ? "(" : " or (");
			for (int j = 0; j < _columns.length; j++) {
				if (j > 0) {
					sb.append(" and ");
				}
				appendValue(sb, _columns[j], _uKeys[i].getValues().get(j));
			}
			sb.append(")");
		}
		return sb.append(")").toString();
	}

	private static void appendValue(StringBuilder _sb, String _column, Object _value) {
		_sb.append(_column).append(" = ");
		if (_value instanceof Number) {
			_sb.append(_value);
		} else {
			_sb.append("'").append(String.valueOf(_value).replace("'", "''")).append("'");
		}
	}
}
