/*
 * Turns query results into domain objects and ids. Each public queryObject, queryObjects, queryId
 * and queryIds overload runs the SQL through the SQL support, with no parameters, a list or
 * varargs. The returned DBResource goes to a private handler of the same name, which reads the
 * result set and closes the resource in a finally block, even when reading fails. getObjectFromRs
 * converts each row into an object, and SQLExceptions are rethrown as DBSupportRuntimeException.
 */
package com.netease.space.framework.dao.sql;

import com.netease.dbsupport.DBResource;
import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.space.framework.dao.sql.callback.IDBObjectHandler;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class GenericObjectDaoSqlBase<DomainObject, IDType> extends CommonDaoSqlBase
implements 
IDBObjectHandler<DomainObject> 		{

	/**
	 * 查询单个对象
	 * 
	 * @param _sql
	 * @return
	 */
	public DomainObject queryObject(String _sql) {
		return queryObject(getSqlSupport().excuteQuery(_sql));
	}

	/**
	 * 查询单个对象
	 * 
	 * @param _sql
	 * @param _paras
	 * @return
	 */
	public DomainObject queryObject(String _sql, List<Object> _paras) {
		return queryObject(getSqlSupport().excuteQuery(_sql, _paras));
	}
	
	/**
	 * 查询单个对象
	 * 
	 * @param _sql
	 * @param _paras
	 * @return
	 */
	public DomainObject queryObject(String _sql, Object ... _paras) {
		return queryObject(getSqlSupport().excuteQuery(_sql, _paras));
	}
	
	/**
	 * 查询单个对象
	 * 
	 * @param _dbResource
	 * @return
	 */
	private DomainObject queryObject(DBResource _dbResource) {
		// Only the first row is mapped; any further rows are ignored, and an empty result yields
		// null.
		try {
			DomainObject obj = null;
			ResultSet rs = _dbResource.getResultSet();
			try {
				if (rs.next()) {
					obj = getObjectFromRs(rs);
				}
				return obj;
			} catch (SQLException e) {
				throw new DBSupportRuntimeException(" 数据库查询失败: "
						+ e.getMessage(), e);
			}
		} finally {
			_dbResource.close();
		}
	}
	
	/**
	 * 查询多个对象
	 * 
	 * @param _sql
	 * @return
	 */
	public List<DomainObject> queryObjects(String _sql) {
		return queryObjects(getSqlSupport().excuteQuery(_sql));
	}

	/**
	 * 查询多个对象
	 * 
	 * @param _sql
	 * @param _paras
	 * @return
	 */
	public List<DomainObject> queryObjects(String _sql, List<Object> _paras) {
		return queryObjects(getSqlSupport().excuteQuery(_sql, _paras));
	}
	
	/**
	 * 查询多个对象
	 * 
	 * @param _sql
	 * @param _paras
	 * @return
	 */
	public List<DomainObject> queryObjects(String _sql, Object...  _paras) {
		return queryObjects(getSqlSupport().excuteQuery(_sql, _paras));
	}

	/**
	 * 查询多个对象
	 * 
	 * @param _dbResource
	 * @return
	 */
	private List<DomainObject> queryObjects(DBResource _dbResource) {
		// The finally block closes the resource only after the whole list is built, so the result
		// set is not read after closing.
		try {
			return getListFromRs(_dbResource.getResultSet());
		} finally {
			_dbResource.close();
		}
	}
	
	/**
	 * rs to ArrayList
	 * @param _rs
	 * @return
	 */
	private List<DomainObject> getListFromRs(ResultSet _rs) {
		List<DomainObject> objs = new ArrayList<DomainObject>();
		// A null result set yields an empty list rather than an exception.
		if (_rs != null) {
			try {
				while(_rs.next()) {
					objs.add(getObjectFromRs(_rs));
				}
			} catch (SQLException e) {
				throw new DBSupportRuntimeException(" 语句，prepared 出错: "
						+ e.getMessage(), e);
			}
		}
		return objs;
	}

	public IDType queryId(String _sql) {
		return queryId(getSqlSupport().excuteQuery(_sql));
	}

	public IDType queryId(String _sql, List<Object> _params) {
		return queryId(getSqlSupport().excuteQuery(_sql, _params));
	}

	public IDType queryId(String _sql, Object... _params) {
		return queryId(getSqlSupport().excuteQuery(_sql, _params));
	}

	@SuppressWarnings("unchecked")
	private IDType queryId(DBResource _dbResource) {
		try {
			// No row yields null; otherwise column 1 of the first row is returned. The cast is
			// unchecked, so a column type that does not match IDType fails only where the caller
			// uses the value.
			if (!_dbResource.getResultSet().next())
				return null;
			return (IDType)_dbResource.getResultSet().getObject(1);
		} catch (SQLException e) {
			throw new DBSupportRuntimeException(" 查询记录 ID 操作失败: "
					+ e.getMessage(), e);
		} finally {
			_dbResource.close();
		}
	}

	public IDType[] queryIds(String _sql) {
		return queryIds(getSqlSupport().excuteQuery(_sql));
	}

	public IDType[] queryIds(String _sql, List<Object> _params) {
		return queryIds(getSqlSupport().excuteQuery(_sql, _params));
	}

	public IDType[] queryIds(String _sql, Object... _params) {
		return queryIds(getSqlSupport().excuteQuery(_sql, _params));
	}

	@SuppressWarnings("unchecked")
	private IDType[] queryIds(DBResource _dbResource) {
		List<IDType> results = new ArrayList<IDType>();
		try {
			ResultSet rs = _dbResource.getResultSet();
			// Every row contributes its first column, in result order.
			while (rs.next()) {
				// Object Id: Integer/Long.
				results.add((IDType)rs.getObject(1));
			}
			return toArray(results);
		} catch (SQLException e) {
			throw new DBSupportRuntimeException(" 查询一组记录 ID 操作失败: "
					+ e.getMessage(), e);
		} finally {
			_dbResource.close();
		}
	}

	@SuppressWarnings("unchecked")
	private IDType[] toArray(List<IDType> _ids) {
		// An empty list or a null first element yields null rather than an empty array, so callers
		// of queryIds must check for null.
		if (_ids.size() == 0)
			return null;
		IDType obj = _ids.get(0);
		if (obj == null)
			return null;
		// The array's runtime component type is taken from the first element's class, for example
		// Long. Passing a zero-length array makes List.toArray allocate one of the right size and
		// type.
		IDType[] a = (IDType[]) Array.newInstance(obj.getClass(),
				0);
		return _ids.toArray(a);
	}
}
