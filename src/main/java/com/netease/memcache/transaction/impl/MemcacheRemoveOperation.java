/*
 * Records a removal: updateLocalCache drops the key from the transaction's map, so reads through
 * the manager no longer see a value written earlier in the same transaction. toString labels the
 * operation with its key and hash.
 */
package com.netease.memcache.transaction.impl;

import java.util.Map;

import net.spy.memcached.MemcachedClient;

public class MemcacheRemoveOperation extends AbstractMemcacheOperation
{

    public MemcacheRemoveOperation(MemcachedClient cachedClient, String key,
            Integer hash)
    {
        this.setCachedClient(cachedClient);
        this.setKey(key);
        this.setHash(hash);
    }

    @Override
    public void execute()
    {

    }

    @Override
    public String toString()
    {
        // For key k and hash 7 this yields "remove k,7".
        StringBuilder sb = new StringBuilder();
        sb.append("remove ");
        sb.append(this.getKey());
        sb.append(",");
        sb.append(this.getHash());
        return sb.toString();
    }

    @Override
    public void updateLocalCache(Map<String, Object> localCache)
    {
        localCache.remove(this.getKey());

    }

}
