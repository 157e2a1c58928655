/*
 * Wraps advised method calls in a combined database and memcache transaction. invoke reads the
 * database manager's auto-commit flag to decide whether this call opens the transaction or joins
 * one already running. processTransaction turns auto-commit off on both managers, runs the target,
 * then commits and restores auto-commit on each, database first. On failure it rolls both back and
 * restores auto-commit, so the next outer call sees auto-commit on again. Only
 * TestRuntimeException1 and TestRuntimeException2 reach the caller; every other exception becomes
 * a failure value from getFailedValue.
 */
package com.netease.space.framework.dao.test.advice;

import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.dbsupport.transaction.IDBTransactionManager;
import com.netease.memcache.transaction.IMemcacheTransactionManager;
import com.netease.space.framework.dao.test.Exception.TestRuntimeException1;
import com.netease.space.framework.dao.test.Exception.TestRuntimeException2;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

public class TransactionAdvice implements MethodInterceptor
{
    private static final Logger logger = Logger.getLogger(TransactionAdvice.class);

    private IDBTransactionManager m_transactionManager;

    private IMemcacheTransactionManager m_memcacheTransactionManager;

    public IMemcacheTransactionManager getMemcacheTransactionManager()
    {
        return m_memcacheTransactionManager;
    }

    public void setMemcacheTransanctionManager(IMemcacheTransactionManager _memcacheTransactionManager)
    {
        this.m_memcacheTransactionManager = _memcacheTransactionManager;
    }

    public IDBTransactionManager getTransactionManager()
    {
        return this.m_transactionManager;
    }

    public void setTransactionManager(IDBTransactionManager _transactionManager)
    {
        this.m_transactionManager = _transactionManager;
    }

    /**
     * Auto-commit off means an outer advised call already owns the transaction. Nested calls then
     * run plainly, and the outer call commits or rolls back all of their work together.
     */
    public Object invoke(MethodInvocation invocation) throws Throwable
    {
        // Only open a transaction when none is already running
        if (this.getTransactionManager().getAutoCommit())
            return this.processTransaction(invocation);
        else
            return this.processNormal(invocation);
    }

    private Object processNormal(MethodInvocation invocation) throws Throwable
    {
        return invocation.proceed();
    }

    private Object processTransaction(MethodInvocation invocation) throws Throwable
    {
        Object returnValue = null;
        try
        {
            // Begin the connection on this thread
            this.getTransactionManager().setAutoCommit(false);
            this.getMemcacheTransactionManager().setAutoCommit(false);
            if (logger.isDebugEnabled())
            {
                logger.debug(invocation.getMethod().getName() +
                        "事务增强");
            }
            // Execute the target function
            returnValue = invocation.proceed();

            // Commit the target function if there is no runtime exception
            this.getTransactionManager().commit();
            // After commiting, return the connection to it pervious mode
            this.getTransactionManager().setAutoCommit(true);

            // Commit Memcache Transaction
            this.getMemcacheTransactionManager().commit();
            this.getMemcacheTransactionManager().setAutoCommit(true);
        }
        catch (Exception failure)
        {
            // Only Exception subclasses are handled here; the caught failure decides at the end
            // whether to rethrow or return a failure value.
            logger.debug("Transaction Failed.");
            failure.printStackTrace();

            try
            {
                try
                {
                    if (this.getTransactionManager() != null)
                    {
                        this.getTransactionManager().rollback();
                        this.getTransactionManager().setAutoCommit(true);
                    }
                }
                catch (DBSupportRuntimeException sqlException)
                {
                    // A database rollback error is printed and swallowed, so the memcache rollback
                    // below still runs.
                    sqlException.printStackTrace();
                }
                // Memcache is rolled back after the database, so a failure here cannot stop the
                // database rollback.
                this.getMemcacheTransactionManager().rollback();
                this.getMemcacheTransactionManager().setAutoCommit(true);
            }
            catch (Throwable rollbackFailure)
            {
                // If the memcache rollback itself fails, the original failure still wins when it
                // is one of the two test types; otherwise the rollback error propagates.
                if ((failure instanceof TestRuntimeException1) ||
                        (failure instanceof TestRuntimeException2))
                {
                    throw failure;
                }
                throw rollbackFailure;
            }

            // Done - rethrow target function exception
            if ((failure instanceof TestRuntimeException1) ||
                    (failure instanceof TestRuntimeException2))
            {
                throw failure;
            }
            else
            {
                // Any other exception is swallowed after rollback, and the caller gets the failure
                // value for the declared return type, for example false from an advised boolean
                // add.
                return this.getFailedValue(invocation.getMethod().getReturnType());
            }
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(invocation.getMethod().getName() +
                    "事务增强结束");
        }
        // Done - return the target function value
        return returnValue;
    }

    /**
     * Gives the value reported for a swallowed failure: long returns -1L, boolean returns false,
     * and every other type, including void and int, returns null.
     */
    public Object getFailedValue(Class<?> _type)
    {
        if (_type.equals(long.class))
            return -1L;
        else if (_type.equals(boolean.class))
            return false;
        return null;
    }

}
