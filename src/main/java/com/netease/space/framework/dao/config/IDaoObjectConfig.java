/*
 * Merges cache-key settings and database mapping settings into one object configuration contract.
 */
package com.netease.space.framework.dao.config;

import com.netease.memcache.config.ICacheObjectConfig;

public interface IDaoObjectConfig extends ICacheObjectConfig, IDBObjectConfig {

}
