/*
 * Cache-layer DAO for SSGG, built on PolicyObjectDaoCacheBase over SSGGDaoSqlImpl. addSG rejects
 * content containing 5 and otherwise returns the inherited add's result.
 */
package com.netease.space.framework.dao.test.dao.impl.cache;

import com.netease.space.framework.dao.cache.PolicyObjectDaoCacheBase;
import com.netease.space.framework.dao.test.Exception.TestRuntimeException1;
import com.netease.space.framework.dao.test.dao.SSGGDao;
import com.netease.space.framework.dao.test.dao.impl.sql.SSGGDaoSqlImpl;
import com.netease.space.framework.dao.test.meta.SSGG;

public class SSGGDaoCacheImpl extends PolicyObjectDaoCacheBase<SSGG, SSGGDaoSqlImpl> implements SSGGDao
{

    public SSGGDaoCacheImpl()
    {
        super();

    }

    public boolean addSG(SSGG _sg)
    {
        // Deliberate failure to exercise transaction rollback
        if (_sg.getContent().contains("5"))
        {
            // Matches content5 or content15, for example. Inside an advised call,
            // TransactionAdvice rethrows this type after rollback, so the caller sees the
            // exception instead of a false result.
            throw new TestRuntimeException1();
        }
        return this.add(_sg);
    }

    public void removeAll()
    {
        // Deletes through deleteAll on the getTarget object.
        this.getTarget().deleteAll();
    }

}
