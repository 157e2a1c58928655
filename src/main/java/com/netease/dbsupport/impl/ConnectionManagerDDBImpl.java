/*
 * Loads the driver class named by m_driver in init() so DriverManager can find it, then opens
 * connections for the URL set through setUrl and allocates record ids by casting a connection to
 * DBConnection. Failures are wrapped in DBSupportRuntimeException.
 */
package com.netease.dbsupport.impl;

import com.netease.backend.db.DBConnection;
import com.netease.dbsupport.IConnectionManager;
import com.netease.dbsupport.exception.DBSupportRuntimeException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionManagerDDBImpl implements IConnectionManager {

	private String m_url = null;
	private String m_driver = "com.netease.backend.db.DBDriver";
	
	/*
	 * get/set jdbc driver
	 */
	public String getDriver() {
		return m_driver;
	}

	public void setDriver(String _driver) {
		m_driver = _driver;
	}
	
	/*
	 * get/set jdbc url
	 */
	public String getUrl() {
		return m_url;
	}

	public void setUrl(String _url) {
		m_url = _url;
	}	
	
    public void release() {
    }    
    
    public long genID(Connection _connection,String _tableName)
    {
    	try {
			// The connection must be a DBConnection; any other type fails the cast with an
			// unwrapped ClassCastException.
			return ((DBConnection)_connection).allocateRecordId(_tableName);
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("DDB fail to generate ID for table: "+ _tableName + " .",e);
		}
    }    

	public Connection getConnection() {
		try {
			// No Properties are passed, so the driver gets only the URL.
			return DriverManager.getConnection(getUrl(), null);
		} catch (SQLException e) {
			throw new DBSupportRuntimeException("Fail to get ddb connection for " + getUrl() + " .",e);
		}
	}

	public boolean init() {
		try {
			Class.forName(getDriver());
			return true;
		} catch (ClassNotFoundException e) {
			throw new DBSupportRuntimeException("Fail to load ddb driver for " + getUrl() + " .",e);
		}
	}
}
