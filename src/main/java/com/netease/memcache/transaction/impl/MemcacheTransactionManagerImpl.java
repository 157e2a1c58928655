/*
 * Keeps one transaction per thread: every field is a ThreadLocal, so the operations, the
 * auto-commit flag and the written-values map belong only to the calling thread. addOperation
 * appends an operation and lets it update the map. commit empties the list without running
 * anything, while rollback and clear run each operation's execute first. Both paths remove the
 * map, so the next cached-object call starts from an empty one.
 */
package com.netease.memcache.transaction.impl;

import com.netease.memcache.transaction.IMemcacheOperation;
import com.netease.memcache.transaction.IMemcacheTransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemcacheTransactionManagerImpl implements
        IMemcacheTransactionManager
{

    /**
     * This is null until the thread's first addOperation, which is why commit, clear and
     * addOperation check for null.
     */
    private ThreadLocal<List<IMemcacheOperation>> m_operations = new ThreadLocal<List<IMemcacheOperation>>();

    /**
     * When unset, auto-commit counts as on; see getAutoCommit.
     */
    private ThreadLocal<Boolean> m_autoCommit = new ThreadLocal<Boolean>();

    /**
     * The transaction's own view of what it wrote, kept beside the operation list.
     */
    private ThreadLocal<Map<String, Object>> m_localCache = new ThreadLocal<Map<String, Object>>();

    @Override
    public void commit()
    {
        List<IMemcacheOperation> operations = this.getOperations();
        if (operations != null)
        {
            // The emptied list stays bound to the thread, so later adds reuse it.
            operations.clear();

        }
        m_localCache.remove();

    }

    @Override
    public void rollback()
    {
        this.clear();
    }

    @Override
    public void addOperation(IMemcacheOperation _operation)
    {
        List<IMemcacheOperation> operations = this.getOperations();
        if (operations == null)
        {
            operations = new ArrayList<IMemcacheOperation>();
        }

        operations.add(_operation);
        // The map is updated at once, so getCachedObject sees the write before commit.
        _operation.updateLocalCache(this.getLocalCache());

        // This set is what publishes a newly created list to the thread; for an existing list it
        // rebinds the same object.
        m_operations.set(operations);

    }

    /**
     * Runs each recorded operation's undo in the order added, then empties the list and the
     * transaction's view of what it wrote.
     */
    @Override
    public void clear()
    {
        List<IMemcacheOperation> operations = this.getOperations();

        if (operations != null)
        {

            for (IMemcacheOperation operation : operations)
            {
                operation.execute();
            }

            // The list is emptied only after the loop, because changing it during the for-each
            // would throw ConcurrentModificationException.
            operations.clear();
        }
        m_localCache.remove();


    }

    public List<IMemcacheOperation> getOperations()
    {
        return m_operations.get();
    }

    public void setOperations(
            ThreadLocal<List<IMemcacheOperation>> _operations)
    {
        m_operations = _operations;
    }

    public boolean getAutoCommit()
    {
        // A thread that never called setAutoCommit gets true.
        if (m_autoCommit.get() == null)
        {
            return true;
        }
        else
        {
            return m_autoCommit.get().booleanValue();
        }
    }

    public void setAutoCommit(boolean _autoCommit)
    {
        m_autoCommit.set(_autoCommit);
    }

    /**
     * The map is created on first use for this thread.
     */
    private Map<String, Object> getLocalCache()
    {
        if (m_localCache.get() == null)
        {
            m_localCache.set(new HashMap<String, Object>());
        }
        return m_localCache.get();
    }

    public Object getCachedObject(String _key)
    {

        return this.getLocalCache().get(_key);
    }

    public void putCachedObject(String _key, Object _value)
    {
        this.getLocalCache().put(_key, _value);
    }
    
    public void putCachedObject(Map<String, Object> _values)
    {
        this.getLocalCache().putAll(_values);
    }

    public void removeCachedObject(String _key)
    {
        this.getLocalCache().remove(_key);
    }
    

}
