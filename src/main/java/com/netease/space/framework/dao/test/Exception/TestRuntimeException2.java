/*
 * Unchecked exception that can wrap an SQLException and expose its error code and message.
 * PPMMDaoCacheImpl throws it to force a failure, and TransactionAdvice rethrows it after rollback.
 */
package com.netease.space.framework.dao.test.Exception;

import java.sql.SQLException;

public class TestRuntimeException2 extends RuntimeException
{

    private static final long serialVersionUID = 865204287632293580L;

    /**
     * Only valid when the cause is an SQLException; a missing cause gives NullPointerException and
     * any other cause type gives ClassCastException.
     */
    public int getSQLErrorCode()
    {
        return ((SQLException) this.getCause()).getErrorCode();
    }

    public String getSQLErrorMessage()
    {
        return ((SQLException) this.getCause()).getMessage();
    }

    public TestRuntimeException2()
    {
        super();
    }

    public TestRuntimeException2(String message)
    {
        super(message);
    }

    public TestRuntimeException2(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TestRuntimeException2(String message, SQLException _cause)
    {
        super(message, _cause);
    }

    public TestRuntimeException2(SQLException _cause)
    {
        super(_cause);
    }

    public TestRuntimeException2(Throwable cause)
    {
        super(cause);
    }
}
