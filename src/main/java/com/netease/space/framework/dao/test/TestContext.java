/*
 * Holds one static Spring context built from classpath XML files. init must run before getBean,
 * and each init call replaces the previous context.
 */
package com.netease.space.framework.dao.test;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TestContext
{
    private static ApplicationContext TEST_CONTEXT;

    public static Object getBean(String _name)
    {
        return TestContext.TEST_CONTEXT.getBean(_name);
    }

    public static void init(String[] files)
    {
        TestContext.TEST_CONTEXT = new ClassPathXmlApplicationContext(files);
    }
}
