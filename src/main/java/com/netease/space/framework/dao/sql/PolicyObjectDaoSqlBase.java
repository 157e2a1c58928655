/*
 * Builds and runs SQL for domain objects that belong to a policy, restricting rows by the key
 * column and the policy column taken from getObjectConfig(). Each statement goes to
 * getSqlSupport() or to the inherited query helpers (queryObject, queryObjects, queryIds,
 * queryMap). Batch methods build their id condition with ConditionIdsGenerator.genCondition,
 * always passing 30 as the last argument. They first check their arrays with invalidIds and return
 * -1 or an empty collection before any SQL is built. The protected update helpers bind their
 * values in the order of the SET placeholders, then the id, then the policy id.
 */
package com.netease.space.framework.dao.sql;

import com.netease.space.framework.dao.IPolicyObjectDao;
import com.netease.space.framework.dao.sql.util.ConditionIdsGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class PolicyObjectDaoSqlBase<DomainObject> extends AbstractDaoSqlBase<DomainObject> implements IPolicyObjectDao<DomainObject> {

	/**
	 * Deletes one row only when both the key and the policy id match, so the same id under another
	 * policy is left alone.
	 */
	public boolean deleteById(long _id, long _policyId) {
		StringBuilder _sql = new StringBuilder(getDelAllSql());
		_sql.append(" WHERE ");
		_sql.append(getObjectConfig().getKeyColumn());
		_sql.append("=? AND ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=?");
		return getSqlSupport().updateRecord(_sql.toString(), _id, _policyId);
	}

	public int deleteByIds(Long[] _ids, long _policyId) {
		// Returns -1 when invalidIds rejects the array; otherwise it returns the count from
		// updateRecords.
		int _ret = -1;
		if(invalidIds(_ids)){
			return _ret;
		}
		StringBuilder _sql = new StringBuilder(getDelAllSql());
		_sql.append(" WHERE ");
		if (getObjectConfig().getPolicyColumn() != null) {
			_sql.append(getObjectConfig().getPolicyColumn());
			_sql.append("=");
			// The policy id is written into the text as a literal, so updateRecords gets no bound
			// parameters here.
			_sql.append(_policyId);
			_sql.append(" AND ");		
			_sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig()
					.getKeyColumn(), 30));
			_ret = getSqlSupport().updateRecords(_sql.toString());
		} else {
			// Throws when no policy column is configured; the message asks for PolicyIdColumn to
			// be set for the named table.
			throw new RuntimeException("请为" + getObjectConfig().getTableName()
					+ "配置PolicyIdColumn");
		}
		return _ret;
	}

	/**
	 * Removes every row of the policy; unlike deleteByIds, it does not check first that a policy
	 * column is configured.
	 */
	public long deleteByPolicyId(long _policyId) {
		StringBuilder _sql = new StringBuilder(getDelAllSql());
		_sql.append(" WHERE ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=?");
		return getSqlSupport().updateRecords(_sql.toString(), _policyId);
	}

	public List<DomainObject> getAllByIds(Long[] _ids, long _policyId) {
		if (invalidIds(_ids)) {
			// Returns a new mutable list for rejected ids, whereas the paired-id overload returns
			// Collections.emptyList().
			return new ArrayList<DomainObject>();
		}
		// The prefix is followed by " ( " and closed by " ) " after the condition, so the whole
		// predicate sits inside one pair of parentheses.
		StringBuilder _sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		if (getObjectConfig().getPolicyColumn() != null) {
			_sql.append(getObjectConfig().getPolicyColumn());
			_sql.append("=");
			_sql.append(_policyId);
			_sql.append(" AND ");			
			_sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig()
				.getKeyColumn(), 30) + " ) ");
			return queryObjects(_sql.toString());
		} else {
			throw new RuntimeException("请为" + getObjectConfig().getTableName()
					+ "配置PolicyIdColumn");
		}

	}
	
	/**
	 * Passes both arrays and both column names to a single genCondition call; if either array is
	 * rejected, an immutable empty list comes back.
	 */
	public List<DomainObject> getAllByIds(Long[] _ids, Long[] _policyIds){
		if (invalidIds(_ids) || invalidIds(_policyIds)) {
			return Collections.emptyList();
		}
		StringBuilder _sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		if (getObjectConfig().getPolicyColumn() != null) {
			_sql.append(ConditionIdsGenerator.genCondition(_ids, _policyIds, getObjectConfig().getKeyColumn(),
					getObjectConfig().getPolicyColumn(), 30) + " ) ");
			return queryObjects(_sql.toString());
		} else {
			throw new RuntimeException("请为" + getObjectConfig().getTableName()
					+ "配置PolicyIdColumn");
		}

	}

	public List<DomainObject> getAllByPolicyId(long _policyId) {
		StringBuilder _sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=? )");
		return queryObjects(_sql.toString(), _policyId);
	}

	public List<DomainObject> getAllByPolicyId(long _policyId, int _limit,
			int _offset) {
		StringBuilder _sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=? )");
		// Paging text is appended after the closing parenthesis, so it applies to the whole
		// filtered result.
		appendLimitSql(_sql, _limit, _offset);
		return queryObjects(_sql.toString(), _policyId);
	}

	public List<DomainObject> getAllByPolicyId(long _policyId, int _limit,
			int _offset, String _orderField, boolean _orderAsc) {
		StringBuilder _sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=? )");
		// Ordering is appended before paging, so the ordering text comes before the limit text.
		appendOrderSql(_sql, _orderField, _orderAsc);
		appendLimitSql(_sql, _limit, _offset);
		return queryObjects(_sql.toString(), _policyId);
	}

	/**
	 * Selects only the key column, and queryIds turns the rows into a Long array.
	 */
	public Long[] getAllIdsByPolicyId(long _policyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT ");
		_sql.append(getObjectConfig().getKeyColumn());
		_sql.append(" FROM ");
		_sql.append(getObjectConfig().getTableName());
		_sql.append(" WHERE ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=?");
		return queryIds(_sql.toString(), _policyId);
	}

	public Long[] getAllIdsByPolicyId(long _policyId, int _limit, int _offset) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT ");
		_sql.append(getObjectConfig().getKeyColumn());
		_sql.append(" FROM ");
		_sql.append(getObjectConfig().getTableName());
		_sql.append(" WHERE ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=?");
		appendLimitSql(_sql, _limit, _offset);
		return queryIds(_sql.toString(), _policyId);

	}

	public Long[] getAllIdsByPolicyId(long _policyId, int _limit, int _offset,
			String _orderField, boolean _orderAsc) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT ");
		_sql.append(getObjectConfig().getKeyColumn());
		_sql.append(" FROM ");
		_sql.append(getObjectConfig().getTableName());
		_sql.append(" WHERE ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=?");
		appendOrderSql(_sql, _orderField, _orderAsc);
		appendLimitSql(_sql, _limit, _offset);
		return queryIds(_sql.toString(), _policyId);
	}

	public DomainObject getById(long _id, long _policyId) {
		StringBuilder _sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		_sql.append(getObjectConfig().getKeyColumn());
		_sql.append("=? AND ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=? )");
		// Binds the id first and then the policy id, matching the order of the two placeholders.
		return queryObject(_sql.toString(), _id, _policyId);
	}

	public int getCountByPolicyId(long _policyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT count(*) FROM ");
		_sql.append(getObjectConfig().getTableName());
		_sql.append(" WHERE ");
		_sql.append(getObjectConfig().getPolicyColumn());
		_sql.append("=?");
		// Counts the policy's rows with count(*) through queryCount, without loading any objects.
		return getSqlSupport().queryCount(_sql.toString(), _policyId);
	}

	public Map<Long, DomainObject> getIdObjectMapByIds(Long[] _ids,
			long _policyId) {
		if (invalidIds(_ids)) {
			return Collections.emptyMap();
		}
		StringBuilder _sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		// Here the id condition comes first and the policy literal is ANDed after it, still inside
		// the parentheses.
		_sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig().getKeyColumn(), 30));
		_sql.append(" AND " + getObjectConfig().getPolicyColumn() + " = " + _policyId + " ) ");
		return queryMap(_sql.toString());
	}

	/**
	 * 更新某列的数目
	 */
	protected boolean updateColumnCount(long _id, long _policyId,
			String _columnName, boolean _isInc) {
		// Delegates with a step of 1.
		return updateColumnCount(_id, _policyId, _columnName, 1, _isInc);
	}

	protected boolean updateColumnCount(long _id, long _policyId,
			String _columnName, int _count, boolean _isInc) {
		// Builds "UPDATE t SET c=c+? WHERE key=? AND policy=?" (or "-?"). For example, column
		// views, _count 3 and _isInc true bind (3, _id, _policyId), which raises views by 3 on
		// that one row.
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("UPDATE ");
		sqlBuilder.append(getObjectConfig().getTableName());
		sqlBuilder.append(" SET ");
		sqlBuilder.append(_columnName);
		sqlBuilder.append("=");
		sqlBuilder.append(_columnName);
		if (_isInc) {
			sqlBuilder.append("+");
		} else {
			sqlBuilder.append("-");
		}
		sqlBuilder.append("? WHERE ");
		sqlBuilder.append(getObjectConfig().getKeyColumn());
		sqlBuilder.append("=? AND ");
		sqlBuilder.append(getObjectConfig().getPolicyColumn());
		sqlBuilder.append("=?");
		return getSqlSupport().updateRecord(sqlBuilder.toString(), _count, _id, _policyId);
	}

	protected boolean updateColumnCount(long _id, long _policyId,
			String[] _columnNames, boolean _isInc) {
		Integer[] counts = new Integer[_columnNames.length];
		// Gives every column a step of 1, so the counts array matches the names array length.
		Arrays.fill(counts, 1);
		return updateColumnCount(_id, _policyId, _columnNames, counts, _isInc);
	}

	protected boolean updateColumnCount(long _id, long _policyId,
			String[] _columnNames, Integer[] _counts, boolean _isInc) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("UPDATE ");
		sqlBuilder.append(getObjectConfig().getTableName());
		sqlBuilder.append(" SET ");
		int i = 0;
		final int len = _columnNames.length;
		// One slot per column count, plus two for the id and the policy id.
		final Object[] paras = new Object[len + 2];

		// Writes every column except the last with a trailing comma; the last one is written after
		// the loop without a comma. An empty name array makes that final step index past the end
		// and throw.
		while (i < len - 1) {
			paras[i] = _counts[i];
			sqlBuilder.append(_columnNames[i]);
			sqlBuilder.append("=");
			// The index advances only on the second use, so both name references and paras[i]
			// refer to the same column.
			sqlBuilder.append(_columnNames[i++]);
			if (_isInc) {
				sqlBuilder.append("+ ?,");
			} else {
				sqlBuilder.append("- ?,");
			}
		}
		paras[i] = _counts[i];
		sqlBuilder.append(_columnNames[i]);
		sqlBuilder.append("=");
		sqlBuilder.append(_columnNames[i++]);
		if (_isInc) {
			sqlBuilder.append("+ ?");
		} else {
			sqlBuilder.append("- ?");
		}

		// After the last column, i equals len, so the id and the policy id fill slots len and
		// len+1. For columns a and b the result is "SET a=a+ ?,b=b+ ?" with params [c0, c1, id,
		// policyId].
		paras[i++] = _id;
		paras[i++] = _policyId;
		sqlBuilder.append(" WHERE ");
		sqlBuilder.append(getObjectConfig().getKeyColumn());
		sqlBuilder.append("=? AND ");
		sqlBuilder.append(getObjectConfig().getPolicyColumn());
		sqlBuilder.append("=?");
		return getSqlSupport().updateRecord(sqlBuilder.toString(), paras);
	}

	/**
	 * 更新某列的值
	 */
	protected boolean updateColumnValue(long _id, long _policyId,
			String _columnName, Object _value) {
		// Wraps the single column and value into one-element arrays and reuses the multi-column
		// path.
		return updateColumnValues(_id, _policyId, new String[] { _columnName }, new Object[] { _value });
	}

	/**
	 * 更新多列的值
	 */
	protected boolean updateColumnValues(long _id, long _policyId,
			String[] _columnNames, Object[] _values) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("UPDATE ");
		sqlBuilder.append(getObjectConfig().getTableName());
		sqlBuilder.append(" SET ");
		// Emits "c1=?,c2=?" with the comma skipped after the last column; _values must be at least
		// as long as _columnNames.
		for (int i = 0; i < _columnNames.length; i++) {
			sqlBuilder.append(_columnNames[i]);
			sqlBuilder.append("=?");
			if (i != _columnNames.length - 1) {
				sqlBuilder.append(",");
			}
		}
		sqlBuilder.append(" WHERE ");
		sqlBuilder.append(getObjectConfig().getKeyColumn());
		sqlBuilder.append("=? AND ");
		sqlBuilder.append(getObjectConfig().getPolicyColumn());
		sqlBuilder.append("=?");
		List<Object> params = new ArrayList<Object>();
		for (int i = 0; i < _columnNames.length; i++) {
			params.add(_values[i]);
		}
		// The id and the policy id are added after all column values, matching the WHERE
		// placeholders.
		params.add(_id);
		params.add(_policyId);
		return getSqlSupport().updateRecord(sqlBuilder.toString(), params);
	}
	
	/**
	 * Map form of the paired-id lookup, building the same genCondition as the list overload.
	 */
	public Map<Long, DomainObject> getIdObjectMapByIds(Long[] _ids, Long[] _policyIds){
		if (invalidIds(_ids) || invalidIds(_policyIds)) {
			return Collections.emptyMap();
		}
		StringBuilder _sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		_sql.append(ConditionIdsGenerator.genCondition(_ids, _policyIds, getObjectConfig().getKeyColumn(), 
				getObjectConfig().getPolicyColumn(), 30) + " ) ");
		return queryMap(_sql.toString());
	}
}
