package com.netease.space.framework.dao.transaction;

/**
 * transaction manager
 */
public interface ITransactionManager {

    /**
     * before transaction
     */
    public boolean beforeTrans();

    /**
     * after transaction
     */
    public boolean afterTrans();

    /**
     * transaction failed
     */
    public void transFailed();

    /**
     * get default return value
     */
    public Object getFailedValue(Class<?> _type);
}
