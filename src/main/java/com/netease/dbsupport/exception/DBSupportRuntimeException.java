package com.netease.dbsupport.exception;

/**
 * Unchecked failure of the database layer, usually wrapping the SQLException that caused it.
 */
public class DBSupportRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DBSupportRuntimeException(String _message) {
		super(_message);
	}

	public DBSupportRuntimeException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
