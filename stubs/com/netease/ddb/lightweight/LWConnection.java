/*
 * Stand-in for the connection of the local lightweight database (see LWDriver): a plain JDBC
 * connection that also hands out record ids.
 */
package com.netease.ddb.lightweight;

import java.sql.Connection;
import java.sql.SQLException;

public interface LWConnection extends Connection {

	/**
	 * The next id of the table: 1, 2, 3, ... It is counted on this connection, so inside a
	 * transaction it rolls back with it.
	 */
	public long allocateRecordId(String _tableName) throws SQLException;
}
