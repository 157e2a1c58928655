package com.netease.dbsupport;

import java.sql.Connection;

public interface IConnectionManager {
	
	/**
	 * Loads the driver. Call it before getConnection.
	 */
	public boolean init();

	/*
	 * get a connection for later query; if null is returned,
	 * exception here rather than let later application to get
	 * a null pointer.
	 */
	public Connection getConnection();

	/*
	 * get table record id for conn opened
	 */
	public long genID(Connection _connection,String _tableName);
}
