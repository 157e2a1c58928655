/*
 * Builds and runs SQL for domain objects keyed by a long id: deletes, fetches of one or many rows,
 * an id-to-object map, and in-place counter or value updates. Each method builds its statement
 * from the table name, key column and SQL prefixes from the object config and base class. Values
 * are bound as positional parameters, and the text goes to the shared SQL support or to the query
 * helpers. The array-taking fetch and delete methods first reject invalid id arrays and return a
 * fixed result without running any SQL.
 */
package com.netease.space.framework.dao.sql;

import com.netease.space.framework.dao.IDomainObjectDao;
import com.netease.space.framework.dao.sql.util.ConditionIdsGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class DomainObjectDaoSqlBase<DomainObject> extends AbstractDaoSqlBase<DomainObject>
implements IDomainObjectDao<DomainObject> {

	/**
	 * 删除一个记录
	 * 
	 * @param _id
	 * @return
	 */
	@Override
	public boolean deleteById(long _id) {
		// Adds a key-column filter to the base delete statement, so only the row whose key equals
		// _id is targeted; the id is the only bound parameter.
		StringBuilder sql = new StringBuilder(getDelAllSql());
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=?");
		return getSqlSupport().updateRecord(sql.toString(), _id);
	}

	@Override
	public int deleteByIds(Long[] _ids) {
		// Invalid id arrays return -1, which callers can tell apart from a real affected-row count
		// of zero or more.
		if (invalidIds(_ids))
			return -1;
		StringBuilder sql = new StringBuilder(getDelAllSql());
		sql.append(" WHERE ");
		sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig()
				.getKeyColumn(), 30));
		// No parameters are bound here; the key condition from ConditionIdsGenerator is passed as
		// part of the SQL text.
		return getSqlSupport().updateRecords(sql.toString());
	}

	@Override
	public List<DomainObject> getAllByIds(Long[] _ids) {
		// The empty list from Collections is immutable, so callers must not add to it.
		if (invalidIds(_ids))
			return Collections.emptyList();
		// The generated id condition is wrapped in parentheses after the select prefix, and no
		// parameters are bound.
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig()
				.getKeyColumn(), 30)
				+ " ) ");
		return queryObjects(sql.toString());
	}
	
	@Override
	public DomainObject getById(long _id) {
		StringBuilder sql = new StringBuilder();
		sql.append(getGetByIdSqlPrefix() + " ( ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=? )");
		return queryObject(sql.toString(), _id);
	}

	@Override
	public Map<Long, DomainObject> getIdObjectMapByIds(Long[] _ids) {
		// Uses the same id condition as getAllByIds, but queryMap collects the rows into a map;
		// invalid ids yield an immutable empty map.
		if (invalidIds(_ids))
			return Collections.emptyMap();
		
		StringBuilder sql = new StringBuilder();
		sql.append(getGetByIdSqlPrefix() + " ( ");
		sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig()
				.getKeyColumn(), 30)
				+ " ) ");
		return queryMap(sql.toString());
	}

	@Override
	public boolean updateColumnCount(long _id, String _columnName, boolean _isInc) {
		// Shorthand for a step of one.
		return updateColumnCount(_id, _columnName, 1, _isInc);
	}
	
	@Override
	public boolean updateColumnCount(long _id, String _columnName, int _count, boolean _isInc) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" SET ");
		sql.append(_columnName);
		sql.append("=");
		sql.append(_columnName);
		// The sign is written into the SQL text while the amount stays a bound parameter: with
		// _count 3 and _isInc false the clause becomes col=col-? and the column drops by 3.
		if (_isInc) {
			sql.append("+");
		}
		else {
			sql.append("-");
		}
		sql.append("? WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=?");
		return getSqlSupport().updateRecord(sql.toString(), _count, _id);
	}
	
	@Override
	public boolean updateColumnCount(long _id, String[] _columnNames, boolean _isInc) {
		// Every column gets a step of 1 from a filled boxed array, and then the per-column
		// overload does the work.
		Integer[] counts = new Integer[_columnNames.length];
		Arrays.fill(counts, 1);
		return updateColumnCount(_id, _columnNames, counts, _isInc);
	}
	
	@Override
	public boolean updateColumnCount(long _id, String[] _columnNames, Integer[] _counts, boolean _isInc) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" SET ");
		// Writes every column but the last with a trailing comma, then the last one without.
		// _columnNames must hold at least one entry, and _counts must be at least as long, or an
		// ArrayIndexOutOfBoundsException is thrown. For columns {a,b}, counts {2,3} and _isInc
		// true the SQL is UPDATE t SET a=a+ ?,b=b+ ? WHERE key=? with paras [2,3,_id].
		int i=0;
		int length = _columnNames.length;
		Object[] paras = new Object[length+1];
		while(i< length-1) {
			paras[i] = _counts[i];
			sql.append(_columnNames[i]);
			sql.append("=");
			sql.append(_columnNames[i++]);
			if (_isInc) {
				sql.append("+ ?,");
			}
			else {
				sql.append("- ?,");
			}
		}
		paras[i] = _counts[i];
		sql.append(_columnNames[i]);
		sql.append("=");
		sql.append(_columnNames[i++]);
		if (_isInc) {
			sql.append("+ ?");
		}
		else {
			sql.append("- ?");
		}
		// After the last column i equals the column count, so the id takes the final slot,
		// matching the WHERE placeholder.
		paras[i] = _id;
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=?");
		return getSqlSupport().updateRecord(sql.toString(), paras);
	}
	
	@Override
	public boolean updateColumnValue(long _id, String _columnName, Object _value) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" SET ");
		sql.append(_columnName);
		sql.append("=?");
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=?");
		return getSqlSupport().updateRecord(sql.toString(), _value, _id);
	}
	
	@Override
	public boolean updateColumnValues(long _id, String[] _columnNames, Object[] _values) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" SET ");
		// Commas go only between assignments, giving col1=?,col2=? with no trailing separator.
		for (int i=0; i<_columnNames.length; i++) {
			sql.append(_columnNames[i]);
			sql.append("=?");
			if (i != _columnNames.length - 1) {
				sql.append(",");
			}
		}
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=? ");
		// Parameter order follows the placeholders: values in column order, then the id; _values
		// must be at least as long as _columnNames.
		List<Object> params = new ArrayList<Object>();
		for (int i=0; i<_columnNames.length; i++) {
			params.add(_values[i]);
		}
		params.add(_id);
		return getSqlSupport().updateRecord(sql.toString(), params);
	}
	
}
