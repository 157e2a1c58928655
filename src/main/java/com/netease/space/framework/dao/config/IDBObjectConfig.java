/*
 * Database mapping settings for a domain object: table, key, policy and union-key columns, fields,
 * join table and condition.
 */
package com.netease.space.framework.dao.config;

public interface IDBObjectConfig {
	public String getTableName();

	public String getKeyColumn();

	public String getPolicyColumn();

	public String getFields();

	public String getJoinTable();

	public String getJoinCondition();

	public String getUnionKeyColumn();
}
