/*
 * Reads and removes UnionKey-addressed objects under a time policy: each UnionKey becomes a cache
 * key through the config, and the policy goes to the manager with it. Batch removal is built on
 * repeated single removals.
 */
package com.netease.memcache.obj.impl;

import com.netease.memcache.UnionKey;
import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.obj.IUKeyPolicyObjectCacheManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class UKeyPolicyObjectCacheManagerImpl<DomainObject extends Serializable> extends
        AbstractUKeyObjectCacheManagerBase<DomainObject> implements IUKeyPolicyObjectCacheManager<DomainObject> {
    public DomainObject getObjectByKeyByUnionKey(UnionKey _key, Integer _timePolicy, ICacheObjectConfig _config) {
        return (DomainObject) getMemcacheManager().get(_config.genCacheUnionKey(_key),
                _timePolicy);
    }

    public boolean removeObjectByUnionKey(UnionKey _key, Integer _timePolicy, ICacheObjectConfig _config) {
        return getMemcacheManager().remove(_config.genCacheUnionKey(_key), _timePolicy);
    }

    /**
     * Null or empty arrays return an empty map before any manager call; one policy applies to
     * every key.
     */
    public Map<String, DomainObject> getObjectsByUKeys(UnionKey[] _keys, Integer _timePolicy,
            ICacheObjectConfig _config) {
        if (invalidUKeys(_keys)) {
            return Collections.emptyMap();
        }
        
        return (Map<String, DomainObject>) (Map) getMemcacheManager().getMulti(_config.genCacheUnionKeys(_keys),
                _timePolicy);
    }

    /**
     * Only null returns -1; an empty array returns 0. Keys are removed one at a time and not
     * rolled back, so four keys with one failure return 3.
     */
    public int removeObjectsByUKeys(UnionKey[] _keys, Integer _timePolicy, ICacheObjectConfig _config) {
        if (_keys == null)
            return -1;
        int count = 0;
        for (UnionKey key : _keys) {
            if (removeObjectByUnionKey(key, _timePolicy, _config))
                count++;
        }
        return count;
    }
}
