/*
 * Persists PersonMapping objects, which hold one GG id and one MM id, to the PersonMapping table
 * and rebuilds them from result rows. It uses the id allocation, SQL support and deleteAll
 * inherited from DomainObjectDaoSqlBase. addPersonMapping and removeAll only forward to add and
 * deleteAll.
 */
package com.netease.space.framework.dao.test.dao.impl.sql;

import com.netease.space.framework.dao.sql.DomainObjectDaoSqlBase;
import com.netease.space.framework.dao.test.dao.PersonMappingDao;
import com.netease.space.framework.dao.test.meta.PersonMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PersonMappingDaoSqlImpl extends DomainObjectDaoSqlBase<PersonMapping> implements PersonMappingDao
{

    @Override
    public boolean add(PersonMapping _object)
    {
        // The check below treats -1 as allocation failure: add returns false before anything is
        // written.
        long generateValue = allocateRecordId();

        if(generateValue == -1)
        {
            return false;
        }

        _object.setId(generateValue);

        // The column list puts MMID before GGID, so the arguments must keep getMmId before getGgId
        // or the two ids end up swapped.
        return this.getSqlSupport().addRecord("insert into PersonMapping (ID,MMID,GGID) values(?,?,?)", generateValue, _object.getMmId(), _object
                .getGgId());
    }

    @Override
    public PersonMapping getObjectFromRs(ResultSet _rs) throws SQLException
    {
        PersonMapping model = new PersonMapping();

        // Columns are read by name from the current row, so their order here is free. A SQL NULL
        // in any of them yields 0, as JDBC getLong does.
        model.setId(_rs.getLong("ID"));

        model.setGgId(_rs.getLong("GGID"));

        model.setMmId(_rs.getLong("MMID"));

        return model;
    }

    @Override
    public boolean addPersonMapping(PersonMapping _mapping)
    {

        return this.add(_mapping);
    }

    @Override
    public void removeAll()
    {
        this.deleteAll();
    }

}
