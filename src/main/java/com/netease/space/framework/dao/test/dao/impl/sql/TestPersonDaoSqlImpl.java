/*
 * Persists TestPerson objects to the TestPerson table and rebuilds them from result rows. It uses
 * the id allocation, SQL support and deleteAll inherited from DomainObjectDaoSqlBase. The services
 * call addPerson, which is just add, and then read the freshly assigned id back from the object.
 */
package com.netease.space.framework.dao.test.dao.impl.sql;

import com.netease.space.framework.dao.sql.DomainObjectDaoSqlBase;
import com.netease.space.framework.dao.test.dao.TestPersonDao;
import com.netease.space.framework.dao.test.meta.TestPerson;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TestPersonDaoSqlImpl extends DomainObjectDaoSqlBase<TestPerson> implements TestPersonDao
{

    @Override
    public boolean add(TestPerson _object)
    {
        // On -1 add returns false without writing the id, so the object keeps its prior id, 0 for
        // a new one.
        long generateValue = allocateRecordId();

        if(generateValue == -1)
        {
            return false;
        }

        _object.setId(generateValue);

        // Gender is an int column. The services in this package store 0 or 1 here.
        return this.getSqlSupport().addRecord("insert into TestPerson (ID,Name,Gender) values(?,?,?)", generateValue, _object.getName(), _object
                .getGender());
    }

    @Override
    public TestPerson getObjectFromRs(ResultSet _rs) throws SQLException
    {
        TestPerson model = new TestPerson();

        model.setId(_rs.getLong("ID"));

        model.setName(_rs.getString("Name"));

        // A SQL NULL Gender reads as 0 through getInt, and a NULL Name stays null.
        model.setGender(_rs.getInt("Gender"));

        return model;
    }

    @Override
    public boolean addPerson(TestPerson _person)
    {
        return this.add(_person);
    }

    @Override
    public void removeAll()
    {
        this.deleteAll();
    }
}
