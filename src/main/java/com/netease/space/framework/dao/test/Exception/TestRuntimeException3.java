/*
 * Unchecked exception that can wrap an SQLException and expose its error code and message.
 * TransactionAdvice does not list this type among those it rethrows, so inside an advised call it
 * would be rolled back and swallowed.
 */
package com.netease.space.framework.dao.test.Exception;

import java.sql.SQLException;

public class TestRuntimeException3 extends RuntimeException
{

    private static final long serialVersionUID = 865204287632293580L;

    /**
     * Requires an SQLException cause; otherwise the cast fails with NullPointerException or
     * ClassCastException.
     */
    public int getSQLErrorCode()
    {
        return ((SQLException) this.getCause()).getErrorCode();
    }

    public String getSQLErrorMessage()
    {
        return ((SQLException) this.getCause()).getMessage();
    }

    public TestRuntimeException3()
    {
        super();
    }

    public TestRuntimeException3(String message)
    {
        super(message);
    }

    public TestRuntimeException3(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TestRuntimeException3(String message, SQLException _cause)
    {
        super(message, _cause);
    }

    public TestRuntimeException3(SQLException _cause)
    {
        super(_cause);
    }

    public TestRuntimeException3(Throwable cause)
    {
        super(cause);
    }
}
