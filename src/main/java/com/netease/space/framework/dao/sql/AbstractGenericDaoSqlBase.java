/*
 * Builds one table's basic SQL statements from an IDBObjectConfig, caches them, and uses them for
 * generic whole-table reads, paging, counts, deletes and key-indexed maps. setObjectConfig must
 * run before any query method, because it stores the config and then regenerates all five cached
 * statements from it. The individual setters can replace a statement afterwards, but a later
 * setObjectConfig call overwrites them again. Query SQL goes to getSqlSupport(), and each row is
 * turned into an object by getObjectFromRs. The private map helpers close the DBResource in a
 * finally block, even when a SQLException is wrapped and rethrown. ID-array checks turn empty
 * input into empty results and reject arrays that are too long.
 */
package com.netease.space.framework.dao.sql;

import com.netease.dbsupport.DBResource;
import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.memcache.UnionKey;
import com.netease.space.framework.dao.IAbstractGenericDao;
import com.netease.space.framework.dao.config.IDBObjectConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * DaoSql 的基类
 * 
 * @param <DomainObject>
 */

public abstract class AbstractGenericDaoSqlBase<DomainObject, IDType> extends GenericObjectDaoSqlBase<DomainObject, IDType>
	implements IAbstractGenericDao<DomainObject, IDType> {

	/**
	 * Supplies the table name, key column, union key columns and optional join table, fields and
	 * condition. It stays null until setObjectConfig runs, and every gen method dereferences it.
	 */
	private IDBObjectConfig m_objectConfig;
	// 基本语句
	private String m_selectAllSql;
	private String m_delAllSql;
	private String m_getAllIdsSql;
	private String m_getCountSql;
	private String m_getByIdSqlPrefix;
	/**
	 * invalidIds throws when an array's length is greater than or equal to this value, so the
	 * default allows at most 9999 IDs per call.
	 */
	private int m_maxIdLength = 10000;

	/**
	 * @return the m_maxIdLength
	 */
	public int getMaxIdLength() {
		return m_maxIdLength;
	}

	/**
	 * @param _maxIdLength
	 *            the m_maxIdLength to set
	 */
	public void setMaxIdLength(int _maxIdLength) {
		m_maxIdLength = _maxIdLength;
	}

	/**
	 * 获取根据单个主键做条件查询的Sql前缀
	 * 
	 * @return
	 */
	public String getGetByIdSqlPrefix() {
		return m_getByIdSqlPrefix;
	}

	public void setGetByIdSqlPrefix(String _getByIdSqlPrefix) {
		this.m_getByIdSqlPrefix = _getByIdSqlPrefix;
	}

	public String getSelectAllSql() {
		return m_selectAllSql;
	}

	public void setSelectAllSql(String _selectAllSql) {
		m_selectAllSql = _selectAllSql;
	}

	public String getDelAllSql() {
		return m_delAllSql;
	}

	public void setDelAllSql(String _delAllSql) {
		m_delAllSql = _delAllSql;
	}

	public String getGetAllIdsSql() {
		return m_getAllIdsSql;
	}

	public void setGetAllIdsSql(String _getAllIdsSql) {
		m_getAllIdsSql = _getAllIdsSql;
	}

	public String getGetCountSql() {
		return m_getCountSql;
	}

	public void setGetCountSql(String _getCountSql) {
		m_getCountSql = _getCountSql;
	}

	public IDBObjectConfig getObjectConfig() {
		return m_objectConfig;
	}

	public void setObjectConfig(IDBObjectConfig _objectConfig) {
		// The config must be assigned before the gen calls, since each one reads it back through
		// getObjectConfig().
		m_objectConfig = _objectConfig;
		// 基本语句
		genSelectAllSql();
		genDelAllSql();
		genGetAllIdsSql();
		genGetCountSql();
		genGetByIdSqlPrefix();
	}

	/*****************************************************************************
	 * 对通用方法使用的SQL语句做初始化
	 ****************************************************************************/
	/**
	 * 生成获取对象的基本的SQL。 select * from table ， 后面加where 或者limit 即可。
	 */
	private void genSelectAllSql() {

		// With a join table, fields "a.*", table "t", join "u" and condition "t.id=u.tid", this
		// yields "select a.* from t,u where ( t.id=u.tid ) ". Without a join table it yields
		// "SELECT * FROM t".
		StringBuilder sb = new StringBuilder();

		// 存在联合表查询
		if (getObjectConfig().getJoinTable() != null) {
			sb.append("select " + getObjectConfig().getFields() + " from ");
			sb.append(getObjectConfig().getTableName() + "," + getObjectConfig().getJoinTable());
			if (getObjectConfig().getJoinCondition() != null) {
				sb.append(" where ( " + getObjectConfig().getJoinCondition() + " ) ");
			}
		} else {
			sb.append("SELECT * FROM ");
			sb.append(getObjectConfig().getTableName());
		}

		setSelectAllSql(sb.toString());
	}

	/**
	 * 生成通过Id列表查询的SQL语句前缀 select * from table where ,后面加((id = 1) or (id = 2) ...)a 。
	 */
	private void genGetByIdSqlPrefix() {

		// The prefix always ends ready for a condition: "SELECT * FROM t where ", or with a join
		// "select f from t,u where  ( cond ) AND ". Callers append "( key=? )" or an ID condition
		// after it.
		StringBuilder sb = new StringBuilder();

		// 存在联合表查询
		if (getObjectConfig().getJoinTable() != null) {
			sb.append("select " + getObjectConfig().getFields() + " from ");
			sb.append(getObjectConfig().getTableName() + "," + getObjectConfig().getJoinTable() + " where ");
			if (getObjectConfig().getJoinCondition() != null) {
				sb.append(" ( " + getObjectConfig().getJoinCondition() + " ) AND ");
			}
		} else {
			sb.append("SELECT * FROM ");
			sb.append(getObjectConfig().getTableName() + " where ");
		}

		setGetByIdSqlPrefix(sb.toString());
	}

	/**
	 * 生成删除所有记录的SQL，请慎用。
	 */
	private void genDelAllSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(getObjectConfig().getTableName());
		setDelAllSql(sb.toString());
	}

	/**
	 * 生成获取所有主键的SQL语句： select id,from table
	 */
	private void genGetAllIdsSql() {
		// 40 is only an initial capacity; the builder grows when the column and table names are
		// longer.
		StringBuilder sb = new StringBuilder(40);
		sb.append("SELECT ");
		sb.append(getObjectConfig().getKeyColumn());
		sb.append(" FROM ");
		sb.append(getObjectConfig().getTableName());
		setGetAllIdsSql(sb.toString());
	}

	/**
	 * 获取所有数据记录数目的SQL
	 */
	private void genGetCountSql() {
		StringBuilder sb = new StringBuilder(35);
		sb.append("SELECT count(*) FROM ");
		sb.append(getObjectConfig().getTableName());
		setGetCountSql(sb.toString());
	}

	/*****************************************************************************
	 * 通用基础方法
	 ****************************************************************************/
	/**
	 * 判断ID是否合法有效
	 * 
	 * @param _id
	 * @return
	 */
	protected boolean invalidId(IDType _id) {
		// Only null counts as invalid, so any non-null value, including zero, is queried.
		if (_id == null) {
			return true;
		}
		return false;
	}

	/**
	 * 判断ID列表是否合法有效
	 * 
	 * @param _ids
	 * @return
	 */
	protected boolean invalidIds(IDType[] _ids) {
		// Null or empty arrays report invalid, and callers then return an empty collection without
		// querying.
		if (_ids == null || _ids.length == 0) {
			return true;
		} else {
			// With the default limit, 10000 IDs throw and 9999 pass. Before throwing, it prints
			// the count and the current stack trace to standard output.
			if (_ids.length >= getMaxIdLength()) {
				System.out.println(" ID 串长度 " + _ids.length + " , 规定最大长度 " + getMaxIdLength());
				for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
					System.out.println(element);
				}
				throw new DBSupportRuntimeException(" ID 串长度 " + _ids.length + " , 规定最大长度 " + getMaxIdLength());
			}
			return false;
		}
	}

	/*****************************************************************************
	 * 主键需要手工指定时调用
	 ****************************************************************************/
	/**
	 * 不使用自增涨方式时，手工分配ID
	 * 
	 * @return
	 */
	public long allocateRecordId() {
		// Lets the SQL support allocate the ID, keyed by this config's table name.
		return getSqlSupport().allocateRecordId(getObjectConfig().getTableName());
	}

	/******************************************************************************
	 * 
	 * 通用方法默认不实现
	 * 
	 ******************************************************************************/
	public boolean update(DomainObject _object) {
		// Always throws, so subclasses that need whole-object updates must override it.
		throw new UnsupportedOperationException("整个对象更新较慢，会影响数据库性能，默认不做实现");
	}

	/*****************************************************************************
	 * 
	 * 通用 get 方法
	 * 
	 ***************************************************************************/
	/**
	 * 获取表中所有数据
	 * 
	 * @return
	 */
	public List<DomainObject> getAll() {
		return queryObjects(getSelectAllSql());
	}

	/**
	 * 分页获取数据
	 * 
	 * @param _limit
	 * @param _offset
	 * @return
	 */
	public List<DomainObject> getAll(int _limit, int _offset) {
		// For limit 20 and offset 40 this runs "SELECT * FROM t LIMIT 20 OFFSET 40". A zero or
		// negative limit or offset leaves that clause out.
		StringBuilder sb = new StringBuilder(getSelectAllSql());
		appendLimitSql(sb, _limit, _offset);
		return queryObjects(sb.toString());
	}

	/**
	 * 获取所有主键ID
	 * 
	 * @return
	 */
	public IDType[] getAllIds() {
		// Runs "SELECT key FROM table" and returns whatever the queryIds(String) reachable from
		// this class produces.
		return queryIds(getGetAllIdsSql());
	}

	/**
	 * 获取所有主键ID，采用分页
	 * 
	 * @param _limit
	 * @param _offset
	 * @return
	 */
	public IDType[] getAllIds(int _limit, int _offset) {
		StringBuilder sb = new StringBuilder(getGetAllIdsSql());
		appendLimitSql(sb, _limit, _offset);
		return queryIds(sb.toString());
	}

	/**
	 * 返回正常的记录数目值
	 */
	public long getCount() {
		// Runs the cached "SELECT count(*) FROM table", so the count covers every row, without any
		// join condition.
		return getSqlSupport().queryCount(getGetCountSql());
	}

	/**
	 * 删除所有的数据记录
	 */
	public void deleteAll() {
		// Runs "DELETE FROM table" with no WHERE clause, removing every row.
		getSqlSupport().updateRecord(getDelAllSql());
	}

	/*****************************************************************************
	 * 
	 * 通用get方法的帮助方法
	 * 
	 ***************************************************************************/

	/**
	 * 根据联合主键生成查询条件 要求传入联合主键的值列表长度和定义一致，顺序正确
	 * 
	 * @param _uKey
	 * @return
	 */
	protected String genUKeyCondition(UnionKey _uKey) {

		// The configured columns are split on commas without trimming, so any spaces in the config
		// stay in the column names.
		String[] uKeyColumns = getObjectConfig().getUnionKeyColumn().split(",");
		int l = uKeyColumns.length;

		// The value count must match the column count. Values are not bound here, so the caller
		// must pass them in the same order as the columns.
		if (_uKey.getValues().size() != l) {
			throw new DBSupportRuntimeException(" 传入联合主键个数与定义不符 ");
		}

		// For "uid,bid" this returns "uid = ?  AND bid = ? ".
		String[] cons = new String[l];
		for (int i = 0; i < l; i++) {
			cons[i] = uKeyColumns[i] + " = ? ";
		}

		return StringUtils.join(cons, " AND ");
	}

	/**
	 * 用于队列Map，主键获取对象，
	 * 
	 * @param _sql
	 * @return
	 */
	public Map<IDType, DomainObject> queryMap(String _sql) {
		// All three public overloads run the SQL and hand the resulting DBResource to the private
		// builder below.
		return queryMap(getSqlSupport().excuteQuery(_sql));
	}

	/**
	 * 用于队列Map，主键获取对象，
	 * 
	 * @param _sql
	 * @return
	 */
	public Map<IDType, DomainObject> queryMap(String _sql, List<Object> _paras) {
		return queryMap(getSqlSupport().excuteQuery(_sql, _paras));
	}

	/**
	 * 用于队列Map，主键获取对象，
	 * 
	 * @param _sql
	 * @return
	 */
	public Map<IDType, DomainObject> queryMap(String _sql, Object... _paras) {
		return queryMap(getSqlSupport().excuteQuery(_sql, _paras));
	}

	/**
	 * 用于队列Map，主键获取对象，
	 * 
	 * @param _dbResource
	 * @return
	 */
	private Map<IDType, DomainObject> queryMap(DBResource _dbResource) {

		try {
			ResultSet rs = _dbResource.getResultSet();
			Map<IDType, DomainObject> objs = new HashMap<IDType, DomainObject>();

			// A null ResultSet yields an empty map.
			if (rs != null) {
				try {
					while (rs.next()) {

						// The key is read by key-column name and cast to IDType without a check,
						// so the SQL must select that column. A repeated key replaces the earlier
						// row in the map.
						objs.put((IDType) rs.getObject(getObjectConfig().getKeyColumn()), getObjectFromRs(rs));
					}
				} catch (SQLException e) {
					throw new DBSupportRuntimeException(" 查询一组对象返回Map 出错: " + e.getMessage(), e);
				}
			}
			return objs;
		} finally {
			_dbResource.close();
		}
	}

	/**
	 * 用于队列Map，联合主键获取对象
	 * 
	 * @param _sql
	 * @return
	 */
	public Map<UnionKey, DomainObject> queryMapByUnionKey(String _sql) {
		return queryMapByUnionKey(getSqlSupport().excuteQuery(_sql));
	}

	/**
	 * 用于队列Map，联合主键获取对象
	 * 
	 * @param _sql
	 * @return
	 */
	public Map<UnionKey, DomainObject> queryMapByUnionKey(String _sql, List<Object> _paras) {
		return queryMapByUnionKey(getSqlSupport().excuteQuery(_sql, _paras));
	}

	/**
	 * 用于队列Map，联合主键获取对象
	 * 
	 * @param _sql
	 * @return
	 */
	public Map<UnionKey, DomainObject> queryMapByUnionKey(String _sql, Object... _paras) {
		return queryMapByUnionKey(getSqlSupport().excuteQuery(_sql, _paras));
	}

	/**
	 * 用于按照特定的联合主键建索引
	 * 
	 * @param _dbResource
	 * @return
	 */
	private Map<UnionKey, DomainObject> queryMapByUnionKey(DBResource _dbResource) {
		try {
			ResultSet rs = _dbResource.getResultSet();
			Map<UnionKey, DomainObject> objs = new HashMap<UnionKey, DomainObject>();

			if (rs != null) {
				try {
					while (rs.next()) {
						UnionKey uKey = new UnionKey();

						// Values are collected in configured column order, which matches the order
						// of genUKeyCondition's placeholders.
						String[] unionColumns = getObjectConfig().getUnionKeyColumn().split(",");

						int l = unionColumns.length;
						List<Object> value = new ArrayList<Object>();

						for (int i = 0; i < l; i++) {
							value.add(rs.getObject(unionColumns[i]));
						}

						uKey.setValues(value);

						// Each row gets a fresh UnionKey; whether rows with equal key values
						// collapse into one entry depends on UnionKey's equality.
						objs.put(uKey, getObjectFromRs(rs));
					}
				} catch (SQLException e) {
					throw new DBSupportRuntimeException(" 根据联合主键查询一组对象返回Map 出错: " + e.getMessage(), e);
				}
			}
			return objs;
		} finally {
			_dbResource.close();
		}
	}
}
