/*
 * Adds primary-key operations on top of the generic base. These cover fetch and delete by one ID,
 * batch fetches by ID arrays, and UPDATE statements that add to, subtract from, or set columns of
 * rows matching one key. Statements are built from the config's table name and key column plus the
 * cached prefixes, and ID and update values are bound as parameters. Column names are concatenated
 * straight into the SQL text.
 */
package com.netease.space.framework.dao.sql;

import com.netease.space.framework.dao.IDomainGenericObjectDao;
import com.netease.space.framework.dao.sql.util.ConditionIdsGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DaoSql 基类
 * 
 * @param <DomainObject>
 */

public abstract class DomainGenericObjectDaoSqlBase<DomainObject, IDType> extends
		AbstractGenericDaoSqlBase<DomainObject, IDType> implements IDomainGenericObjectDao<DomainObject, IDType> {

	/*****************************************************************************
	 * 
	 * 通用 get 方法
	 * 
	 ****************************************************************************/
	/**
	 * 根据主键Id获取对象
	 * 
	 * @param _id
	 */
	public DomainObject getById(IDType _id) {
		// A null ID returns null without querying. Otherwise, without a join this runs "SELECT *
		// FROM t where  ( id=? )" with the ID bound.
		if (invalidId(_id)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(getGetByIdSqlPrefix() + " ( ");
		sb.append(getObjectConfig().getKeyColumn());
		sb.append("=? )");
		return queryObject(sb.toString(), _id);
	}

	/**
	 * 根据主键Id删除对象
	 * 
	 * @param _id
	 * @return 是否删除成功
	 */
	public boolean deleteById(IDType _id) {
		// Builds "DELETE FROM t WHERE id=?" from the cached delete-all statement. The result is
		// whatever updateRecord reports.
		if (invalidId(_id)) {
			return false;
		}
		StringBuilder sb = new StringBuilder(getDelAllSql());
		sb.append(" WHERE ");
		sb.append(getObjectConfig().getKeyColumn());
		sb.append("=?");
		return getSqlSupport().updateRecord(sb.toString(), _id);
	}

	public List<DomainObject> getAllByIds(IDType[] _ids) {
		// Null or empty arrays give an empty list, and arrays at or over getMaxIdLength() throw.
		if (invalidIds(_ids)) {
			return new ArrayList<DomainObject>();
		}

		StringBuilder sb = new StringBuilder(getGetByIdSqlPrefix() + " ( ");
		// The ID condition from ConditionIdsGenerator goes into the SQL text, and no parameters
		// are bound. Rows come back in database order, not in array order.
		sb.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig().getKeyColumn(), 30) + " ) ");
		return queryObjects(sb.toString());
	}

	/**
	 * 用于队列Map，主键获取对象
	 * 
	 * @param _ids
	 * @return
	 */
	public Map<IDType, DomainObject> getObjectMapByIds(IDType[] _ids) {

		if (invalidIds(_ids)) {
			return new HashMap<IDType, DomainObject>();
		}

		StringBuilder sb = new StringBuilder();

		sb.append(getGetByIdSqlPrefix() + " ( ");
		// This is the same condition as getAllByIds, but results are keyed by the key column, so
		// duplicate IDs collapse into one entry.
		sb.append(ConditionIdsGenerator.genCondition(_ids, getObjectConfig().getKeyColumn(), 30) + " ) ");

		return queryMap(sb.toString());
	}

	/*****************************************************************************
	 * 
	 * 更新动作
	 * 
	 ****************************************************************************/
	/**
	 * 更新数值字段,可以做加法，也可以做减法
	 * 
	 * 应用层不控制减法结果的正确性
	 * 
	 * @param _id
	 * @param _columnName
	 * @param _isInc
	 * @return 是否更新成功
	 */
	protected boolean updateColumnCount(IDType _id, String _columnName, boolean _isInc) {
		// Steps the column by exactly 1 in the chosen direction.
		return updateColumnCount(_id, _columnName, 1, _isInc);
	}

	/**
	 * 更新数值字段，注意联合更新只能更新1个主键下的内容
	 * 
	 * @param _id
	 *            主键
	 * @param _columnName
	 *            待更新的字段名
	 * @param _count
	 *            待更新的数值
	 * @param _isInc
	 *            向加还是向减
	 * @return 是否更新成功
	 */
	protected boolean updateColumnCount(IDType _id, String _columnName, int _count, boolean _isInc) {
		StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ");
		sb.append(getObjectConfig().getTableName());
		sb.append(" SET ");
		sb.append(_columnName);
		sb.append("=");
		sb.append(_columnName);
		// For column "views", count 3, increment and ID 7, this runs "UPDATE t SET views=views+?
		// WHERE id=?" with parameters (3, 7). A negative count with increment lowers the value.
		if (_isInc) {
			sb.append("+");
		} else {
			sb.append("-");
		}
		sb.append("? WHERE ");
		sb.append(getObjectConfig().getKeyColumn());
		sb.append("=?");
		return getSqlSupport().updateRecord(sb.toString(), _count, _id);
	}

	/**
	 * 更新多个数值字段,可以做加法，也可以做减法，应用层不控制减法结果的正确性
	 * 
	 * @param _id
	 * @param _columnNames
	 * @param _isInc
	 * @return
	 */
	protected boolean updateColumnCount(IDType _id, String[] _columnNames, boolean _isInc) {
		Integer[] counts = new Integer[_columnNames.length];
		// Every column gets a step of 1, so the array version below builds the statement.
		Arrays.fill(counts, 1);
		return updateColumnCount(_id, _columnNames, counts, _isInc);
	}

	/**
	 * 支持多个字段的更新，每个字段更新大小可以不同。
	 * 
	 * @param _id
	 *            主键
	 * @param _columnNames
	 *            待更新的字段名，需与值一一对应
	 * @param _counts
	 *            更新的值
	 * @param _isInc
	 *            是向加还是向减
	 * @return 是否更新成功
	 */
	protected boolean updateColumnCount(IDType _id, String[] _columnNames, Integer[] _counts, boolean _isInc) {
		StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ");
		sb.append(getObjectConfig().getTableName());
		sb.append(" SET ");
		int i = 0;
		int l = _columnNames.length;
		// There is one slot per count plus a last slot for the ID. _counts must be at least as
		// long as _columnNames, and at least one column is required.
		Object[] paras = new Object[l + 1];
		// All columns except the last get a trailing comma. The last one is written after the loop
		// without a comma.
		for (; i < l - 1; i++) {

			paras[i] = _counts[i];

			sb.append(_columnNames[i]);
			sb.append("=");
			sb.append(_columnNames[i]);
			if (_isInc) {
				sb.append("+ ?,");
			} else {
				sb.append("- ?,");
			}
		}

		paras[i] = _counts[i];

		// 最后一个特殊处理
		sb.append(_columnNames[i]);
		sb.append("=");
		// The post-increment moves i to l, so the ID lands in the final parameter slot.
		sb.append(_columnNames[i++]);
		if (_isInc) {
			sb.append("+ ?");
		} else {
			sb.append("- ?");
		}

		// For columns a and b, counts 2 and 5, ID 9 and increment, this gives "UPDATE t SET a=a+
		// ?,b=b+ ? WHERE id=?" with parameters [2, 5, 9].
		paras[i] = _id;

		sb.append(" WHERE ");
		sb.append(getObjectConfig().getKeyColumn());
		sb.append("=?");
		return getSqlSupport().updateRecord(sb.toString(), paras);
	}

	/**
	 * 更新某个字段值，按=更新
	 * 
	 * @param _id
	 *            主键
	 * @param _columnName
	 *            字段名
	 * @param _value
	 *            更新值
	 * @return 是否更新成功
	 */
	protected boolean updateColumnValue(IDType _id, String _columnName, Object _value) {
		StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ");
		sb.append(getObjectConfig().getTableName());
		sb.append(" SET ");
		sb.append(_columnName);
		sb.append("=?");
		sb.append(" WHERE ");
		sb.append(getObjectConfig().getKeyColumn());
		sb.append("=?");
		// For column "name", value "x" and ID 4, this runs "UPDATE t SET name=? WHERE id=?" with
		// ("x", 4).
		return getSqlSupport().updateRecord(sb.toString(), _value, _id);
	}

	/**
	 * 更新某些字段值。
	 * 
	 * @param _id
	 *            主键ID
	 * @param _columnNames
	 *            字段名列表
	 * @param _values
	 *            更新的值得列表
	 * @return 是否更新成功
	 */
	protected boolean updateColumnValues(IDType _id, String[] _columnNames, Object[] _values) {
		StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ");
		sb.append(getObjectConfig().getTableName());
		sb.append(" SET ");

		// For columns name and age this builds "name=?,age=?", with commas only between entries.
		for (int i = 0; i < _columnNames.length; i++) {
			sb.append(_columnNames[i] + "=?");
			if (i != _columnNames.length - 1) {
				sb.append(",");
			}
		}
		sb.append(" WHERE ");
		sb.append(getObjectConfig().getKeyColumn() + "=? ");

		List<Object> params = new ArrayList<Object>();

		// Values are bound in column order and the ID last. _values needs at least as many entries
		// as there are columns, and extra entries are ignored.
		for (int i = 0; i < _columnNames.length; i++) {
			params.add(_values[i]);
		}

		params.add(_id);

		return getSqlSupport().updateRecord(sb.toString(), params);
	}

}
