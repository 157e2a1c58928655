/*
 * Opens connections through DriverManager with a URL built from the path given to setLwPath and a
 * key file in that path's directory, passing the stored user and password. init() loads the driver
 * class by name, and record ids are allocated by casting a connection to LWConnection.
 */
package com.netease.dbsupport.impl;

import com.netease.dbsupport.IConnectionManager;
import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.ddb.lightweight.LWConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionManagerLWImpl implements IConnectionManager {

	private String m_lwPath = null;
	private String m_user = null;
	private String m_password = null;
	/**
	 * Directory of the path, computed on the first getConnection call and reused by later ones.
	 */
	private String directory = null;

	/*
	 * get/set lightweight path
	 */
	public String getLwPath() {
		return m_lwPath;
	}

	public void setLwPath(String _lwPath) {
		// A null path is ignored and the previous one kept; others are stored trimmed.
		if (_lwPath == null) {
			return;
		}
		this.m_lwPath = _lwPath.trim();
	}

	public long genID(Connection _connection, String _tableName) {
		try {
			// The connection must be an LWConnection; any other type fails the cast with an
			// unwrapped ClassCastException.
			return ((LWConnection) _connection)
					.allocateRecordId(_tableName);
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("LW fail to generate ID for table: "+ _tableName + " .", e);
		}
	}

	public Connection getConnection() {

		if (directory == null) {
			// For a path of /data/db/app.lw this keeps /data/db; the path must contain '/', since
			// lastIndexOf returns -1 otherwise and substring throws.
			directory = getLwPath().substring(0, getLwPath().lastIndexOf('/'));
		}
		try {
			return DriverManager.getConnection("jdbc:netease:lightweight://"
					+ getLwPath() + "?key=" + directory + "/secret.key",
					getUser(), getPassword());
		} catch (SQLException e) {
			throw new RuntimeException("Fail to get LW connection for " + getLwPath()+ " .", e);
		}
	}

	public boolean init() {
		try {
			Class.forName("com.netease.ddb.lightweight.LWDriver");
			return true;
		} catch (ClassNotFoundException e) {
			throw new DBSupportRuntimeException("Fail to get LW driver by DriverManager for " + getLwPath() + " ." + e);
		}
	}

	/**
	 * @return password
	 */
	public String getPassword() {
		return m_password;
	}

	/**
	 * @param _password
	 *            to set
	 */
	public void setPassword(String _password) {
		m_password = _password;
	}

	/**
	 * @return user
	 */
	public String getUser() {
		return m_user;
	}

	/**
	 * @param _user
	 *            to set
	 */
	public void setUser(String _user) {
		m_user = _user;
	}
}
