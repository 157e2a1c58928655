/*
 * Runs SQL through getSqlSupport() and converts the results into domain objects, lists, or long
 * IDs. Each query kind has three public overloads, taking no parameters, a List, or varargs. Each
 * overload executes the query and passes the DBResource to a private handler. The handlers read
 * the ResultSet, build objects with getObjectFromRs from IDBObjectHandler, wrap SQLException in
 * DBSupportRuntimeException, and close the resource in finally.
 */
package com.netease.space.framework.dao.sql;

import com.netease.dbsupport.DBResource;
import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.space.framework.dao.sql.callback.IDBObjectHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Dao Class 对对象处理
 * 
 */
public abstract class CommonObjectDaoSqlBase<DomainObject> extends CommonDaoSqlBase implements IDBObjectHandler<DomainObject> {

	/*****************************************************************************
	 * 查询一个对象
	 ****************************************************************************/
	public DomainObject queryObject(String _sql) {
		return queryObject(getSqlSupport().excuteQuery(_sql));
	}

	public DomainObject queryObject(String _sql, List<Object> _paras) {
		return queryObject(getSqlSupport().excuteQuery(_sql, _paras));
	}

	public DomainObject queryObject(String _sql, Object... _paras) {
		return queryObject(getSqlSupport().excuteQuery(_sql, _paras));
	}

	private DomainObject queryObject(DBResource _dbResource) {
		try {
			DomainObject obj = null;
			ResultSet rs = _dbResource.getResultSet();
			try {
				// Only the first row is converted and later rows are ignored. With no rows the
				// result is null.
				if (rs.next()) {
					obj = getObjectFromRs(rs);
				}
			} catch (SQLException e) {
				throw new DBSupportRuntimeException(" 数据库查询失败: " + e.getMessage(), e);
			}
			return obj;
		} finally {
			_dbResource.close();
		}
	}

	/*****************************************************************************
	 * 查询返回对象列表
	 ****************************************************************************/
	public List<DomainObject> queryObjects(String _sql) {
		return queryObjects(getSqlSupport().excuteQuery(_sql));
	}

	public List<DomainObject> queryObjects(String _sql, List<Object> _paras) {
		return queryObjects(getSqlSupport().excuteQuery(_sql, _paras));
	}

	public List<DomainObject> queryObjects(String _sql, Object... _paras) {
		return queryObjects(getSqlSupport().excuteQuery(_sql, _paras));
	}

	private List<DomainObject> queryObjects(DBResource _dbResource) {
		try {
			// The list is built before the finally block closes the resource, so every row is read
			// while the ResultSet is still open.
			return getListFromRs(_dbResource.getResultSet());
		} finally {
			_dbResource.close();
		}
	}

	private List<DomainObject> getListFromRs(ResultSet _rs) {
		List<DomainObject> objs = new ArrayList<DomainObject>();
		// A null ResultSet yields an empty list instead of failing.
		if (_rs != null) {
			try {
				while (_rs.next()) {
					objs.add(getObjectFromRs(_rs));
				}
			} catch (SQLException e) {
				throw new DBSupportRuntimeException(" 语句，prepared 出错: " + e.getMessage(), e);
			}
		}
		return objs;
	}

	/*****************************************************************************
	 * 返回单个自增主键
	 ****************************************************************************/

	public Long queryId(String _sql) {
		return queryId(getSqlSupport().excuteQuery(_sql));
	}

	public Long queryId(String _sql, List<Object> _params) {
		return queryId(getSqlSupport().excuteQuery(_sql, _params));
	}

	public Long queryId(String _sql, Object... _params) {
		return queryId(getSqlSupport().excuteQuery(_sql, _params));
	}

	private Long queryId(DBResource _dbResource) {
		try {
			// 结果有多条时只取第一条记录
			if (_dbResource.getResultSet().next()) {
				return _dbResource.getResultSet().getLong(1);
			}
		} catch (SQLException e) {
			throw new DBSupportRuntimeException(" 查询记录 ID 操作失败: " + e.getMessage(), e);
		} finally {
			_dbResource.close();
		}
		// Reached only when there are no rows; the resource has already been closed in finally.
		return -1L;
	}

	/*****************************************************************************
	 * 返回一组自增主键
	 ****************************************************************************/
	public Long[] queryIds(String _sql) {
		return queryIds(getSqlSupport().excuteQuery(_sql));
	}

	public Long[] queryIds(String _sql, List<Object> _params) {
		return queryIds(getSqlSupport().excuteQuery(_sql, _params));
	}

	public Long[] queryIds(String _sql, Object... _params) {
		return queryIds(getSqlSupport().excuteQuery(_sql, _params));
	}

	private Long[] queryIds(DBResource _dbResource) {
		List<Long> results = new ArrayList<Long>();
		try {
			ResultSet rs = _dbResource.getResultSet();

			// Collects column 1 from every row in result order. A query with no rows returns a
			// zero-length array.
			while (rs.next()) {
				results.add(rs.getLong(1));
			}
			return results.toArray(new Long[0]);
		} catch (SQLException e) {
			throw new DBSupportRuntimeException(" 查询一组记录 ID 操作失败: " + e.getMessage(), e);
		} finally {
			_dbResource.close();
		}
	}

}
