package com.netease.memcache.obj;

import com.netease.memcache.BatchReadParas;
import com.netease.memcache.BatchReadResult;
import com.netease.memcache.Subkey;
import com.netease.memcache.config.ICacheObjectConfig;

import java.io.Serializable;
import java.util.Map;

/**
 * Adds reads and removals by the plain object key, subkey indexes and batch reads. A subkey entry
 * stores only the main key string, so a lookup takes two steps: get the main key, then fetch the
 * object. removeObject does not touch subkeys, so getKeyFromSubkey can still return a key whose
 * object is gone.
 */
public interface IDomainObjectCacheManager<DomainObject extends Serializable> extends
        IAbstractObjectCacheManager<DomainObject> {
    /**
     * Retrieve an DomainObject instance from memcache server by key based on
     * config
     * 
     * @param _key
     * @param _config
     * @return
     */
    public DomainObject getObjectByKey(String _key, ICacheObjectConfig _config);

    /**
     * Retrieve a map of DomainObject instances from memcache server based on
     * keys and config
     * 
     * @param _keys
     * @param _config
     * @return
     */
    public Map<String, DomainObject> getObjectsByKeys(String[] _keys, ICacheObjectConfig _config);

    /**
     * Remove an DomainObject instance from memcache server by key based on
     * config
     * 
     * @param _key
     * @param _config
     * @return
     */
    public boolean removeObjectByKey(String _key, ICacheObjectConfig _config);

    /**
     * 根据多个主键Key删除Cache中对象数据, 请注意: 该操作并非原子操作和全成全败, 存在部分删除缓存失败情况.
     *  返回值为成功删除条数(0~Int.MAX), 删除失败返回-1.
     * @param keys
     * @param objectConfig
     * @return
     */
    public int removeObjectsByKeys(String[] keys, ICacheObjectConfig objectConfig);

    /**
     * Add subkey-key index into memcache server based on subkey and config
     * 
     * @param _subkey
     * @param _key
     * @param _config
     * @return
     */
    public boolean addSubkey(Subkey _subkey, String _key, ICacheObjectConfig _config);

    /**
     * Retrieve main key from memcache server based on subkey and config
     * 
     * @param _subkey
     * @param _config
     * @return
     */
    public String getKeyFromSubkey(Subkey _subkey, ICacheObjectConfig _config);

    /**
     * Remove key-subkey index from memcache server based on _subkey and _config
     * 
     * @param _subkey
     * @param _config
     * @return
     */
    public boolean removeSubkey(Subkey _subkey, ICacheObjectConfig _config);
    
    /**
     * Batch read DomainObject
     * @param _batchReadPara
     * @param _ttl
     * @param _config
     * @return
     */
    public BatchReadResult<DomainObject> batchRead(BatchReadParas _batchReadPara, long _ttl,ICacheObjectConfig _config);
}
