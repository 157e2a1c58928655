/*
 * Stand-in for the connection of the distributed-database JDBC driver (see DBDriver): a plain
 * JDBC connection that also hands out record ids.
 */
package com.netease.backend.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBConnection extends Connection {

	/**
	 * The next id of the table: 1, 2, 3, ... It is counted on this connection, so inside a
	 * transaction it rolls back with it.
	 */
	public long allocateRecordId(String _tableName) throws SQLException;
}
