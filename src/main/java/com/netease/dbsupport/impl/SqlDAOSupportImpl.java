/*
 * Implements the SQL helper over JDBC: every public call prepares a statement on getConnection(),
 * binds parameters with setObject, runs it, and closes the statement when done. Updates close the
 * statement in excuteUpdate's finally, while queries pass an open DBResource to a private reader
 * that extracts rows and closes it in finally. With no transaction manager set, each statement
 * opens its own connection from the connection manager and closes it along with the statement;
 * with one set, a single held connection is reused and left open for the manager. The connection
 * manager must be set before any call.
 */
package com.netease.dbsupport.impl;

import com.netease.dbsupport.DBResource;
import com.netease.dbsupport.IConnectionManager;
import com.netease.dbsupport.ISqlDAOSupport;
import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.dbsupport.transaction.IDBTransactionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every statement runs on getConnection(). Updates close their statement themselves. Queries close
 * through DBResource. Without a transaction manager, each statement's connection is closed with
 * it.
 */
public class SqlDAOSupportImpl implements ISqlDAOSupport {

	/**
	 * Opens new connections and generates record ids; getConnection dereferences it, so it must be
	 * set first.
	 */
	private IConnectionManager m_connectionManager;
	/**
	 * May be null. It decides connection ownership: when null, closeConnection and excuteQuery
	 * close each connection; when set, its connection is never closed here.
	 */
	private IDBTransactionManager m_transactionManager;

	/**
	 * Only the transaction manager's held connection is cleared. Connections opened without a
	 * manager are closed after each statement.
	 */
	public void releaseConnection() {
		// Without a transaction manager nothing is held between statements, so there is nothing to
		// release.
		if (this.getTransactionManager() != null) {
			this.getTransactionManager().clear();
		}	
	}

	public IConnectionManager getConnectionManager() {
		return m_connectionManager;
	}

	public void setConnectionManager(IConnectionManager _connectionManager) {
		this.m_connectionManager = _connectionManager;
	}

	public IDBTransactionManager getTransactionManager() {
		return m_transactionManager;
	}

