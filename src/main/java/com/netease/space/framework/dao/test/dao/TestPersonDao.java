/*
 * Contract for adding one TestPerson with a boolean result and for removing all of them.
 */
package com.netease.space.framework.dao.test.dao;

import com.netease.space.framework.dao.test.meta.TestPerson;

public interface TestPersonDao
{
    public boolean addPerson(TestPerson _person);
    public void removeAll();
}
