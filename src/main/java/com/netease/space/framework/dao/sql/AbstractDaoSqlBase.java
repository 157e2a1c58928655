/*
 * Holds the SQL for the whole-table operations of one configured table: select all, delete all,
 * all ids, count, and a select prefix that ends ready for a caller's condition. setObjectConfig
 * derives all five strings from the config, so it must run before any query method. Results come
 * back as lists, id arrays, or maps keyed by the key column or by the union key columns. Both map
 * builders close the database resource in every case.
 */
package com.netease.space.framework.dao.sql;

import com.netease.dbsupport.DBResource;
import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.memcache.UnionKey;
import com.netease.space.framework.dao.IAbstractDao;
import com.netease.space.framework.dao.config.IDaoObjectConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractDaoSqlBase<DomainObject>
        extends CommonObjectDaoSqlBase<DomainObject>
        implements IAbstractDao<DomainObject> {

    private IDaoObjectConfig m_objectConfig;
    private String m_selectAllSql;
    private String m_delAllSql;
    private String m_getAllIdsSql;
    private String m_getCountSql;
    private String m_getByIdSqlPrefix;
    /**
     * Upper bound used by invalidIds; the constructor sets it to 10000.
     */
    private int m_maxIdLength;

    public AbstractDaoSqlBase() {
        this.m_maxIdLength = 10000;
    }

    public int getMaxIdLength() {
        return this.m_maxIdLength;
    }

    public void setMaxIdLength(final int _maxIdLength) {
        this.m_maxIdLength = _maxIdLength;
    }

    public String getGetByIdSqlPrefix() {
        return this.m_getByIdSqlPrefix;
    }

    public void setGetByIdSqlPrefix(final String _getByIdSqlPrefix) {
        this.m_getByIdSqlPrefix = _getByIdSqlPrefix;
    }

    public String getSelectAllSql() {
        return this.m_selectAllSql;
    }

    public void setSelectAllSql(final String _selectAllSql) {
        this.m_selectAllSql = _selectAllSql;
    }

    public String getDelAllSql() {
        return this.m_delAllSql;
    }

    public void setDelAllSql(final String _delAllSql) {
        this.m_delAllSql = _delAllSql;
    }

    public String getGetAllIdsSql() {
        return this.m_getAllIdsSql;
    }

    public void setGetAllIdsSql(final String _getAllIdsSql) {
        this.m_getAllIdsSql = _getAllIdsSql;
    }

    public String getGetCountSql() {
        return this.m_getCountSql;
    }

    public void setGetCountSql(final String _getCountSql) {
        this.m_getCountSql = _getCountSql;
    }

    public IDaoObjectConfig getObjectConfig() {
        return this.m_objectConfig;
    }

    /**
     * All five SQL strings are regenerated here and nowhere else, so later changes inside the same
     * config object are not picked up until this setter is called again.
     */
    public void setObjectConfig(final IDaoObjectConfig _objectConfig) {
        this.m_objectConfig = _objectConfig;
        this.genSelectAllSql();
        this.genDelAllSql();
        this.genGetAllIdsSql();
        this.genGetCountSql();
        this.genGetByIdSqlPrefix();
    }

    private void genSelectAllSql() {
        //SELECT * FROM TABLE_NAME
        final StringBuilder sb = new StringBuilder();
        // With a join table, only the configured fields are selected, from both tables joined by a
        // comma, with the join condition as the WHERE clause when one is set.
        if (this.getObjectConfig().getJoinTable() != null) {
            sb.append("select " + this.getObjectConfig().getFields() + " from ");
            sb.append(this.getObjectConfig().getTableName() + "," + this.getObjectConfig().getJoinTable());
            if (this.getObjectConfig().getJoinCondition() != null) {
                sb.append(" where ( " + this.getObjectConfig().getJoinCondition() + " ) ");
            }
        } else {
            sb.append("SELECT * FROM ");
            sb.append(this.getObjectConfig().getTableName());
        }

        this.setSelectAllSql(sb.toString());
    }

    private void genGetByIdSqlPrefix() {
        //SELECT * FROM TABLE_NAME where 
        final StringBuilder sb = new StringBuilder();
        if (this.getObjectConfig().getJoinTable() != null) {
            sb.append("select " + this.getObjectConfig().getFields() + " from ");
            // The prefix always ends in a place where a condition can be appended: with join
            // condition "a.id=b.id" it ends "where  ( a.id=b.id ) AND ", and without a join it
            // ends "where ".
            sb.append(this.getObjectConfig().getTableName() + "," + this.getObjectConfig().getJoinTable() + " where ");
            if (this.getObjectConfig().getJoinCondition() != null) {
                sb.append(" ( " + this.getObjectConfig().getJoinCondition() + " ) AND ");
            }
        } else {
            sb.append("SELECT * FROM ");
            sb.append(this.getObjectConfig().getTableName() + " where ");
        }
        this.setGetByIdSqlPrefix(sb.toString());
    }

    private void genDelAllSql() {
        //DELETE FROM TABLE_NAME
        final StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        sb.append(this.getObjectConfig().getTableName());
        this.setDelAllSql(sb.toString());
    }

    private void genGetAllIdsSql() {
        //SELECT KEY_COLUMN_NAME FROM TABLE_NAME
        final StringBuilder sb = new StringBuilder(20 + 20);
        sb.append("SELECT ");
        sb.append(this.getObjectConfig().getKeyColumn());
        sb.append(" FROM ");
        sb.append(this.getObjectConfig().getTableName());
        this.setGetAllIdsSql(sb.toString());
    }

    private void genGetCountSql() {
        //SELECT count(*) FROM TABLE_NAME
        final StringBuilder sb = new StringBuilder(15 + 20);
        sb.append("SELECT count(*) FROM ");
        sb.append(this.getObjectConfig().getTableName());
        this.setGetCountSql(sb.toString());
    }

    /**
     * Only ids of 1 or more count as valid; zero and negative ids are rejected.
     */
    protected boolean invalidId(final long _id) {
        if (_id <= 0L) {
            return true;
        }
        return false;
    }

    protected boolean invalidIds(final Long[] _ids) {
        // A null or empty array is reported as invalid, while an oversized one throws instead of
        // returning true.
        if (_ids == null || _ids.length == 0) {
            return true;
        } else {
            // The comparison is >=, so with the default of 10000, exactly 10000 ids throws and
            // 9999 pass. The stack trace is printed first to show the caller.
            if (_ids.length >= this.getMaxIdLength()) {
                System.out.println(" ID 串长度 " + _ids.length + " , 规定最大长度 " + this.getMaxIdLength());
                final StackTraceElement[] stkElts = Thread.currentThread().getStackTrace();
                for (StackTraceElement element : stkElts) {
                    System.out.println(element);
                }
                throw new DBSupportRuntimeException(" ID 串长度 " + _ids.length + " , 规定最大长度 " + this.getMaxIdLength());
            }

        }
        return false;
    }

    public long allocateRecordId() {
        // The id comes from the SQL support, keyed by this table's name.
        return this.getSqlSupport().allocateRecordId(this.getObjectConfig().getTableName());
    }
    
    public boolean update(final DomainObject _object) {
    	// Always throws; subclasses that need whole-object updates must override this.
    	throw new UnsupportedOperationException("整个对象更新较慢，会影响数据库性能，默认不做实现");
    }

    public List<DomainObject> getAll() {
        return this.queryObjects(this.getSelectAllSql());
    }

    public List<DomainObject> getAll(final int _limit, final int _offset) {
        final StringBuilder sb = new StringBuilder(this.getSelectAllSql());
        // The paging clause is added by the inherited appendLimitSql after the full select,
        // including any join condition.
        this.appendLimitSql(sb, _limit, _offset);
        return this.queryObjects(sb.toString());
    }

    public Long[] getAllIds() {
        return this.queryIds(this.getGetAllIdsSql());
    }

    public Long[] getAllIds(final int _limit, final int _offset) {
        final StringBuilder sb = new StringBuilder(this.getGetAllIdsSql());
        this.appendLimitSql(sb, _limit, _offset);
        return this.queryIds(sb.toString());
    }

    public long getCount() {
        return this.getSqlSupport().queryCount(this.getGetCountSql());
    }

    public void deleteAll() {
        this.getSqlSupport().updateRecord(this.getDelAllSql());
    }

    protected String genUKeyCondition(final UnionKey _uKey) {
        // One placeholder is built per configured column, so "a,b" gives "a = ?  AND b = ? ", and
        // the caller binds the key values in the same order.
        final String[] uKeyColumns = this.getObjectConfig().getUnionKeyColumn().split(",");
        final int l = uKeyColumns.length;
        // The key must have exactly as many values as there are configured columns, or the call
        // throws before any SQL is built.
        if (_uKey.getValues().size() != l) {
            throw new DBSupportRuntimeException(" 传入联合主键个数与定义不符 ");
        }
        final String[] cons = new String[l];
        for (int i = 0; i < l; i++) {
            cons[i] = uKeyColumns[i] + " = ? ";
        }
        return StringUtils.join(cons, " AND ");
    }

    public Map<Long,DomainObject> queryMap(final String _sql) {
        return this.queryMap(this.getSqlSupport().excuteQuery(_sql));
    }

    public Map<Long,DomainObject> queryMap(final String _sql, final List<Object> _paras) {
        return this.queryMap(this.getSqlSupport().excuteQuery(_sql, _paras));
    }

    public Map<Long,DomainObject> queryMap(final String _sql, final Object... _paras) {
        return this.queryMap(this.getSqlSupport().excuteQuery(_sql, _paras));
    }

    /**
     * Shared by the three public queryMap overloads. A null result set gives an empty map, and SQL
     * errors are rethrown as DBSupportRuntimeException.
     */
    private Map<Long,DomainObject> queryMap(final DBResource _dbResource) {
        try {
            final ResultSet rs = _dbResource.getResultSet();
            final Map<Long,DomainObject> objs = new HashMap<Long,DomainObject>();
            if (rs != null) {
                try {
                    while (rs.next()) {
                        // Rows that share a key value overwrite each other, so the last row read
                        // wins.
                        objs.put(rs.getLong(this.getObjectConfig().getKeyColumn()), this.getObjectFromRs(rs));
                    }
                    return objs;
                } catch (SQLException e) {
                    throw new DBSupportRuntimeException(" 查询一组对象返回Map 出错: " + e.getMessage(), e);
                }
            } else {
                return objs;
            }
        } finally {
            // The resource is closed on every path, including an empty result and a thrown
            // exception.
            _dbResource.close();
        }
    }

    public Map<UnionKey,DomainObject> queryMapByUnionKey(final String _sql) {
        return this.queryMapByUnionKey(this.getSqlSupport().excuteQuery(_sql));
    }

    public Map<UnionKey,DomainObject> queryMapByUnionKey(final String _sql, final List<Object> _paras) {
        return this.queryMapByUnionKey(this.getSqlSupport().excuteQuery(_sql, _paras));
    }

    public Map<UnionKey,DomainObject> queryMapByUnionKey(final String _sql, final Object... _paras) {
        return this.queryMapByUnionKey(this.getSqlSupport().excuteQuery(_sql, _paras));
    }

    private Map<UnionKey,DomainObject> queryMapByUnionKey(final DBResource _dbResource) {
        try {
            final ResultSet rs = _dbResource.getResultSet();
            final Map<UnionKey,DomainObject> objs = new HashMap<UnionKey,DomainObject>();
            if (rs != null) {
                try {
                    while (rs.next()) {
                        final UnionKey uKey = new UnionKey();
                        // The column list is split again for every row, in configured order.
                        final String[] unionColumns = this.getObjectConfig().getUnionKeyColumn().split(",");
                        final int l = unionColumns.length;
                        final List<Object> value = new ArrayList<Object>();
                        for (int i = 0; i < l; i++) {
                            // Values are read by column name with getObject, so each one keeps the
                            // JDBC type the driver returns.
                            value.add(rs.getObject(unionColumns[i]));
                        }
                        uKey.setValues(value);
                        objs.put(uKey, this.getObjectFromRs(rs));
                    }
                    return objs;
                } catch (SQLException e) {
                    throw new DBSupportRuntimeException(" 根据联合主键查询一组对象返回Map 出错: " + e.getMessage(), e);
                }
            } else {
                return objs;
            }
        } finally {
            _dbResource.close();
        }
    }

}
