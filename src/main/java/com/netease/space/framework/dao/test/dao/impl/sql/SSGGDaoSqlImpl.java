/*
 * Persists SSGG objects to the SSGG table and maps rows back into them. It relies on the id
 * allocation, SQL support and deleteAll that come from PolicyObjectDaoSqlBase. addSG and removeAll
 * simply delegate to add and deleteAll.
 */
package com.netease.space.framework.dao.test.dao.impl.sql;

import com.netease.space.framework.dao.sql.PolicyObjectDaoSqlBase;
import com.netease.space.framework.dao.test.dao.SSGGDao;
import com.netease.space.framework.dao.test.meta.SSGG;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SSGGDaoSqlImpl extends PolicyObjectDaoSqlBase<SSGG> implements SSGGDao
{

    @Override
    public boolean add(SSGG _object)
    {

        // -1 means no id could be allocated; add then returns false and inserts nothing.
        long generateValue = allocateRecordId();

        if(generateValue == -1)
        {
            return false;
        }

        _object.setId(generateValue);

        // Arguments match ID, UserID, Content in order. The object already carries the new id
        // before this call, whatever addRecord returns.
        return this.getSqlSupport().addRecord("insert into SSGG (ID,UserID,Content) values(?,?,?)", generateValue, _object.getUserId(), _object
                .getContent());
    }

    @Override
    public SSGG getObjectFromRs(ResultSet _rs) throws SQLException
    {
        SSGG model = new SSGG();

        model.setId(_rs.getLong("ID"));

        model.setUserId(_rs.getLong("UserID"));

        model.setContent(_rs.getString("Content"));

        return model;
    }

    @Override
    public boolean addSG(SSGG _sg)
    {

        return this.add(_sg);
    }

    @Override
    public void removeAll()
    {
        this.deleteAll();
    }

}
