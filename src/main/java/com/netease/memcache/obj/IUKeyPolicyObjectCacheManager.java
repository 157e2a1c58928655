package com.netease.memcache.obj;

import com.netease.memcache.UnionKey;
import com.netease.memcache.config.ICacheObjectConfig;

import java.io.Serializable;
import java.util.Map;

/**
 * Union-key reads and removals that carry a time policy. removeObjectsByUKeys returns -1 only for
 * a null array and 0 for an empty one. Otherwise it counts the successful single removals, so a
 * partial failure lowers the count instead of failing the call.
 */
public interface IUKeyPolicyObjectCacheManager<DomainObject extends Serializable> extends
        IAbstractUKeyObjectCacheManager<DomainObject> {

    /**
     * 根据主键Key获取Cache中的数据
     * @param key
     * @param timePolicy
     * @param objectConfig
     * @return
     */
    public DomainObject getObjectByKeyByUnionKey(UnionKey key, Integer timePolicy, ICacheObjectConfig objectConfig);
    
    /**
     * 根据主键Key删除Cache中对象
     * @param key
     * @param timePolicy
     * @param objectConfig
     * @return
     */
    public boolean removeObjectByUnionKey(UnionKey key, Integer timePolicy, ICacheObjectConfig objectConfig);
    
    /**
     * 根据多个主键Key获取Cache中对象数据
     * @param keys
     * @param timePolicy
     * @param objectConfig
     * @return
     */
    public Map<String, DomainObject> getObjectsByUKeys(UnionKey[] keys, Integer timePolicy, ICacheObjectConfig objectConfig);
    
    /**
     * 根据多个主键Key删除Cache中对象数据, 请注意: 该操作并非原子操作和全成全败, 存在部分删除缓存失败情况.
     *  返回值为成功删除条数(0~Int.MAX), 删除失败返回-1.
     * @param keys
     * @param objectConfig
     * @return
     */
    public int removeObjectsByUKeys(UnionKey[] keys, Integer timePolicy, ICacheObjectConfig objectConfig);
}
