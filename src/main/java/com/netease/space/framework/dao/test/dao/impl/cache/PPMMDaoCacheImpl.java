/*
 * Cache-layer DAO for PPMM, built on PolicyObjectDaoCacheBase over PPMMDaoSqlImpl. Adds go through
 * the inherited add, and removeAll calls deleteAll on the getTarget object.
 */
package com.netease.space.framework.dao.test.dao.impl.cache;

import com.netease.space.framework.dao.cache.PolicyObjectDaoCacheBase;
import com.netease.space.framework.dao.test.Exception.TestRuntimeException2;
import com.netease.space.framework.dao.test.dao.PPMMDao;
import com.netease.space.framework.dao.test.dao.impl.sql.PPMMDaoSqlImpl;
import com.netease.space.framework.dao.test.meta.PPMM;

public class PPMMDaoCacheImpl extends PolicyObjectDaoCacheBase<PPMM, PPMMDaoSqlImpl> implements PPMMDao
{
    public boolean addMV(PPMM _mv)
    {
        // Deliberate failure to exercise transaction rollback
        if (_mv.getContent().contains("4"))
        {
            // Any content containing the digit 4 fails, for example content4 and also content14. A
            // null content throws NullPointerException at the check.
            throw new TestRuntimeException2();
        }

        return this.add(_mv);
    }

    public void removeAll()
    {
        this.getTarget().deleteAll();
    }
}
