/*
 * Stand-in, part of the memcached client in stubs/ (see MemcachedClient): the cluster client
 * threw it when its request queue was full. The stand-in hands each call straight on, so it never
 * throws it; FailWorker still catches it.
 */
package net.spy.memcached;

public class QueueFullException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
