/*
 * Stand-in, part of the memcached client in stubs/ (see MemcachedClient): thrown when a call to
 * the server times out, or finds no server it can reach.
 */
package net.spy.memcached;

public class OverTimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public OverTimeException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
