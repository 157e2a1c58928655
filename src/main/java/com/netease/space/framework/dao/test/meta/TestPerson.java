/*
 * Serializable person record holding a name and an int gender. Its id is 0 until
 * TestPersonDaoSqlImpl.add allocates one, and that id is read back afterwards as the user id of a
 * PPMM or SSGG.
 */
package com.netease.space.framework.dao.test.meta;

import java.io.Serializable;

public class TestPerson implements Serializable
{
    private static final long serialVersionUID = 4221525500773304692L;
    private long id;
    private int gender;
    private String name;
    public long getId()
    {
        return id;
    }
    public void setId(long _id)
    {
        id = _id;
    }
    public int getGender()
    {
        return gender;
    }
    public void setGender(int _gender)
    {
        gender = _gender;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String _name)
    {
        name = _name;
    }
    
    
}
