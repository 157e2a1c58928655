/*
 * Persists PPMM objects to the PPMM table and rebuilds them from result rows, using the id
 * allocation, SQL support and deleteAll inherited from PolicyObjectDaoSqlBase. addMV and removeAll
 * only delegate to add and deleteAll.
 */
package com.netease.space.framework.dao.test.dao.impl.sql;

import com.netease.space.framework.dao.sql.PolicyObjectDaoSqlBase;
import com.netease.space.framework.dao.test.dao.PPMMDao;
import com.netease.space.framework.dao.test.meta.PPMM;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PPMMDaoSqlImpl extends PolicyObjectDaoSqlBase<PPMM> implements PPMMDao
{
    @Override
    public boolean add(PPMM _object)
    {
        // A result of -1 counts as failure, so nothing is inserted and the object's id stays
        // untouched.
        long generateValue = allocateRecordId();

        if(generateValue == -1)
        {
            return false;
        }

        _object.setId(generateValue);

        // Values follow the placeholder order ID, UserID, Content. The id was set just above, so
        // it stays on the object even if this insert returns false.
        return this.getSqlSupport().addRecord("insert into PPMM (ID,UserID,Content) values(?,?,?)", generateValue, _object.getUserId(), _object
                .getContent());
    }

    @Override
    public PPMM getObjectFromRs(ResultSet _rs) throws SQLException
    {
        PPMM model = new PPMM();

        model.setId(_rs.getLong("ID"));

        model.setUserId(_rs.getLong("UserID"));

        model.setContent(_rs.getString("Content"));

        return model;
    }

    @Override
    public boolean addMV(PPMM _mv)
    {
        return this.add(_mv);
    }

    @Override
    public void removeAll()
    {
       deleteAll();
    }

}
