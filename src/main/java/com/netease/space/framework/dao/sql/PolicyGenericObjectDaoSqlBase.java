/*
 * Policy-scoped data access: every statement filters on the configured policy column, and those
 * that take ids also filter on the key column, so a record is reached only through its id paired
 * with its policy value. Statements are built from the config's table, key and policy column names
 * and the SQL prefixes. They then run through the SQL support or the queryObject(s), queryIds and
 * queryMap helpers. deleteByIds and both getAllByIds overloads throw a RuntimeException when no
 * policy column is configured, and the paging variants add ordering before the limit clause.
 */
package com.netease.space.framework.dao.sql;

import com.netease.space.framework.dao.IPolicyGenericObjectDao;
import com.netease.space.framework.dao.sql.util.ConditionIdsGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PolicyGenericObjectDaoSqlBase<DomainObject, IDType, PolicyType> 
	extends AbstractGenericDaoSqlBase<DomainObject,IDType>
	implements IPolicyGenericObjectDao<DomainObject,IDType,PolicyType> 

{

	@Override
	public boolean deleteById(IDType _id, PolicyType _policyId) {
		// An invalid id returns false without running any SQL; the id and the policy value are
		// bound, in that order, to the two placeholders.
		if(invalidId(_id))return false;
		
		StringBuilder sql = new StringBuilder(getDelAllSql());
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=? AND ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		return getSqlSupport().updateRecord(sql.toString(), _id, _policyId);
	}

	@Override
	public int deleteByIds(IDType[] _ids, PolicyType _policyId) {
		// Invalid id arrays return 0 here, the same as when no rows are deleted.
		if (invalidIds(_ids))
			return 0;
		StringBuilder sql = new StringBuilder(getDelAllSql());
		sql.append(" WHERE ");
		// The policy placeholder comes first, so the single bound parameter lines up with it; the
		// generated id condition is passed without parameters.
		if (getObjectConfig().getPolicyColumn()!=null) {
			sql.append(getObjectConfig().getPolicyColumn());
			sql.append("= ? ");
			sql.append(" AND ");
			sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig()
					.getKeyColumn(), 30));
			return getSqlSupport().updateRecords(sql.toString(), _policyId);
		}
		else {
			throw new RuntimeException("请为" + getObjectConfig().getTableName() + "配置PolicyIdColumn");
		}
	}

	@Override
	public long deleteByPolicyId(PolicyType _policyId) {
		// Removes every row that carries the policy value, whatever its id, and returns the count
		// from updateRecords.
		StringBuilder sql = new StringBuilder(getDelAllSql());
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		return getSqlSupport().updateRecords(sql.toString(), _policyId);
	}

	@Override
	public List<DomainObject> getAllByIds(IDType[] _ids, PolicyType _policyId) {
		if (invalidIds(_ids))
			return new ArrayList<DomainObject>();
		// Invalid ids give a new mutable empty list. Inside the parentheses the policy filter
		// comes before the generated id condition, and only the policy value is bound.
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		if (getObjectConfig().getPolicyColumn()!=null) {
			sql.append(getObjectConfig().getPolicyColumn());
			sql.append("=? AND ");
			sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig()
					.getKeyColumn(), 30)
					+ " ) ");
			return queryObjects(sql.toString(), _policyId);
		}
		else {
			throw new RuntimeException("请为" + getObjectConfig().getTableName() + "配置PolicyIdColumn");
		}
	}

	@Override
	public List<DomainObject> getAllByIds(IDType[] _ids, PolicyType[] _policyIds) {
		if (invalidIds(_ids))
			return new ArrayList<DomainObject>();
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		// Checked before the condition is built, because both column names go to the generator;
		// the combined condition binds no parameters.
		if (getObjectConfig().getPolicyColumn()==null) {
			throw new RuntimeException("请为" + getObjectConfig().getTableName() + "配置PolicyIdColumn");
		}
			
		sql.append(ConditionIdsGenerator.genCondition(_ids, _policyIds, 
				getObjectConfig().getKeyColumn(), getObjectConfig().getPolicyColumn(), 
				30)
				+ " ) ");
		return queryObjects(sql.toString());
	}

	@Override
	public List<DomainObject> getAllByPolicyId(PolicyType _policyId) {
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=? )");
		return queryObjects(sql.toString(), _policyId);
	}

	@Override
	public List<DomainObject> getAllByPolicyId(PolicyType _policyId,
			int _limit, int _offset) {
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=? )");
		// Limit and offset are added after the closing parenthesis of the filter.
		appendLimitSql(sql, _limit, _offset);
		return queryObjects(sql.toString(), _policyId);
	}

	@Override
	public List<DomainObject> getAllByPolicyId(PolicyType _policyId,
			int _limit, int _offset, String _orderField, boolean _orderAsc) {
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=? )");
		
		// Ordering is added before paging because SQL requires ORDER BY to come before a limit
		// clause.
		appendOrderSql(sql, _orderField, _orderAsc);
		appendLimitSql(sql, _limit, _offset);
		
		return queryObjects(sql.toString(), _policyId);
	}


	@Override
	public IDType[] getAllIdsByPolicyId(PolicyType _policyId) {
		// Selects only the key column, so each row carries just the id that the id query reads
		// from column 1.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append(" FROM ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		return queryIds(sql.toString(), _policyId);
	}

	@Override
	public IDType[] getAllIdsByPolicyId(PolicyType _policyId, int _limit,
			int _offset) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append(" FROM ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		appendLimitSql(sql, _limit, _offset);

		return queryIds(sql.toString(), _policyId);
	}

	@Override
	public IDType[] getAllIdsByPolicyId(PolicyType _policyId, int _limit,
			int _offset, String _orderField, boolean _orderAsc) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append(" FROM ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		// Uses the same order-then-limit sequence as the object listing.
		appendOrderSql(sql, _orderField, _orderAsc);
		appendLimitSql(sql, _limit, _offset);

		return queryIds(sql.toString(), _policyId);
	}

	@Override
	public DomainObject getById(IDType _id, PolicyType _policyId) {
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=? AND ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=? )");
		// The id and the policy value bind in placeholder order, so a row with the right id but a
		// different policy is not returned.
		return queryObject(sql.toString(), _id, _policyId);
	}

	@Override
	public long getCountByPolicyId(PolicyType _policyId) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(*) FROM ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		return getSqlSupport().queryCount(sql.toString(), _policyId);
	}

	@Override
	public Map<IDType, DomainObject> getObjectMapByIds(IDType[] _ids, PolicyType _policyId) {
		if (invalidIds(_ids))
			return new HashMap<IDType, DomainObject>();
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix()+" ( ");
		// Here the id condition comes first and the policy placeholder last inside the
		// parentheses; only the policy value is bound.
		sql.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig().getKeyColumn(), 
				30));
		sql.append(" AND " + getObjectConfig().getPolicyColumn() + " = ? )");
		return queryMap(sql.toString(), _policyId);
	}

	@Override
	public Map<IDType, DomainObject> getObjectMapByIds(IDType[] _ids, PolicyType[] _policyIds) {
		if (invalidIds(_ids))
			return new HashMap<IDType, DomainObject>();
		StringBuilder sql = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		// Both arrays go into the generated condition and nothing is bound; queryMap returns the
		// results keyed by id.
		sql.append(ConditionIdsGenerator.genCondition(_ids, _policyIds, 
				getObjectConfig().getKeyColumn(), getObjectConfig().getPolicyColumn(),
				30)
				+ " ) ");
		return queryMap(sql.toString());
	}
	
	// ----------------------> 更新字段 <--------------------------//
	
	/**
	 * update column count
	 * 
	 * @param _id
	 * @param _columnName
	 * @param _isInc
	 * @return
	 */
	protected boolean updateColumnCount(IDType _id,PolicyType _policyId, String _columnName, boolean _isInc) {
		// Shorthand for a step of one.
		return updateColumnCount(_id, _policyId,_columnName, 1, _isInc);
	}
	
	/**
	 * update column count
	 * 
	 * @param _id
	 * @param _policyId
	 * @param _columnName
	 * @param _count
	 * @param _isInc
	 * @return
	 */
	protected boolean updateColumnCount(IDType _id, PolicyType _policyId, String _columnName, int _count, boolean _isInc) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" SET ");
		sql.append(_columnName);
		sql.append("=");
		sql.append(_columnName);
		// The sign is written into the SQL text and the amount is a parameter. Parameters bind as
		// count, id, policy: _count 2 with _isInc true gives col=col+? with [2, _id, _policyId].
		if (_isInc) {
			sql.append("+");
		}
		else {
			sql.append("-");
		}
		sql.append("? WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=? AND ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		return getSqlSupport().updateRecord(sql.toString(), _count, _id, _policyId);
	}

	/**
	 * update column count
	 * 
	 * @param _id
	 * @param _columnName
	 * @param _isInc
	 * @return
	 */
	protected boolean updateColumnCount(IDType _id,PolicyType _policyId, String[] _columnNames, boolean _isInc) {
		// Fills a step of 1 for every column before delegating.
		Integer[] counts = new Integer[_columnNames.length];
		Arrays.fill(counts, 1);
		return updateColumnCount(_id, _policyId,_columnNames, counts, _isInc);
	}
	
	/**
	 * @param _id
	 * @param _policyId
	 * @param _columnNames
	 * @param _counts
	 * @param _isInc
	 * @return
	 */
	protected boolean updateColumnCount(IDType _id,PolicyType _policyId, String[] _columnNames, Integer[] _counts, boolean _isInc) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" SET ");
		int i=0;
		int length = _columnNames.length;
		// Two extra slots hold the id and the policy value after the counts. For columns {a,b},
		// counts {2,3} and a decrement, the SQL is SET a=a- ?,b=b- ? WHERE key=? AND policy=? with
		// paras [2,3,_id,_policyId]. At least one column is required, because the last column is
		// written outside the loop.
		Object[] paras = new Object[length+2];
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
		// Here i equals the column count, so the id and the policy value fill the final two slots
		// in placeholder order.
		paras[i++] = _id;
		paras[i++] = _policyId;
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=? AND ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		return getSqlSupport().updateRecord(sql.toString(), paras);
	}
	
	protected boolean updateColumnValue(IDType _id, PolicyType _policyId, String _columnName, Object _value) {
		// Wraps the single column and value in one-element arrays, so the multi-column path writes
		// col=? with no comma.
		return updateColumnValues(_id, _policyId, new String[]{_columnName}, new Object[]{_value});
	}

	protected boolean updateColumnValues(IDType _id, PolicyType _policyId, String[] _columnNames, Object[] _values) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(getObjectConfig().getTableName());
		sql.append(" SET ");
		for (int i=0; i<_columnNames.length; i++) {
			sql.append(_columnNames[i]);
			sql.append("=?");
			if (i != _columnNames.length - 1) {
				sql.append(",");
			}
		}
		sql.append(" WHERE ");
		sql.append(getObjectConfig().getKeyColumn());
		sql.append("=? AND ");
		sql.append(getObjectConfig().getPolicyColumn());
		sql.append("=?");
		// Values follow column order, then the id, then the policy value, matching the SET list
		// and the two WHERE placeholders.
		List<Object> params = new ArrayList<Object>();
		for (int i=0; i<_columnNames.length; i++) {
			params.add(_values[i]);
		}
		params.add(_id);
		params.add(_policyId);
		return getSqlSupport().updateRecord(sql.toString(), params);
	}
}
