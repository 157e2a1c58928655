/*
 * Holds the client, key and hash that the concrete operations share, and leaves execute and
 * updateLocalCache to subclasses, whose constructors fill these fields through the setters.
 */
package com.netease.memcache.transaction.impl;

import com.netease.memcache.transaction.IMemcacheOperation;

import net.spy.memcached.MemcachedClient;

abstract public class AbstractMemcacheOperation implements IMemcacheOperation
{

    private MemcachedClient m_cachedClient;
    private String m_key;
    /**
     * Subclasses pass it with the key to the client; it is boxed, so it may be null.
     */
    private Integer m_hash;

    public MemcachedClient getCachedClient()
    {
        return m_cachedClient;
    }

    public void setCachedClient(MemcachedClient _cachedClient)
    {
        m_cachedClient = _cachedClient;
    }

    public Integer getHash()
    {
        return m_hash;
    }

    public void setHash(Integer _hash)
    {
        m_hash = _hash;
    }

    public String getKey()
    {
        return m_key;
    }

    public void setKey(String _key)
    {
        m_key = _key;
    }

}
