package com.netease.memcache.manager.handlefail;

/**
 * A key whose write or remove failed, queued so that FailWorker deletes it later. Type 1 is a
 * failed remove, type 2 a failed set or counter.
 */
public class FailEntry {

	private int type;

	private String key;

	private Integer hashCode;

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Integer getHashCode() {
		return hashCode;
	}

	public void setHashCode(Integer hashCode) {
		this.hashCode = hashCode;
	}
}
