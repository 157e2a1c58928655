/*
 * Hands out a transaction manager that callers record cache operations against.
 */
package com.netease.memcache.transaction;

public interface ITransManagerFactory
{

    public abstract IMemcacheTransactionManager getTransManagerSession();

}
