/*
 * Serves String-keyed domain objects and subkey-to-main-key indexes from memcache, with no time
 * policy. The config turns each object key or subkey into a cache key before the manager call. A
 * subkey entry holds a main key string that a caller can pass to getObjectByKey. batchRead pairs a
 * marker entry with a semicolon-joined key list and fetches the listed objects through
 * getObjectsByKeys.
 */
package com.netease.memcache.obj.impl;

import com.netease.memcache.BatchReadParas;
import com.netease.memcache.BatchReadResult;
import com.netease.memcache.Subkey;
import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.obj.IDomainObjectCacheManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class DomainObjectCacheManagerImpl<DomainObject extends Serializable> extends
        AbstractObjectCacheManagerBase<DomainObject> implements IDomainObjectCacheManager<DomainObject> {
    public DomainObject getObjectByKey(String _key, ICacheObjectConfig _config) {
        return (DomainObject) getMemcacheManager().get(_config.genCacheKeyFromObjectKey(_key));
    }

    /**
     * Null or empty input returns an immutable empty map without contacting the manager; otherwise
     * getMulti's map is returned through an unchecked cast.
     */
    public Map<String, DomainObject> getObjectsByKeys(String[] _keys, ICacheObjectConfig _config) {
        if (invalidKeys(_keys)) {
            return Collections.emptyMap();
        }
        return (Map<String, DomainObject>) (Map) getMemcacheManager().getMulti(
                _config.genCacheKeysFromObjectKeys(_keys));
    }

    public boolean removeObjectByKey(String _key, ICacheObjectConfig _config) {
        return getMemcacheManager().remove(_config.genCacheKeyFromObjectKey(_key));
    }

    /**
     * Returns -1 for null or empty input, else the count of keys whose single removal returned
     * true. Removal is key by key, so earlier removals stay done when a later one fails; three
     * keys with the second failing gives 2.
     */
    public int removeObjectsByKeys(String[] _keys, ICacheObjectConfig _config) {
        int count = -1;
        if (invalidKeys(_keys))
            return count;
        count = 0;
        for (String key : _keys)
            if (removeObjectByKey(key, _config))
                count++;
        return count;
    }

    /**
     * The entry's value is the main key string itself, which getKeyFromSubkey reads back with a
     * String cast.
     */
    public boolean addSubkey(Subkey _subkey, String _key, ICacheObjectConfig _config) {
        return getMemcacheManager().set(_config.genSubkey(_subkey), _key);
    }

    public String getKeyFromSubkey(Subkey _subkey, ICacheObjectConfig _config) {
        return (String) getMemcacheManager().get(_config.genSubkey(_subkey));
    }

    public boolean removeSubkey(Subkey _subkey, ICacheObjectConfig _config) {
        return getMemcacheManager().remove(_config.genSubkey(_subkey));
    }

    /**
     * A missing marker under the batch main key means the result is flagged timed out and no
     * objects are read; the marker is then written with the given ttl. Only when the marker exists
     * is the key list read.
     */
    public BatchReadResult<DomainObject> batchRead(BatchReadParas _batchReadPara, long _ttl,
            ICacheObjectConfig _config) {
        BatchReadResult<DomainObject> result = new BatchReadResult<DomainObject>();
        String batchReadKey = _batchReadPara.getBatchReadMainKey(_config);
        // process cold start
        if (getMemcacheManager().get(batchReadKey) == null) {
            result.setTimeOut(true);
            // set new value and set time out = ttl
            getMemcacheManager().add(batchReadKey, "", null, _ttl); // use add
                                                                    // but not
                                                                    // set to
                                                                    // prevent
                                                                    // override
        } else {
            result.setTimeOut(false);
            Object allKey = getMemcacheManager().get(_batchReadPara.getBatchReadkey(_config));
            if (allKey != null) {
                // A stored list "a;b;c" becomes keys a, b and c, recorded in the result and
                // fetched in one getObjectsByKeys call.
                String[] keys = ((String) allKey).split(";");
                result.setKeys(keys);
                result.setResult(getObjectsByKeys(keys, _config));
            } else {
                // With no key list stored, the result holds an empty map and its keys stay unset.
                result.setResult(Collections.EMPTY_MAP);
            }
        }
        return result;
    }

}
