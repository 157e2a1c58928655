/*
 * Transaction control over cache writes: operations are recorded through addOperation and ended by
 * commit, rollback or clear, while the cached-object methods give a key-to-object view kept beside
 * them.
 */
package com.netease.memcache.transaction;

import java.util.Map;

public interface IMemcacheTransactionManager
{

    public boolean getAutoCommit();

    public void setAutoCommit(boolean _autoCommit);

    public abstract void commit();

    public abstract void rollback();

    public abstract void clear();

    public abstract void addOperation(IMemcacheOperation _operation);

    public abstract Object getCachedObject(String _key);
    
    public abstract void putCachedObject(String _key, Object _value);
    
    public abstract void putCachedObject(Map<String, Object> _values);

    public abstract void removeCachedObject(String _key);
    
}
