/*
 * Declares reads and removals of cached domain objects addressed by a UnionKey, on top of the
 * parent's add, update and remove-by-object calls, with no time policy argument.
 */
package com.netease.memcache.obj;

import com.netease.memcache.UnionKey;
import com.netease.memcache.config.ICacheObjectConfig;

import java.io.Serializable;
import java.util.Map;

public interface IUKeyDomainObjectCacheManager<DomainObject extends Serializable> extends
        IAbstractUKeyObjectCacheManager<DomainObject> {

    /**
     * 根据主键Key获取Cache中的数据
     * 
     * @param key
     * @param objectConfig
     * @return
     */
    public DomainObject getObjectByKeyByUnionKey(UnionKey key, ICacheObjectConfig objectConfig);

    /**
     * 根据主键Key删除Cache中对象
     * 
     * @param key
     * @param objectConfig
     * @return
     */
    public boolean removeObjectByUnionKey(UnionKey key, ICacheObjectConfig objectConfig);

    /**
     * The result map is keyed by String rather than UnionKey, so callers look entries up by cache
     * key strings.
     */
    public Map<String, DomainObject> getObjectsByUKeys(UnionKey[] keys, ICacheObjectConfig objectConfig);

}
