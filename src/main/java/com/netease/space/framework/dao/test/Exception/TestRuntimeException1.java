/*
 * Unchecked exception that can wrap an SQLException and expose its error code and message.
 * SSGGDaoCacheImpl throws it to force a failure, and TransactionAdvice rethrows it after rolling
 * back.
 */
package com.netease.space.framework.dao.test.Exception;

import java.sql.SQLException;

public class TestRuntimeException1 extends RuntimeException
{
    private static final long serialVersionUID = 865204287632293580L;

    /**
     * Casts the cause, so this only works when an SQLException was passed in: with no cause it
     * throws NullPointerException, and with another cause type it throws ClassCastException.
     */
    public int getSQLErrorCode()
    {
        return ((SQLException) this.getCause()).getErrorCode();
    }

    public String getSQLErrorMessage()
    {
        return ((SQLException) this.getCause()).getMessage();
    }

    public TestRuntimeException1()
    {
        super();
    }

    public TestRuntimeException1(String message)
    {
        super(message);
    }

    public TestRuntimeException1(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TestRuntimeException1(String message, SQLException _cause)
    {
        super(message, _cause);
    }

    public TestRuntimeException1(SQLException _cause)
    {
        super(_cause);
    }

    public TestRuntimeException1(Throwable cause)
    {
        super(cause);
    }

}
