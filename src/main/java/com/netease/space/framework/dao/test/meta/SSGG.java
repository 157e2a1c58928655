/*
 * Serializable value object for one SSGG row: an id, a user id and content. The id is 0 until
 * SSGGDaoSqlImpl.add assigns one, and userId holds the id of a stored TestPerson.
 */
package com.netease.space.framework.dao.test.meta;

import java.io.Serializable;

public class SSGG implements Serializable
{
    private static final long serialVersionUID = 5260186095643779170L;
    private long id;
    private long userId;
    private String content;
    public long getId()
    {
        return id;
    }
    public void setId(long _id)
    {
        id = _id;
    }
    public long getUserId()
    {
        return userId;
    }
    public void setUserId(long _userId)
    {
        userId = _userId;
    }
    public String getContent()
    {
        return content;
    }
    public void setContent(String _content)
    {
        content = _content;
    }
    
}
