package com.netease.memcache.config;

import com.netease.memcache.Subkey;
import com.netease.memcache.UnionKey;

/**
 * cache object计算key相关的接口
 * <br>
 * 主要实现对象的key的抽象接口
 * <br>
 * 通过该接口，掩盖对象key是string类型还是long类型的区别
 *
 */
public interface ICacheObjectConfig {

	/**
	 * Name of the cached object kind. BatchReadParas puts it first in every batch key.
	 */
	public String getName();

	public String getKeyField();

	public String getPolicyField();

	/**
	 * Named subkey settings. SubkeyConfigMap.getSubkey throws for a name that is not configured.
	 */
	public SubkeyConfigMap getSubkeyConfigMap();

	/**
	 * 根据key生成cache记录的key值
	 *
	 * @param key
	 * @return
	 */
	public String genCacheKeyFromObjectKey(String key);
	
	/**
     * 根据key生成cache记录的key值
     *
     * @param userId
     * @return
     */
    public String genCacheKeyFromObjectKey(long userId);

	/**
	 * 根据key集合生成cache记录的key集合
	 *
	 * @param userIds
	 * @return
	 */
	public String[] genCacheKeysFromObjectKeys(String[] userIds);

	/**
	 * Builds the key from a whole object, unlike the key-value overloads above.
	 */
	public String genCacheKeyFromObject(Object object);

	/**
	 * 根据Object生成用于DB分表的hash值
	 *
	 * @param object
	 * @return
	 */
	public Integer genHashFromObject(Object object);

	/**
	 * Builds the key of a named subkey from the values the Subkey carries.
	 */
	public String genSubkey(Subkey subkey);

	/**
	 * 获取unionkey的字段列表
	 *
	 * @return
	 */
	public String getUnionKeyFields();

	/**
	 * 根据Object生成unique key对象
	 *
	 * @param object
	 * @return
	 */
	public String genCacheUnionKeyFromObject(Object object);

	/**
	 * 根据unionkey生成cache记录的key值
	 *
	 * @param unionKey
	 * @return
	 */
	public String genCacheUnionKey(UnionKey unionKey);

	/**
	 * 根据unionkey的各个值生成cache记录的key值
	 *
	 * @param uKeys
	 * @return
	 */
	public String genCacheUnionKey(Object... uKeys);

	/**
	 * 根据unionkey集合生成cache记录的key集合
	 *
	 * @param unionKeys
	 * @return
	 */
	public String[] genCacheUnionKeys(UnionKey[] unionKeys);


}
