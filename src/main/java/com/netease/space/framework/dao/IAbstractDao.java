/*
 * Base data-access contract for one object type: add, update, a count, and lists of objects or
 * Long ids in full and paged forms, plus get and set for its IDaoObjectConfig.
 */
package com.netease.space.framework.dao;

import com.netease.space.framework.dao.config.IDaoObjectConfig;

import java.util.List;

public abstract interface IAbstractDao<DomainObject>
{

    public abstract boolean add(DomainObject _entity);

    public abstract boolean update(DomainObject _entity);

    public abstract long getCount();

    public abstract IDaoObjectConfig getObjectConfig();

    public abstract void setObjectConfig(IDaoObjectConfig _objectConfig);

    public abstract List<DomainObject> getAll();

    /**
     * Paged form that takes a limit and an offset.
     */
    public abstract List<DomainObject> getAll(int _limit, int _offset);

    public abstract Long[] getAllIds();

    /**
     * It takes limit and offset in the same order as the paged getAll.
     */
    public abstract Long[] getAllIds(int _limit, int _offset);
    
}
