/*
 * Records a set into the cache so it can be undone. It keeps the client, key, value, hash and
 * expiry, puts the value into the transaction's map on updateLocalCache, and deletes the key on
 * execute. Its flow matches the add operation; only the toString label differs.
 */
package com.netease.memcache.transaction.impl;

import java.util.Map;

import net.spy.memcached.MemcachedClient;

public class MemcacheSetOperation extends AbstractMemcacheOperation
{

    private Object m_value;

    private Long m_expiry;

    public MemcacheSetOperation(final MemcachedClient _cachedClient, final String _key,
            final Object _value, final Integer _hash, final Long _expiry)
    {
        this.setCachedClient(_cachedClient);
        this.setKey(_key);
        this.setValue(_value);
        this.setHash(_hash);
        this.setExpiry(_expiry);
    }

    // Undoes the set by dropping the key from memcache
    @Override
    public void execute()
    {
        this.getCachedClient().delete(this.getKey(), this.getHash(), this.getExpiry());
    }

    @Override
    public String toString()
    {
        // For key user_1 and hash 3 this yields "set user_1,3"; a null hash prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("set ");
        sb.append(this.getKey());
        sb.append(",");
        sb.append(this.getHash());
        return sb.toString();
    }

    @Override
    public void updateLocalCache(final Map<String, Object> _localCache)
    {
        _localCache.put(this.getKey(), this.getValue());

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

}
