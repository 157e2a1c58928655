/*
 * Contract that finds, deletes and bulk-fetches objects by UnionKey rather than by id, and can
 * also map a UnionKey to its long id.
 */
package com.netease.space.framework.dao;

import com.netease.memcache.UnionKey;

import java.util.List;
import java.util.Map;

public interface IUKeyDomainObjectDao<DO> extends IAbstractDao<DO>
{

    public abstract DO getByUKey(UnionKey _uKey);

    public abstract boolean deleteByUKey(UnionKey _uKey);

    public abstract long getIdByUKey(UnionKey _uKey);

    public abstract Map<UnionKey, DO> getObjectMapByUKeys(UnionKey[] _uKeys);

    public abstract List<DO> getAllByUKeys(UnionKey[] _uKeys);
    
}
