/*
 * Declares how one JDBC Connection is obtained, set and released, and how its auto-commit, commit,
 * rollback and clearing are controlled.
 */
package com.netease.dbsupport.transaction;

import java.sql.Connection;

public interface IDBTransactionManager {

	public abstract Connection getConnection();

	public abstract void releaseConnection();

	public abstract void setConnection(Connection conn);

	public abstract boolean getAutoCommit();

	public abstract void setAutoCommit(boolean autoCommit);

	public abstract void commit();

	public abstract void rollback();

	public abstract void clear();

}
