/*
 * Serializable link between one GG id and one MM id, plus its own id. The link is built in
 * TestServiceImpl from the ids that addSSGG and addPPMM return, and stored by
 * PersonMappingDaoSqlImpl.
 */
package com.netease.space.framework.dao.test.meta;

import java.io.Serializable;

public class PersonMapping implements Serializable
{
    private static final long serialVersionUID = -1543801510724231229L;
    private long id;
    private long ggId;
    private long mmId;
    public long getId()
    {
        return id;
    }
    public void setId(long _id)
    {
        id = _id;
    }
    public long getGgId()
    {
        return ggId;
    }
    public void setGgId(long _ggId)
    {
        ggId = _ggId;
    }
    public long getMmId()
    {
        return mmId;
    }
    public void setMmId(long _mmId)
    {
        mmId = _mmId;
    }
    
    
    
}
