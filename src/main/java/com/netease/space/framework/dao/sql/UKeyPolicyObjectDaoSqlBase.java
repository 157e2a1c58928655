/*
 * Adds a policy restriction to the union-key lookups of PolicyObjectDaoSqlBase. The single-key
 * methods bind the key values as parameters and write the policy id into the text as a literal.
 * deleteByUKeys instead binds the policy id as its only parameter. The getUKeysByPolicyId methods
 * read the union-key columns of each row and wrap each row into a UnionKey.
 */
package com.netease.space.framework.dao.sql;

import com.netease.memcache.UnionKey;
import com.netease.space.framework.dao.IPolicyObjectDao;
import com.netease.space.framework.dao.IUKeyPolicyObjectDao;
import com.netease.space.framework.dao.sql.util.ConditionIdsGenerator;

import java.util.List;
import java.util.Map;

public abstract class UKeyPolicyObjectDaoSqlBase<DomainObject> extends
		PolicyObjectDaoSqlBase<DomainObject> implements
		IUKeyPolicyObjectDao<DomainObject>, IPolicyObjectDao<DomainObject> {

	
	public boolean deleteByUKey(UnionKey _uKey, long _policyId) {
		final StringBuilder sqlBuilder = new StringBuilder(getDelAllSql());
		sqlBuilder.append(" WHERE ");
		sqlBuilder.append(genUKeyCondition(_uKey));
		// The policy clause is appended as a literal, so the only bound parameters are the
		// union-key values.
		sqlBuilder.append(" AND " + getObjectConfig().getPolicyColumn() + " = " + _policyId);
		return getSqlSupport().updateRecord(sqlBuilder.toString(), _uKey.getValues());
	}

	public DomainObject getByUKey(UnionKey _uKey, long _policyId) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(getGetByIdSqlPrefix() + " ( ");
		sqlBuilder.append(genUKeyCondition(_uKey) + " ) ");
		sqlBuilder.append(" AND " + getObjectConfig().getPolicyColumn() + " = " + _policyId);
		return queryObject(sqlBuilder.toString(), _uKey.getValues());
	}

	public long getIdByUKey(UnionKey _uKey, long _policyId) {
		final StringBuilder sqlBuilder = new StringBuilder("select ");
		sqlBuilder.append(getObjectConfig().getKeyColumn() + " from ");
		sqlBuilder.append(getObjectConfig().getTableName() + " where ");
		sqlBuilder.append(genUKeyCondition(_uKey));
		sqlBuilder.append(" AND " + getObjectConfig().getPolicyColumn() + " = " + _policyId);
		// Returns the key column of the row that matches both the union key and the policy,
		// through queryId.
		return queryId(sqlBuilder.toString(), _uKey.getValues());
	}

	public List<DomainObject> getAllByUKeys(UnionKey[] _uKeys, long _policyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(getGetByIdSqlPrefix() + " ( ");
		_sql.append(ConditionIdsGenerator.genCondition(_uKeys, getObjectConfig()
				.getUnionKeyColumn().split(","), 30) + " ) ");
		// The policy clause follows the parenthesized key condition, so it applies to all the keys
		// at once.
		_sql.append(" AND " + getObjectConfig().getPolicyColumn() + " = " + _policyId);
		return queryObjects(_sql.toString());
	}

	public Map<UnionKey, DomainObject> getObjectMapByUKeys(UnionKey[] _uKeys, long _policyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(getGetByIdSqlPrefix() + " ( ");
		_sql.append(ConditionIdsGenerator.genCondition(_uKeys, getObjectConfig()
				.getUnionKeyColumn().split(","), 30) + " ) ");
		_sql.append(" AND " + getObjectConfig().getPolicyColumn() + " = " + _policyId);
		return queryMapByUnionKey(_sql.toString());
	}

	public UnionKey[] getUKeysByPolicyId(long _policyId) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append(getObjectConfig().getUnionKeyColumn());
		sqlBuilder.append(" FROM ");
		sqlBuilder.append(getObjectConfig().getTableName());
		sqlBuilder.append(" WHERE ");
		sqlBuilder.append(getObjectConfig().getPolicyColumn());
		sqlBuilder.append("=?");
		// Each inner list holds one row's union-key column values in SELECT order; each list is
		// turned into an array and wrapped in a UnionKey, and no rows give an empty array.
		List<List<Object>> result = getSqlSupport().queryMultiColInMultiRecord(
				sqlBuilder.toString(), _policyId);
		UnionKey[] ukeys = new UnionKey[result.size()];
		for (int i = 0; i < result.size(); i++) {
			ukeys[i] = new UnionKey(result.get(i).toArray());
		}
		return ukeys;
	}

	public UnionKey[] getUKeysByPolicyId(long _policyId, int _limit,
			int _offset, String _orderField, boolean _orderAsc) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		sqlBuilder.append(getObjectConfig().getUnionKeyColumn());
		sqlBuilder.append(" FROM ");
		sqlBuilder.append(getObjectConfig().getTableName());
		sqlBuilder.append(" WHERE ");
		sqlBuilder.append(getObjectConfig().getPolicyColumn());
		// The trailing space separates the placeholder from whatever appendOrderSql adds.
		sqlBuilder.append("=? ");
		appendOrderSql(sqlBuilder, _orderField, _orderAsc);
		appendLimitSql(sqlBuilder, _limit, _offset);
		List<List<Object>> result = getSqlSupport().queryMultiColInMultiRecord(
				sqlBuilder.toString(), _policyId);
		UnionKey[] ukeys = new UnionKey[result.size()];
		for (int i = 0; i < result.size(); i++) {
			ukeys[i] = new UnionKey(result.get(i).toArray());
		}
		return ukeys;
	}

	public int deleteByUKeys(UnionKey[] _uKeys, long _policyId) {
		final StringBuilder sqlBuilder = new StringBuilder();
		// The parentheses around the key condition make the later AND on the policy apply to the
		// whole condition.
		sqlBuilder.append(getDelAllSql() + " WHERE ( ");
		sqlBuilder.append(ConditionIdsGenerator.genCondition(_uKeys, getObjectConfig().getUnionKeyColumn().split(","), 30) 
				+ " ) ");
		sqlBuilder.append(" AND " + getObjectConfig().getPolicyColumn() + " = ?");
		// Binds the policy id as the single parameter and returns the row count from
		// updateRecords.
		return getSqlSupport().updateRecords(sqlBuilder.toString(), _policyId);
	}

}