	public void setTransactionManager(
			IDBTransactionManager _transactionManager) {
		this.m_transactionManager = _transactionManager;
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean addRecord(String _sql) {
		// An insert counts as successful when at least one row is affected, through updateRecord
		// and excuteUpdate.
		return this.updateRecord(_sql);
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean addRecord(String _sql, List<Object> _paras) {
		return this.updateRecord(_sql, _paras);
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean addRecord(String _sql, Object... _paras) {
		return this.updateRecord(_sql, _paras);
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean existRecord(String _sql) {
		return this.existRecord(excuteQuery(_sql));
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean existRecord(String _sql, List<Object> _paras) {
		return this.existRecord(excuteQuery(_sql, _paras));
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean existRecord(String _sql, Object... _paras) {
		return this.existRecord(excuteQuery(_sql, _paras));
	}
	
	/*
	 * return true if row count >= 1
	 */
	private boolean existRecord(DBResource _dbResource) {
		try {
			// Only the first next() is needed; the finally still closes the statement, and its
			// connection when no transaction manager is set, even when next() throws.
			if (_dbResource.getResultSet().next())
				return true;
			else
				return false;
		} catch (SQLException e) {
			throw new DBSupportRuntimeException(" 数据库查询失败: " + e.getMessage(),e);
		} finally {
			_dbResource.close();
		}
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean updateRecord(String _sql) {
		// For example, an UPDATE matching 3 rows gives 3 and true; one matching none gives 0 and
		// false.
		if(updateRecords(_sql) > 0){
			return true;
		}
		return false;
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean updateRecord(String _sql, List<Object> _paras) {
		if(updateRecords(_sql, _paras) > 0){
			return true;
		}
		return false;
	}

	/*
	 * return true if row count >= 1
	 */
	public boolean updateRecord(String _sql, Object... _paras) {
		if(updateRecords(_sql, _paras) > 0){
			return true;
		}
		return false;
	}

	public int updateRecords(String _sql) {
		return this.excuteUpdate(_sql);
	}

	public int updateRecords(String _sql, List<Object> _paras) {
		return this.excuteUpdate(_sql, _paras);
	}

	public int updateRecords(String _sql, Object... _paras) {
		return this.excuteUpdate(_sql, _paras);
	}

	/*
	 * return multi rows and one column
	 */
	public List<Object> querySingleColInMultiRecords(String _sql) {
		return this.querySingleColInMultiRecords(excuteQuery(_sql));
	}

	/*
	 * return multi rows and one column
	 */
	public List<Object> querySingleColInMultiRecords(String _sql,
			List<Object> _paras) {
		return this.querySingleColInMultiRecords(excuteQuery(_sql, _paras));
	}

	/*
	 * return multi rows and one column
	 */
	public List<Object> querySingleColInMultiRecords(String _sql,
			Object... _paras) {
		return this.querySingleColInMultiRecords(excuteQuery(_sql, _paras));
	}

	/*
	 * return multi rows and one column
	 */
	private List<Object> querySingleColInMultiRecords(
			DBResource _dbResource) {
		try {
			// Only column 1 of each row is read, so extra columns are ignored; a query with no
			// rows yields an empty list, not null.
			List<Object> _result = new ArrayList<Object>();
			ResultSet rs = _dbResource.getResultSet();
			try {
				while (rs.next()) {
					_result.add(rs.getObject(1));
				}
			} catch (SQLException e) {
				throw new DBSupportRuntimeException(" 数据库查询失败: " + e.getMessage(),e);
			}
			return _result;
		} finally {
			_dbResource.close();
		}
	}

	public String querySingleColInOneRecord(String _sql) {
		return this.querySingleColInOneRecord(excuteQuery(_sql));
	}

	public String querySingleColInOneRecord(String _sql, List<Object> _paras) {
		return this.querySingleColInOneRecord(excuteQuery(_sql, _paras));
	}

	public String querySingleColInOneRecord(String _sql, Object... _paras) {
		return this.querySingleColInOneRecord(excuteQuery(_sql, _paras));
	}
	
	private String querySingleColInOneRecord(DBResource _dbResource) {
		try {
			String _result = null;
			ResultSet rs = _dbResource.getResultSet();
			try {
				// Rows after the first are ignored. Null is returned both when there is no row and
				// when the column is SQL NULL, so callers can't tell these apart.
				if (rs.next()) {
					_result = rs.getString(1);
				}
			} catch (SQLException e) {
				throw new DBSupportRuntimeException(" 数据库查询失败: " + e.getMessage(),e);
			}
			return _result;
		} finally {
			_dbResource.close();
		}
	}

	/*
	 * return single rows and multi columns
	 */
	public List<Object> queryMultiColInOneRecord(String _sql) {
		return this.queryMultiColInOneRecord(excuteQuery(_sql));
	}	

	public List<Object> queryMultiColInOneRecord(String _sql, List<Object> _paras) {
		return this.queryMultiColInOneRecord(excuteQuery(_sql, _paras));
	}

	public List<Object> queryMultiColInOneRecord(String _sql, Object... _paras) {
		return this.queryMultiColInOneRecord(excuteQuery(_sql, _paras));
	}	

	/*
	 * return single rows and multi columns
	 */
	private List<Object> queryMultiColInOneRecord(DBResource _dbResource) {
		try {
			List<Object> _result = new ArrayList<Object>();
			ResultSet rs = _dbResource.getResultSet();
			try {
				// The column count comes from metadata before next(), so an empty result still
				// returns an empty list without reading any row.
				int columnCount = rs.getMetaData().getColumnCount();

				if (rs.next()) {
					for (int i = 1; i <= columnCount; i++) {
						_result.add(rs.getObject(i));
					}
				}

			} catch (SQLException e) {
				throw new DBSupportRuntimeException(" 数据库查询失败: " + e.getMessage(),e);
			}
			return _result;
		} finally {
			_dbResource.close();
		}
	}
	

	/*
	 * return multi rows and multi columns
	 */
	public List<List<Object>> queryMultiColInMultiRecord(String _sql) {
		return this.queryMultiColInMultiRecord(excuteQuery(_sql));
	}

	/*
	 * return multi rows and multi columns
	 */
	public List<List<Object>> queryMultiColInMultiRecord(String _sql,
			List<Object> _paras) {
		return this.queryMultiColInMultiRecord(excuteQuery(_sql, _paras));
	}

	/*
	 * return multi rows and multi columns
	 */
	public List<List<Object>> queryMultiColInMultiRecord(String _sql,
			Object... _paras) {
		return this.queryMultiColInMultiRecord(excuteQuery(_sql, _paras));
	}
	
	/*
	 * return multi rows and multi columns
	 */
	private List<List<Object>> queryMultiColInMultiRecord(DBResource _dbResource) {
		try {
			List<List<Object>> _result = new ArrayList<List<Object>>();
			try {
				ResultSet rs = _dbResource.getResultSet();
				int columnCount = rs.getMetaData().getColumnCount();

				// Each row becomes its own list in column order; 2 rows of 3 columns give a list
				// of two 3-element lists.
				while (rs.next()) {
					List<Object> _item = new ArrayList<Object>();
					for (int i = 1; i <= columnCount; i++) {
						_item.add(rs.getObject(i));
					}
					_result.add(_item);
				}
			} catch (SQLException e) {
				throw new DBSupportRuntimeException(" 数据库查询失败: " + e.getMessage(),e);
			}
			return _result;
		} finally {
			_dbResource.close();
		}
	}

	/*
	 * return count value in one record
	 */
	public int queryCount(String _sql) {
		return this.queryCount(excuteQuery(_sql));
	}
	
	/*
	 * return count value in one record
	 */
	public int queryCount(String _sql, List<Object> _paras) {
		return this.queryCount(excuteQuery(_sql, _paras));
	}
	
	/*
	 * return count value in one record
	 */
	public int queryCount(String _sql, Object... _paras) {
		return this.queryCount(excuteQuery(_sql, _paras));
	}

	/*
	 * return count value in one record
	 */
	private int queryCount(DBResource _dbResource) {
		try {
			// No row gives 0, and by JDBC getInt also gives 0 when the value is SQL NULL.
			if (!_dbResource.getResultSet().next())
				return 0;
			else
				return _dbResource.getResultSet().getInt(1);
		} catch (SQLException e) {
			throw new DBSupportRuntimeException(" 查询 count 操作失败: " + e.getMessage(),e);
		} finally {
			_dbResource.close();
		}
	}

	/*
	 * get a connection for query
	 */
	public Connection getConnection() {
		Connection con = null;
		// Without a transaction manager, every call opens a new connection; its caller closes it.
		if (this.getTransactionManager() == null) {
			con = getConnectionManager().getConnection();
		} else {
			con = this.getTransactionManager().getConnection();
			try {
				// A held connection that is missing or already closed is replaced with a fresh one
				// and stored back in the manager, so later statements in the same transaction
				// share it.
				if (con == null || con.isClosed() == true) {
					con = getConnectionManager().getConnection();
					getTransactionManager().setConnection(con);
				}
			} catch (SQLException e) {
				throw new DBSupportRuntimeException("获得数据库连接失败",e);
			}
		}
		// The connection manager may return null; this turns it into a DBSupportRuntimeException
		// instead of a later NullPointerException.
		if (con != null) {
			return con;
		} else {
			throw new DBSupportRuntimeException("获得数据库连接失败");
		}
	}

	public DBResource excuteQuery(String _sql) {
		return excuteQuery(getPreparedStatement(_sql), _sql);
	}

	public DBResource excuteQuery(String _sql, List<Object> _paras) {
		return excuteQuery(getPreparedStatement(_sql, _paras), _sql);
	}

	public DBResource excuteQuery(String _sql, Object... _paras) {
		return excuteQuery(getPreparedStatement(_sql, _paras), _sql);
	}

	/**
	 * The statement stays open inside the returned DBResource. Whoever receives it must close it,
	 * as the private query helpers do in finally. A failed query closes the statement here.
	 */
	private DBResource excuteQuery(PreparedStatement _stmt, String _sql) {
		try {
			// executeQuery runs before the DBResource exists, so a failure here is handled by the
			// catch, which closes the statement.
			DBResource resource = new DBResource(_stmt, _stmt.executeQuery());
			if (this.getTransactionManager() == null) {
				// Attaching the connection makes DBResource.close() close it too; with a
				// transaction manager the connection is left open for later statements.
				resource.setConnection(_stmt.getConnection());
			}
			return resource;
		} catch (SQLException e) {
			closeStatement(_stmt);
			throw new DBSupportRuntimeException("执行 " + _sql + " 语句，出错 : " + e.getMessage(),e);
		}
	}

	public int excuteUpdate(String _sql) {
		return excuteUpdate(this.getPreparedStatement(_sql), _sql);
	}

	public int excuteUpdate(String _sql, List<Object> _paras) {
		return excuteUpdate(this.getPreparedStatement(_sql, _paras), _sql);
	}
	
	public int excuteUpdate(String _sql, Object... _paras) {
		return excuteUpdate(this.getPreparedStatement(_sql, _paras), _sql);
	}

	private int excuteUpdate(PreparedStatement _stmt, String _sql) {
		try {
			// The update count is taken before finally runs, and the finally closes the statement
			// and, without a transaction manager, its connection, on success and failure alike.
			return _stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("执行 " + _sql + " 语句，出错 :" + e.getMessage(),e);
		} finally {
			closeStatement(_stmt);
		}
	}

	private PreparedStatement getPreparedStatement(String _sql) {
		return this.prepared(_sql);
	}

	private PreparedStatement getPreparedStatement(String _sql, Object... _paras) {
		PreparedStatement stmt = this.prepared(_sql);
		// JDBC parameter indexes start at 1. Because i is incremented before setObject can throw,
		// i - 1 in the message is the failing position; a failure on the third parameter leaves i
		// at 4 and reports 3.
		int i = 1;
		// A null array binds nothing and the SQL runs as written.
		if (_paras != null) {
			for (Object para : _paras) {
				try {
					stmt.setObject(i++, para);
				} catch (SQLException e) {
					closeStatement(stmt);
					throw new DBSupportRuntimeException(_sql
							+ " 语句 prepare 后，设置第 " + (i - 1) + " 个参数出错，参数值 "
							+ para,e);
				}
			}
		}
		return stmt;
	}
	
	private PreparedStatement getPreparedStatement(String _sql, List<Object> _paras) {
		PreparedStatement stmt = this.prepared(_sql);
		int i = 1;
		// Same binding as the varargs overload; a null list binds nothing.
		if (_paras != null) {
			for (Object para : _paras) {
				try {
					stmt.setObject(i++, para);
				} catch (SQLException e) {
					closeStatement(stmt);
					throw new DBSupportRuntimeException(_sql
							+ " 语句 prepare 后，设置第 " + (i - 1) + " 个参数出错，参数值 "
							+ para,e);
				}
			}
		}
		return stmt;
	}
	

	private PreparedStatement prepared(String _sql) {
			java.sql.Connection con = this.getConnection();
			if (con == null) {
				throw new DBSupportRuntimeException(_sql + " 语句，prepare 时取得空连接 ");
			}
			try {
				return con.prepareStatement(_sql);
			} catch (SQLException e) {
				// The statement never got created, so only the connection is released, and only
				// when no transaction manager owns it.
				closeConnection(con);
				throw new DBSupportRuntimeException(_sql + " 语句，prepared 出错 "
						+ e.getMessage(),e);
			}
	}

	private void closeStatement(PreparedStatement _stmt) {
		try {
			// The connection is read before close(), because JDBC methods on a closed statement
			// throw SQLException.
			Connection con = _stmt.getConnection();
			_stmt.close();
			closeConnection(con);
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("PreparedStatement 关闭失败 "
					+ e.getMessage(),e);
		}
	}

	/*
	 * close a connection that getConnection() opened without a transaction manager
	 */
	private void closeConnection(Connection _con) {
		try {
			// With a transaction manager the connection belongs to it and stays open.
			if (this.getTransactionManager() == null) {
				_con.close();
			}
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("数据库连接关闭失败 "
					+ e.getMessage(),e);
		}
	}
	
	/*
	 * allocate record id
	 */
	public long allocateRecordId(String _tableName) {
		// With a transaction manager the id is allocated on the transaction's connection;
		// otherwise a fresh connection is opened and closed after genID, even when genID throws.
		Connection con = this.getConnection();
		try {
			// genID in both shown connection managers casts the connection to that manager's own
			// connection class.
			return this.getConnectionManager().genID(con,_tableName);
		} finally {
			closeConnection(con);
		}
	}
}
