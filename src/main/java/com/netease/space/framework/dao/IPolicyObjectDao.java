/*
 * Policy-keyed contract fixed to long ids and long policies. It parallels IPolicyGenericObjectDao
 * but extends IAbstractDao, so it also carries the object config accessors.
 */
package com.netease.space.framework.dao;

import java.util.List;
import java.util.Map;

public interface IPolicyObjectDao<DO> extends IAbstractDao<DO>
{

    public abstract DO getById(long _id, long _policy);

    /**
     * Returns an int, while the single deleteById returns a boolean.
     */
    public abstract int deleteByIds(Long[] _ids, long _policy);

    public abstract boolean deleteById(long _id, long _policy);

    public abstract long deleteByPolicyId(long _policy);

    public abstract List<DO> getAllByPolicyId(long _policy);

    public abstract List<DO> getAllByPolicyId(long _policy, int _limit, int _offset);

    public abstract List<DO> getAllByPolicyId(long _policy, int _limit, int _offset,
            String _orderColumnName, boolean _orderIsAsc);

    public abstract Long[] getAllIdsByPolicyId(long _policy);

    public abstract Long[] getAllIdsByPolicyId(long _policy, int _limit, int _offset);

    public abstract Long[] getAllIdsByPolicyId(long _policy, int _limit, int _offset,
            String _orderColumnName, boolean _orderIsAsc);

    /**
     * Unlike deleteByPolicyId, which returns a long, the count here is an int.
     */
    public abstract int getCountByPolicyId(long _policy);

    public abstract Map<Long, DO> getIdObjectMapByIds(Long[] _ids, long _policy);

    /**
     * Bulk fetches take either one policy for all the ids or a Long array of policies.
     */
    public abstract Map<Long, DO> getIdObjectMapByIds(Long[] _ids, Long[] _policies);
    
    public abstract List<DO> getAllByIds(Long[] _ids, long _policy);

    public abstract List<DO> getAllByIds(Long[] _ids, Long[] _policies);
    
}
