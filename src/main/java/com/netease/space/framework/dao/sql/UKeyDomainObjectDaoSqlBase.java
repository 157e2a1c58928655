/*
 * Adds lookups by UnionKey to DomainObjectDaoSqlBase. The single-key methods build their condition
 * with genUKeyCondition and bind _uKey.getValues() as parameters. The batch methods split the
 * configured union-key columns on commas, let genCondition build the condition for every key, and
 * bind no parameters.
 */
package com.netease.space.framework.dao.sql;

import com.netease.memcache.UnionKey;
import com.netease.space.framework.dao.IDomainObjectDao;
import com.netease.space.framework.dao.IUKeyDomainObjectDao;
import com.netease.space.framework.dao.sql.util.ConditionIdsGenerator;

import java.util.List;
import java.util.Map;

public abstract class UKeyDomainObjectDaoSqlBase<DomainObject> extends DomainObjectDaoSqlBase<DomainObject>
	implements IUKeyDomainObjectDao<DomainObject>, IDomainObjectDao<DomainObject> {


	public boolean deleteByUKey(UnionKey _uKey) {
		final StringBuilder sqlBuilder = new StringBuilder(getDelAllSql());
		sqlBuilder.append(" WHERE ");
		sqlBuilder.append(genUKeyCondition(_uKey));
		return getSqlSupport().updateRecord(sqlBuilder.toString(), _uKey.getValues());
	}

	public DomainObject getByUKey(UnionKey _uKey) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(getGetByIdSqlPrefix() + " ( ");
		sqlBuilder.append(genUKeyCondition(_uKey) + " ) ");
		return queryObject(sqlBuilder.toString(), _uKey.getValues());
	}

	/**
	 * Selects only the key column, and queryId returns it as a long.
	 */
	public long getIdByUKey(UnionKey _uKey) {
		final StringBuilder sqlBuilder = new StringBuilder("select ");
		sqlBuilder.append(getObjectConfig().getKeyColumn() + " from ");
		sqlBuilder.append(getObjectConfig().getTableName() + " where ");
		sqlBuilder.append(genUKeyCondition(_uKey));
		return queryId(sqlBuilder.toString(), _uKey.getValues());
	}

	public List<DomainObject> getAllByUKeys(UnionKey[] _uKeys) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(getGetByIdSqlPrefix() + " ( ");
		// The configured union-key column string is comma-separated, and splitting it gives the
		// column-name array that genCondition expects.
		_sql.append(ConditionIdsGenerator.genCondition(_uKeys, getObjectConfig()
			.getUnionKeyColumn().split(","), 30) + " ) ");
		return queryObjects(_sql.toString());
	}

	
	public Map<UnionKey, DomainObject> getObjectMapByUKeys(UnionKey[] _uKeys) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(getGetByIdSqlPrefix() + " ( ");
		_sql.append(ConditionIdsGenerator.genCondition(_uKeys, getObjectConfig()
			.getUnionKeyColumn().split(","), 30) + " ) ");
		// Rows come back keyed by UnionKey through queryMapByUnionKey rather than by id.
		return queryMapByUnionKey(_sql.toString());
	}

}
