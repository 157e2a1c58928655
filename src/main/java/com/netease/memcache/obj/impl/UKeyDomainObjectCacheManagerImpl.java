/*
 * Reads and removes UnionKey-addressed objects with no time policy, turning each UnionKey into a
 * cache key with genCacheUnionKey, or genCacheUnionKeys for a batch, before calling the memcache
 * manager. Adding, updating and removing by object come from the base class.
 */
package com.netease.memcache.obj.impl;

import com.netease.memcache.UnionKey;
import com.netease.memcache.config.ICacheObjectConfig;
import com.netease.memcache.obj.IUKeyDomainObjectCacheManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class UKeyDomainObjectCacheManagerImpl<DomainObject extends Serializable> extends
        AbstractUKeyObjectCacheManagerBase<DomainObject> implements IUKeyDomainObjectCacheManager<DomainObject> {

    @SuppressWarnings("unchecked")
    public DomainObject getObjectByKeyByUnionKey(UnionKey _key, ICacheObjectConfig _config) {
        return (DomainObject) getMemcacheManager().get(_config.genCacheUnionKey(_key));
    }

    public boolean removeObjectByUnionKey(UnionKey _key, ICacheObjectConfig _config) {
        return getMemcacheManager().remove(_config.genCacheUnionKey(_key));
    }

    /**
     * Null or empty arrays return an empty map without contacting the manager; otherwise
     * getMulti's map is cast as it is.
     */
    @SuppressWarnings("unchecked")
    public Map<String, DomainObject> getObjectsByUKeys(UnionKey[] _keys, ICacheObjectConfig _config) {
        if (invalidUKeys(_keys)) {
            return Collections.emptyMap();
        }
        return (Map<String, DomainObject>) (Map) getMemcacheManager().getMulti(
                _config.genCacheUnionKeys(_keys));
    }

}
