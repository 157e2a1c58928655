package com.netease.memcache.config;

import com.netease.memcache.UnionKey;

/**
 * 某类对象组合key的cache key生成接口
 * <br>
 * 功能已经整合到ICacheObjectConfig上了
 *
 */
public interface ICacheUKeyObjectConfig {
	
	/**
	 * Every method here is also declared in ICacheObjectConfig. Neither interface extends the
	 * other, so an implementation must declare both to be used as either.
	 */
	public String getName();

	/**
	 * 获取unionkey的字段列表
	 * 
	 * @return
	 */
	public String getUnionKeyFields();
	
	/**
	 * 获取缓存分区策略值名称
	 * <p>
	 * 某些情况下，有些需求会将同一个业务内的缓存部分数据放到分区
	 * 比如：不同城市的同一电影
	 * @return
	 */
	public String getPolicyField();
	
	/**
	 * 根据Object生成unique key对象
	 * 
	 * @param _object
	 * @return
	 */
	public String genCacheUnionKeyFromObject(Object _object);
	
	/**
     * 根据Object生成用于DB分表的hash值
     * 
     * @param _object
     * @return
     */
	public Integer genHashFromObject(Object _object);
	
	
	/**
	 * 根据unionkey生成cache记录的key值
	 * 
	 * @param _unionKey
	 * @return
	 */
	public String genCacheUnionKey(UnionKey _unionKey);

	/**
	 * 根据unionkey集合生成cache记录的key集合
	 * 
	 * @param _unionKeys
	 * @return
	 */
	public String[] genCacheUnionKeys(UnionKey[] _unionKeys);
	
	
}
