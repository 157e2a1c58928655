/*
 * Operations exercised by tests, covering annotated calls, couple creation and clearing all test
 * tables.
 */
package com.netease.space.framework.dao.test.service;

public interface TestService
{
    public boolean firstTest(String _arg1, int _arg2);

    public boolean secondTest();

    public boolean thirdTest();
    
    boolean addCouple(String _name, String _content);
    
    boolean addCouple2(String _name, String _content);
    
    void removeAll();
}
