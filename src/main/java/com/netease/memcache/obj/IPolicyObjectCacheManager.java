package com.netease.memcache.obj;

import com.netease.memcache.Subkey;
import com.netease.memcache.config.ICacheObjectConfig;

import java.io.Serializable;
import java.util.Map;

/**
 * Same operations as the domain variant, each with a time policy passed straight to the memcache
 * manager. The inherited add, update and remove of whole objects take no time policy. The per-key
 * overload pairs a policy array with the keys. removeObjectsByKeys returns -1 only for a null
 * array and 0 for an empty one, unlike the domain variant.
 */
public interface IPolicyObjectCacheManager<DomainObject extends Serializable> extends
        IAbstractObjectCacheManager<DomainObject> {
    /**
     * Retrieve an DomainObject instance from memcache server by key based on
     * time policy and config
     * 
     * @param _key
     * @param _timePolicy
     * @param _config
     * @return
     */
    public DomainObject getObjectByKey(String _key, Integer _timePolicy, ICacheObjectConfig _config);

    /**
     * Retrieve a map of DomainObject instances from memcache server by keys
     * based on time policy and config
     * 
     * @param _keys
     * @param _timePolicy
     * @param _config
     * @return
     */
    public Map<String, DomainObject> getObjectsByKeys(String[] _keys, Integer _timePolicy,
            ICacheObjectConfig _config);

    /**
     * Retrieve a map of DomainObject instances from memcache server by keys
     * based on time policy and config, different keys can possess different
     * time policies
     * 
     * @param _keys
     * @param _timePolicies
     * @param _config
     * @return
     */
    public Map<String, DomainObject> getObjectsByKeys(String[] _keys, Integer[] _timePolicies,
            ICacheObjectConfig _config);

    /**
     * Remove an DomainObject instance from memcache server by key based on time
     * policy and config
     * 
     * @param _key
     * @param _timePolicy
     * @param _config
     * @return
     */
    public boolean removeObjectByKey(String _key, Integer _timePolicy, ICacheObjectConfig _config);

    /**
     * 根据多个主键Key删除Cache中对象数据, 请注意: 该操作并非原子操作和全成全败, 存在部分删除缓存失败情况.
     *  返回值为成功删除条数(0~Int.MAX), 删除失败返回-1.
     * @param keys
     * @param objectConfig
     * @return
     */
    public int removeObjectsByKeys(String[] keys, Integer _timePolicy, ICacheObjectConfig objectConfig);

    /**
     * Add subkey-key index into memcache server based on subkey, time policy and config
     * 
     * @param _subkey
     * @param _key
     * @param _config
     * @return
     */
    public boolean addSubkey(Subkey _subkey, String _key, Integer _timePolicy,ICacheObjectConfig _config);

    /**
     * Retrieve main key from memcache server based on subkey, time policy and config
     * 
     * @param _subkey
     * @param _config
     * @return
     */
    public String getKeyFromSubkey(Subkey _subkey, Integer _timePolicy,ICacheObjectConfig _config);

    /**
     * Remove key-subkey index from memcache server based on subkey,time policy and config 
     * 
     * @param _subkey
     * @param _timePolicy
     * @param _config
     * @return
     */
    public boolean removeSubkey(Subkey _subkey, Integer _timePolicy,ICacheObjectConfig _config);
}
