package com.netease.memcache.obj;

import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.manager.IMemcacheManager;

import java.io.Serializable;

/**
 * Same write contract as the string-key manager, but implementations build the cache key with the
 * config's union-key method rather than the plain key method.
 */
public interface IAbstractUKeyObjectCacheManager<DomainObject extends Serializable> {
    /**
     * 将缓存对象添加到服务器
     * 
     * @param object
     *            缓存的对象
     * @param objectConfig
     *            缓存的配置
     * @return
     */
    public boolean addObject(DomainObject object, ICacheObjectConfig objectConfig);


    /**
     * 从服务器中删除缓存数据
     * 
     * @param object
     *            缓存的对象
     * @param objectConfig
     *            缓存的配置
     * @return
     */
    public boolean removeObject(DomainObject object, ICacheObjectConfig objectConfig);

    /**
     * 更新缓存对象
     * 
     * @param object
     *            更新的缓存对象
     * @return 是否更新成功
     */
    public boolean updateObject(DomainObject object, ICacheObjectConfig objectConfig);

    /**
     * Returns the memcache manager that every operation delegates to.
     */
    public IMemcacheManager getMemcacheManager();
}
