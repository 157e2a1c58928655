/*
 * Declares a JDBC helper that runs SQL on a connection it obtains itself and turns the results
 * into booleans, counts, strings and lists. Every SQL operation comes in three overloads: SQL
 * alone, SQL with a List of parameters, and SQL with varargs parameters, which are bound to the
 * placeholders in order. Most methods consume and close their result, while excuteQuery hands back
 * an open DBResource that the caller must close.
 */
package com.netease.dbsupport;

import java.sql.Connection;
import java.util.List;

public interface ISqlDAOSupport {

	public Connection getConnection();
	
	public void releaseConnection();	
	
	/*
	 * allocate record id
	 */
	public long allocateRecordId(String _tableName);
	
	/*
	 * -------------- add data --------------
	 */
	public boolean addRecord(String _sql);	
	/**
	 * When the argument's static type is a List, this overload is chosen over the varargs one; a
	 * bare null as the second argument matches both and does not compile.
	 */
	public boolean addRecord(String _sql, List<Object> _paras);
	public boolean addRecord(String _sql, Object... _paras);
	
	/*
	 * -------------- exist data --------------
	 */
	public boolean existRecord(String _sql);	
	public boolean existRecord(String _sql, List<Object> _paras);
	public boolean existRecord(String _sql, Object... _paras);
	
	/*
	 * -------------- UPDATE at least 1 row updated, return true. --------------
	 */
	public boolean updateRecord(String _sql);
	public boolean updateRecord(String _sql, List<Object> _paras);
	public boolean updateRecord(String _sql, Object... _paras);
	
	/*
	 * return row number updated
	 */
	public int updateRecords(String _sql);
	public int updateRecords(String _sql, List<Object> _paras);
	public int updateRecords(String _sql, Object... _paras);
	
	/*
	 * -------------- QUERY SINGLE / MULTI COL --------------
	 */
	public List<Object> querySingleColInMultiRecords(String _sql);
	public List<Object> querySingleColInMultiRecords(String _sql, List<Object> _paras);
	public List<Object> querySingleColInMultiRecords(String _sql, Object... _paras);
	
	public String querySingleColInOneRecord(String _sql);	
	public String querySingleColInOneRecord(String _sql, List<Object> _paras);	
	public String querySingleColInOneRecord(String _sql, Object... _paras);
	
	public List<Object> queryMultiColInOneRecord(String _sql);	
	public List<Object> queryMultiColInOneRecord(String _sql, List<Object> _paras);
	public List<Object> queryMultiColInOneRecord(String _sql, Object... _paras);
	
	/*
	 * -------------- QUERY OTHERS --------------
	 */	
	public List<List<Object>> queryMultiColInMultiRecord(String _sql);
	public List<List<Object>> queryMultiColInMultiRecord(String _sql, List<Object> _paras);
	public List<List<Object>> queryMultiColInMultiRecord(String _sql, Object... _paras);
	
	/**
	 * In SqlDAOSupportImpl the first column of the first row is read as an int, and a query with
	 * no rows gives 0.
	 */
	public int queryCount(String _sql);
	public int queryCount(String _sql, List<Object> _paras);
	public int queryCount(String _sql, Object... _paras);
	
	/*
	 * -------------- 直接操作 ResultSet --------------
	 */
	public DBResource excuteQuery(String _sql);
	public DBResource excuteQuery(String _sql, List<Object> _paras);
	public DBResource excuteQuery(String _sql, Object... _paras);
	
	public int excuteUpdate(String _sql);
	public int excuteUpdate(String _sql, List<Object> _paras);
	public int excuteUpdate(String _sql, Object... _paras);
}
