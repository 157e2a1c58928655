/*
 * Stand-in for the distributed-database JDBC driver, which cannot be had. It registers with
 * DriverManager and hands a URL such as jdbc:ddb://localhost:3306/backend?user=u&password=p on to
 * MariaDB Connector/J as jdbc:mariadb://... The connection it answers is a DBConnection whose
 * allocateRecordId counts one id per table name in the table RECORD_ID, which is created when a
 * connection opens (DDL would commit an open transaction).
 */
package com.netease.backend.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class DBDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new DBDriver("jdbc:ddb:", DBConnection.class));
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private String m_prefix;

	private Class<?> m_connectionType;

	protected DBDriver(String _prefix, Class<?> _connectionType) {
		m_prefix = _prefix;
		m_connectionType = _connectionType;
	}

	/**
	 * The URL of the database this driver hands on to.
	 */
	protected String targetUrl(String _url) {
		return "jdbc:mariadb:" + _url.substring(m_prefix.length());
	}

	public Connection connect(String _url, Properties _info) throws SQLException {
		if (!acceptsURL(_url)) {
			return null;
		}
		final Connection connection = DriverManager.getConnection(targetUrl(_url),
				_info == null ? new Properties() : _info);
		Statement statement = connection.createStatement();
		statement.execute("CREATE TABLE IF NOT EXISTS RECORD_ID "
				+ "(NAME VARCHAR(128) NOT NULL PRIMARY KEY, ID BIGINT NOT NULL)");
		statement.close();
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { m_connectionType }, new InvocationHandler() {
					public Object invoke(Object _proxy, Method _method, Object[] _args) throws Throwable {
						if (_method.getName().equals("allocateRecordId")) {
							return allocateRecordId(connection, (String) _args[0]);
						}
						try {
							return _method.invoke(connection, _args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	private static long allocateRecordId(Connection _connection, String _tableName) throws SQLException {
		if (update(_connection, "UPDATE RECORD_ID SET ID = ID + 1 WHERE NAME = ?", _tableName) == 0) {
			update(_connection, "INSERT INTO RECORD_ID (NAME, ID) VALUES (?, 1)", _tableName);
		}
		PreparedStatement statement = _connection.prepareStatement("SELECT ID FROM RECORD_ID WHERE NAME = ?");
		try {
			statement.setString(1, _tableName);
			ResultSet rs = statement.executeQuery();
			rs.next();
			return rs.getLong(1);
		} finally {
			statement.close();
		}
	}

	private static int update(Connection _connection, String _sql, String _tableName) throws SQLException {
		PreparedStatement statement = _connection.prepareStatement(_sql);
		try {
			statement.setString(1, _tableName);
			return statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	public boolean acceptsURL(String _url) {
		return _url != null && _url.startsWith(m_prefix);
	}

	public DriverPropertyInfo[] getPropertyInfo(String _url, Properties _info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
