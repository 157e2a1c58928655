/*
 * UnionKey-based contract in which each call also takes a long policy. It covers single and bulk
 * fetch and delete, id lookup, and operations over all objects under one policy.
 */
package com.netease.space.framework.dao;

import com.netease.memcache.UnionKey;

import java.util.List;
import java.util.Map;

public interface IUKeyPolicyObjectDao<DO> extends IAbstractDao<DO>
{

    public abstract DO getByUKey(UnionKey _uKey, long _policy);

    public abstract boolean deleteByUKey(UnionKey _uKey, long _policy);

    public abstract int deleteByUKeys(UnionKey[] _uKeys, long _policy);

    public abstract long getIdByUKey(UnionKey _uKey, long _policy);

    public abstract Map<UnionKey, DO> getObjectMapByUKeys(UnionKey[] _uKeys, long _policy);

    public abstract List<DO> getAllByUKeys(UnionKey[] _uKeys, long _policy);

    public abstract long deleteByPolicyId(long _policy);

    public abstract List<DO> getAllByPolicyId(long _policy);

    public abstract List<DO> getAllByPolicyId(long _policy, int _limit, int _offset,
            String _orderColumnName, boolean _orderIsAsc);

    /**
     * Returns the keys under a policy, either all of them or as a page ordered by a named column
     * with a given limit and offset.
     */
    public abstract UnionKey[] getUKeysByPolicyId(long _policy);

    public abstract UnionKey[] getUKeysByPolicyId(long _policy, int _limit, int _offset,
            String _orderColumnName, boolean _orderIsAsc);
    
}
