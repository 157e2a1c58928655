/*
 * JavaBean holding database mapping values injected through setters. Each getter returns the
 * stored string, or null when its setter was never called.
 */
package com.netease.space.framework.dao.config.impl;

import com.netease.space.framework.dao.config.IDBObjectConfig;

public class DBObjectConfig implements IDBObjectConfig {

	private String m_tableName;
	private String m_keyColumn;
	private String m_policyColumn;
	/**
	 * Key-field and policy-field names are not in IDBObjectConfig. ObjectConfig overrides their
	 * accessors with its own fields, so for ObjectConfig instances these two fields are neither
	 * read nor written.
	 */
	private String m_keyField;
	private String m_policyField;
	private String m_fields;
	private String m_joinTable;
	private String m_joinCondition;
	private String m_unionKeyColumn;

	public String getUnionKeyColumn() {
		return m_unionKeyColumn;
	}

	public void setUnionKeyColumn(String _unionKeyColumn) {
		m_unionKeyColumn = _unionKeyColumn;
	}

	@Override
	public String getFields() {
		return m_fields;
	}

	public void setFields(String _fields) {
		m_fields = _fields;
	}

	@Override
	public String getJoinTable() {
		return m_joinTable;
	}

	public void setJoinTable(String _joinTable) {
		m_joinTable = _joinTable;
	}

	@Override
	public String getJoinCondition() {
		return m_joinCondition;
	}

	public void setJoinCondition(String _joinCondition) {
		m_joinCondition = _joinCondition;
	}

	@Override
	public String getKeyColumn() {
		return m_keyColumn;
	}

	public void setKeyColumn(String _keyColumn) {
		m_keyColumn = _keyColumn;
	}

	@Override
	public String getPolicyColumn() {
		return m_policyColumn;
	}

	public void setPolicyColumn(String _policyColumn) {
		m_policyColumn = _policyColumn;
	}

	@Override
	public String getTableName() {
		return m_tableName;
	}

	public void setTableName(String _tableName) {
		m_tableName = _tableName;
	}

	public String getKeyField() {
		return m_keyField;
	}

	public String getPolicyField() {
		return m_policyField;
	}

	public void setKeyField(String _keyField) {
		m_keyField = _keyField;
	}

	public void setPolicyField(String _policyField) {
		m_policyField = _policyField;
	}

}
