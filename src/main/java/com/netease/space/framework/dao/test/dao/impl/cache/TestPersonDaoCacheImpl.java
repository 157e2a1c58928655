/*
 * Cache-layer DAO for TestPerson, built on DomainObjectDaoCacheBase over TestPersonDaoSqlImpl.
 * addPerson returns the inherited add's result with no content check.
 */
package com.netease.space.framework.dao.test.dao.impl.cache;

import com.netease.space.framework.dao.cache.DomainObjectDaoCacheBase;
import com.netease.space.framework.dao.test.dao.TestPersonDao;
import com.netease.space.framework.dao.test.dao.impl.sql.TestPersonDaoSqlImpl;
import com.netease.space.framework.dao.test.meta.TestPerson;

public class TestPersonDaoCacheImpl extends DomainObjectDaoCacheBase<TestPerson, TestPersonDaoSqlImpl> implements TestPersonDao
{
    public boolean addPerson(TestPerson _person)
    {
        return this.add(_person);
    }

    public void removeAll()
    {
        // removeAll deletes through deleteAll on the getTarget object rather than through the
        // inherited add path.
        this.getTarget().deleteAll();
    }
}
