/*
 * One recorded cache step: execute runs its action, and updateLocalCache mirrors its write into a
 * map.
 */
package com.netease.memcache.transaction;

import java.util.Map;

public interface IMemcacheOperation
{

    public abstract void execute();

    public abstract void updateLocalCache(Map<String, Object> _localCache);

}
