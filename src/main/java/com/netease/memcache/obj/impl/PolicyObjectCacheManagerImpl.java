/*
 * Mirrors the String-keyed object and subkey operations, but every manager call (get, getMulti,
 * set, remove) also carries a time policy Integer. The config still converts object keys and
 * subkeys into cache keys first. add, update and removeObject come from the base class and take no
 * policy.
 */
package com.netease.memcache.obj.impl;

import com.netease.memcache.Subkey;
import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.obj.IPolicyObjectCacheManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class PolicyObjectCacheManagerImpl<DomainObject extends Serializable> extends
        AbstractObjectCacheManagerBase<DomainObject> implements IPolicyObjectCacheManager<DomainObject> {
    public DomainObject getObjectByKey(String _key, Integer _timePolicy, ICacheObjectConfig _config) {
        return (DomainObject) getMemcacheManager().get(_config.genCacheKeyFromObjectKey(_key),
                _timePolicy);
    }

    public Map<String, DomainObject> getObjectsByKeys(String[] _keys, Integer _timePolicy,
            ICacheObjectConfig _config) {
        if (invalidKeys(_keys)) {
            return Collections.emptyMap();
        }
        return (Map<String, DomainObject>) (Map) getMemcacheManager().getMulti(
                _config.genCacheKeysFromObjectKeys(_keys), _timePolicy);
    }

    /**
     * The policy array is passed through beside the generated keys, so the policy at each index
     * belongs to the key at the same index; lengths are not checked here.
     */
    public Map<String, DomainObject> getObjectsByKeys(String[] _keys, Integer[] _timePolicies,
            ICacheObjectConfig _config) {
        if (invalidKeys(_keys)) {
            return Collections.emptyMap();
        }
        return (Map<String, DomainObject>) (Map) getMemcacheManager().getMulti(
                _config.genCacheKeysFromObjectKeys(_keys), _timePolicies);
    }

    public boolean removeObjectByKey(String _key, Integer _timePolicy, ICacheObjectConfig _config) {
        return getMemcacheManager().remove(_config.genCacheKeyFromObjectKey(_key), _timePolicy);
    }

    /**
     * Only null returns -1; an empty array returns 0, unlike the non-policy variant, which returns
     * -1 for empty input too. Each key is removed separately under the same policy, and the result
     * counts the removals that returned true.
     */
    public int removeObjectsByKeys(String[] _keys, Integer _timePolicy, ICacheObjectConfig _config) {
        if (_keys == null)
            return -1;
        int count = 0;
        for (String key : _keys) {
            if (removeObjectByKey(key, _timePolicy, _config))
                count++;
        }
        return count;
    }

    /**
     * Stores the main key string as the subkey entry's value, passing the policy with it.
     */
    public boolean addSubkey(Subkey _subkey, String _key, Integer _timePolicy, ICacheObjectConfig _config) {
        return getMemcacheManager().set(_config.genSubkey(_subkey), _key, _timePolicy);
    }

    public String getKeyFromSubkey(Subkey _subkey, Integer _timePolicy, ICacheObjectConfig _config) {
        return (String) getMemcacheManager().get(_config.genSubkey(_subkey), _timePolicy);
    }

    public boolean removeSubkey(Subkey _subkey, Integer _timePolicy, ICacheObjectConfig _config) {
        return getMemcacheManager().remove(_config.genSubkey(_subkey), _timePolicy);
    }
}
