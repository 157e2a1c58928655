/*
 * Records an add into the cache so it can be undone. The constructor captures the client, key,
 * value, hash and expiry, updateLocalCache puts the value under the key in the transaction's map,
 * and execute deletes the key again. toString gives a short label of the kind, key and hash.
 */
package com.netease.memcache.transaction.impl;

import java.util.Map;

import net.spy.memcached.MemcachedClient;

public class MemcacheAddOperation extends AbstractMemcacheOperation
{

    private Object m_value;
    private Long m_expiry;

    public MemcacheAddOperation(final MemcachedClient _cachedClient,
            final String _key, final Object _value, final Integer _hash,
            final Long _expiry)
    {
        this.setCachedClient(_cachedClient);
        this.setKey(_key);
        this.setHash(_hash);
        this.setValue(_value);
        this.setExpiry(_expiry);
    }

    // Undoes the add by dropping the key from memcache
    @Override
    public void execute()
    {
        this.getCachedClient().delete(this.getKey(), this.getHash(),
                this.getExpiry());

    }

    public Long getExpiry()
    {
        return m_expiry;
    }

    public void setExpiry(Long _expiry)
    {
        m_expiry = _expiry;
    }

    public Object getValue()
    {
        return m_value;
    }

    public void setValue(Object _value)
    {
        m_value = _value;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("add ");
        sb.append(this.getKey());
        sb.append(",");
        sb.append(this.getHash());
        return sb.toString();
    }

    @Override
    public void updateLocalCache(Map<String, Object> _localCache)
    {
        // A later put or remove on the same key replaces this entry, so the map holds the newest
        // write for each key.
        _localCache.put(this.getKey(), this.getValue());
        
    }

}
