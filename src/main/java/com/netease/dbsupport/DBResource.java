package com.netease.dbsupport;

import com.netease.dbsupport.exception.DBSupportRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Pairs a statement with its result set so both can be closed together. The result set may be
 * null, and so may the connection, which is set only when it is to be closed with them.
 */
public class DBResource {
	
	private PreparedStatement m_statement;
	private ResultSet m_resultSet;
	private Connection m_connection;

	public DBResource(PreparedStatement _statement) {
		this.setStatement(_statement);
		setResultSet(null);
	}
	
	public DBResource(PreparedStatement _statement, ResultSet _resultSet) {
		this.setResultSet(_resultSet);
		this.setStatement(_statement);
	}

	public ResultSet getResultSet() {
		return m_resultSet;
	}

	public void setResultSet(ResultSet _resultSet) {
		this.m_resultSet = _resultSet;
	}

	public Connection getConnection() {
		return m_connection;
	}

	public void setConnection(Connection _connection) {
		this.m_connection = _connection;
	}

	public PreparedStatement getStatement() {
		return m_statement;
	}

	public void setStatement(PreparedStatement _statement) {
		this.m_statement = _statement;
	}

	/**
	 * Closes the result set before the statement that owns it, then the connection if one is set.
	 * An SQLException is printed and then rethrown unchecked.
	 */
	public boolean close() {
		try {
			if (getResultSet() != null) {
				getResultSet().close();
			}
			if (this.getStatement() != null) {
				this.getStatement().close();
			}
			if (this.getConnection() != null) {
				this.getConnection().close();
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DBSupportRuntimeException("数据库操作资源关闭失败" + e.getMessage(), e);
		}
	}
}
