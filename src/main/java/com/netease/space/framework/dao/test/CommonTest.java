/*
 * Runs the transaction tests by hand. The constructor loads a Spring context from two XML files
 * and takes the test service and SQL support beans from it. Each test method calls the service in
 * a loop and then releases the SQL connection. The main entry clears stored data before running
 * the first batch, so each run starts from empty tables.
 */
package com.netease.space.framework.dao.test;

import com.netease.dbsupport.ISqlDAOSupport;
import com.netease.space.framework.dao.test.service.TestService;

public class CommonTest
{
    public ISqlDAOSupport getSqlSupport()
    {
        return m_sqlSupport;
    }

    public void setSqlSupport(ISqlDAOSupport _sqlSupport)
    {
        this.m_sqlSupport = _sqlSupport;
    }

    public TestService getTestService()
    {
        return m_testService;
    }

    public void setTestService(TestService _testService)
    {
        this.m_testService = _testService;
    }

    private TestService m_testService;

    private ISqlDAOSupport m_sqlSupport;

    public CommonTest()
    {
        // init has to run before the getBean calls below, because TestContext holds no context
        // until it does.
        TestContext.init(new String[] { "test-context.xml", "test-context-aop.xml" });
        this.setTestService((TestService) TestContext.getBean("testService"));
        this.setSqlSupport((ISqlDAOSupport) TestContext.getBean("sqlSupport"));
    }

    public void testTrans()
    {
        System.out.println("testTrans begin: " + System.currentTimeMillis());
        for (int i = 0; i < 10; i++)
        {
            // This loop writes person0 to person9 with matching content0 to content9.
            String name = "person" + i;
            String content = "content" + i;
            this.getTestService().addCouple(name, content);
        }
        System.out.println("testTrans end  : " + System.currentTimeMillis());
        this.getSqlSupport().releaseConnection();
    }

    public void testTrans2()
    {
        System.out.println("testTrans2 begin: " + System.currentTimeMillis());
        // Indexes start at 10, so this batch writes person10 to person19 and never reuses a name
        // that testTrans writes.
        for (int i = 10; i < 20; i++)
        {
            String name = "person" + i;
            String content = "content" + i;
            this.getTestService().addCouple2(name, content);
        }
        System.out.println("testTrans2 end  : " + System.currentTimeMillis());
        this.getSqlSupport().releaseConnection();
    }

    public void removeAll()
    {
        this.getTestService().removeAll();
        System.out.println("remove all datas :" + System.currentTimeMillis());
        this.getSqlSupport().releaseConnection();
    }

    public static void main(String[] args)
    {
        CommonTest test = new CommonTest();
        // Only removeAll and testTrans run from here; testTrans2 has to be called separately.
        test.removeAll();
        test.testTrans();
    }
}
