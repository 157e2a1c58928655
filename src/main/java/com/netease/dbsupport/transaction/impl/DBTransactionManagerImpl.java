package com.netease.dbsupport.transaction.impl;

import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.dbsupport.transaction.IDBTransactionManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The connection and the auto-commit flag are held per thread, so each thread sees only its own
 * transaction. A flag set before the thread has a connection is applied when it gets one.
 */
public class DBTransactionManagerImpl implements IDBTransactionManager {

	private ThreadLocal<Connection> m_connection = new ThreadLocal<Connection>();

	private ThreadLocal<Boolean> m_autoCommit = new ThreadLocal<Boolean>();

	public Connection getConnection() {
		return m_connection.get();
	}

	public void setConnection(Connection _connection) {
		m_connection.set(_connection);
		applyAutoCommit();
	}

	/**
	 * Defaults to true on a thread that never called setAutoCommit.
	 */
	public boolean getAutoCommit() {
		if (m_autoCommit.get() == null) {
			return true;
		}
		return m_autoCommit.get().booleanValue();
	}

	public void setAutoCommit(boolean _autoCommit) {
		m_autoCommit.set(_autoCommit);
		applyAutoCommit();
	}

	private void applyAutoCommit() {
		try {
			if (getConnection() != null) {
				getConnection().setAutoCommit(getAutoCommit());
			}
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("设置自动提交失败: " + e.getMessage(), e);
		}
	}

	public void commit() {
		try {
			if (getConnection() != null) {
				getConnection().commit();
			}
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("事务提交失败: " + e.getMessage(), e);
		}
	}

	public void rollback() {
		try {
			if (getConnection() != null) {
				getConnection().rollback();
			}
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("事务回滚失败: " + e.getMessage(), e);
		}
	}

	/**
	 * Closes the thread's connection and forgets it; the auto-commit flag stays.
	 */
	public void releaseConnection() {
		Connection connection = getConnection();
		m_connection.remove();
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("数据库连接关闭失败: " + e.getMessage(), e);
		}
	}

	/**
	 * Closes and forgets the connection, and forgets the auto-commit flag.
	 */
	public void clear() {
		m_autoCommit.remove();
		releaseConnection();
	}
}
