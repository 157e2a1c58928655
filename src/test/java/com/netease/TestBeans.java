package com.netease;

import com.netease.space.framework.dao.test.TestContext;

/**
 * The demo program's beans, from its own two contexts, loaded once for the tests that need the
 * servers (MariaDB with the schema, memcached).
 */
public final class TestBeans {

	static {
		TestContext.init(new String[] { "test-context.xml", "test-context-aop.xml" });
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String _name) {
		return (T) TestContext.getBean(_name);
	}
}
