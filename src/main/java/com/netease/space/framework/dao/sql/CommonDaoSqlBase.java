package com.netease.space.framework.dao.sql;

import com.netease.dbsupport.ISqlDAOSupport;

/**
 * Dao Class 的公用基础部分，通用SQL帮助语句
 * 
 */
public class CommonDaoSqlBase {

	private ISqlDAOSupport m_sqlSupport;

	public ISqlDAOSupport getSqlSupport() {
		return m_sqlSupport;
	}

	public void setSqlSupport(ISqlDAOSupport _sqlSupport) {
		m_sqlSupport = _sqlSupport;
	}

	/**
	 * 添加排序，如果排序列和排序方式不确定，可以不传入排序方式
	 * 
	 * @param _sb
	 * @param _orderColumn
	 * @param _isAsc
	 */
	protected void appendOrderSql(StringBuilder _sb, String _orderColumn, Boolean _isAsc) {

		if (_orderColumn != null) {
			_sb.append(" ORDER BY ");
			_sb.append(_orderColumn);
		}
		// The direction is appended even when no column is given, so pass it only together with
		// _orderColumn.
		if (_isAsc != null) {
			if (_isAsc) {
				_sb.append(" ASC");
			} else {
				_sb.append(" DESC");
			}
		}
	}

	/**
	 * 生成带数据范围要求的查询 ，拼接Limit , Offset
	 * 
	 * @param sb
	 * @param _limit
	 * @param _offset
	 */
	protected void appendLimitSql(StringBuilder sb, int _limit, int _offset) {
		// Non-positive values are omitted. A limit of 20 with an offset of 40 gives " LIMIT 20
		// OFFSET 40".
		if (_limit > 0) {
			sb.append(" LIMIT ");
			sb.append(_limit);
		}
		if (_offset > 0) {
			sb.append(" OFFSET ");
			sb.append(_offset);
		}
	}

	/**
	 * 附加的SQL。如果不能自动处理，调用方必须明确clause之间的关系, 自动拼接 WHERE 关键字
	 * 
	 * @param sb
	 * @param _extraSql
	 * @param _hasWhere
	 */
	protected void appendExtraSql(StringBuilder sb, String _extraSql, Boolean _hasWhere) {
		if (_extraSql != null) {
			// _hasWhere is unboxed, so it must be non-null whenever _extraSql is given.
			if (_hasWhere) {
				sb.append(" AND ");
			} else {
				sb.append(" WHERE ");
			}
			sb.append(_extraSql);
		}
	}

}
