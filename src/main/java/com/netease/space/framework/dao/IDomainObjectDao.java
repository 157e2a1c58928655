/*
 * Id-based contract over long ids: single fetch and delete, a bulk delete that returns an int,
 * bulk fetch as a map or a list, and updates to named columns.
 */
package com.netease.space.framework.dao;

import java.util.List;
import java.util.Map;

public interface IDomainObjectDao<DO> extends IAbstractDao<DO>
{

    public abstract DO getById(long _id);

    public abstract boolean deleteById(long _id);

    public abstract int deleteByIds(Long[] _ids);

    public abstract Map<Long, DO> getIdObjectMapByIds(Long[] _ids);

    public abstract List<DO> getAllByIds(Long[] _ids);

    /**
     * There are four overloads: a single column name or an array of names, each with or without an
     * explicit count, and all of them take the _isInc flag.
     */
    public abstract boolean updateColumnCount(long _id, String _columnName, boolean _isInc);

    public abstract boolean updateColumnCount(long _id, String _columnName, int _count, boolean _isInc);

    public abstract boolean updateColumnCount(long _id, String[] _columnNames, boolean _isInc);

    public abstract boolean updateColumnCount(long _id, String[] _columnNames, Integer[] _counts,
            boolean _isInc);

    public abstract boolean updateColumnValue(long _id, String _columnName, Object _value);

    public abstract boolean updateColumnValues(long _id, String[] _columnNames, Object[] _values);

}
