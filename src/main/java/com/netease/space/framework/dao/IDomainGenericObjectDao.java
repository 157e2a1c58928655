/*
 * Adds lookup and delete by a single id, and bulk fetch by an id array as either an id-keyed map
 * or a list.
 */
package com.netease.space.framework.dao;

import java.util.List;
import java.util.Map;

public interface IDomainGenericObjectDao<DO, IDType> extends IAbstractGenericDao<DO, IDType>
{

    public abstract DO getById(IDType _id);

    public abstract boolean deleteById(IDType _id);

    public abstract Map<IDType, DO> getObjectMapByIds(IDType[] _ids);

    public abstract List<DO> getAllByIds(IDType[] _ids);
    
}
