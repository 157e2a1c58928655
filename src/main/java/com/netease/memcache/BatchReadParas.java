/*
 * Holds the parameters of one batch read and turns them into cache key strings.
 * getBatchReadMainKey joins the config name, the cache name and the main property with single
 * spaces. getBatchReadkey starts from that main key and appends each query parameter, then the
 * limit and offset when they are positive.
 */
package com.netease.memcache;

import com.netease.memcache.config.ICacheObjectConfig;

/**
 * 批量读取的参数类
 * <p>
 * name 是缓存名，不能为 null<br>
 * mainProp 是主键，name 加上 mainProp Value 可以唯一确认一条记录，如 userId，不能为 null<br>
 * paras 是批量读时的查询条件，如 address=beijing，不能为 null<br>
 * limit 批量读取时的分页 limit
 * <p>
 * offset 批量读取时的分页 offset
 */
public class BatchReadParas {

	private String name;
	private Object mainProp;
	private Object paras[] = null;
	/**
	 * Limit and offset start at -1, meaning not set; getBatchReadkey leaves out any value that is
	 * not above zero.
	 */
	private int limit = -1;
	private int offset = -1;

	public BatchReadParas(String name, Object mainProp, int limit, int offset, Object... paras) {
		setName(name);
		setMainProp(mainProp);
		setParas(paras);
		setLimit(limit);
		setOffset(offset);
	}

	/**
	 * This constructor leaves paras null and limit and offset at -1, so setParas must be called
	 * before getBatchReadkey, which loops over paras.
	 */
	public BatchReadParas(String name, Object mainProp) {
		setName(name);
		setMainProp(mainProp);
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Object[] getParas() {
		return paras;
	}

	public void setParas(Object[] paras) {
		this.paras = paras;
	}

	public Object getMainProp() {
		return mainProp;
	}

	public void setMainProp(Object mainProp) {
		this.mainProp = mainProp;
	}

	public String getBatchReadMainKey(ICacheObjectConfig _config) {
		return new StringBuilder(String.valueOf(_config.getName())).append(" ").append(this.getName())
				.append(" ").append(this.getMainProp()).toString();
	}
	
	/**
	 * Example: config name "user", name "list", mainProp 7, paras {"beijing"}, limit 10 and offset
	 * 0 give "user list 7 beijing l10"; the zero offset is dropped.
	 */
	public String getBatchReadkey(ICacheObjectConfig _config) {
        StringBuilder sb = new StringBuilder(getBatchReadMainKey(_config));
        for (Object para : paras) {
            sb.append(new StringBuilder(" ").append(para).toString());
        }
        if (getLimit() > 0) {
        	sb.append(new StringBuilder(" l").append(getLimit()).toString());
        }
        if (getOffset() > 0) {
        	sb.append(new StringBuilder(" o").append(getOffset()).toString());
        }
        return sb.toString();
    }

}
