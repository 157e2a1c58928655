/*
 * Contract in which each object is reached through an id together with a policy value, whose type
 * is a separate type parameter. Besides fetch and delete by id and policy, it offers operations
 * over everything under one policy: delete all, count, and list the objects or their ids.
 */
package com.netease.space.framework.dao;

import java.util.List;
import java.util.Map;

public interface IPolicyGenericObjectDao<DO, IDType, PolicyType> extends
        IAbstractGenericDao<DO, IDType>
{

    public abstract DO getById(IDType _id, PolicyType _policy);

    public abstract int deleteByIds(IDType[] _id, PolicyType _policy);

    public abstract boolean deleteById(IDType _id, PolicyType _policy);

    public abstract long deleteByPolicyId(PolicyType _policy);

    /**
     * There are three list forms: everything, a page by limit and offset, and a page ordered by a
     * named column with an ascending flag; getAllIdsByPolicyId mirrors them.
     */
    public abstract List<DO> getAllByPolicyId(PolicyType _policy);

    public abstract List<DO> getAllByPolicyId(PolicyType _policy, int _limit, int _offset);

    public abstract List<DO> getAllByPolicyId(PolicyType _policy, int _limit, int _offset,
            String _orderColumnName, boolean _orderIsAsc);

    public abstract IDType[] getAllIdsByPolicyId(PolicyType _policy);

    public abstract IDType[] getAllIdsByPolicyId(PolicyType _policy, int _limit, int _offset);

    public abstract IDType[] getAllIdsByPolicyId(PolicyType _policy, int _limit, int _offset,
            String _orderColumnName, boolean _orderIsAsc);

    public abstract long getCountByPolicyId(PolicyType _policy);

    public abstract Map<IDType, DO> getObjectMapByIds(IDType[] _ids, PolicyType _policy);

    public abstract Map<IDType, DO> getObjectMapByIds(IDType[] _ids, PolicyType[] _policies);
    
    public abstract List<DO> getAllByIds(IDType[] _ids, PolicyType _policy);

    public abstract List<DO> getAllByIds(IDType[] _ids, PolicyType[] _policies);
    
}
