/*
 * Cache-layer DAO for PersonMapping, built on DomainObjectDaoCacheBase over
 * PersonMappingDaoSqlImpl. It has no failure check of its own.
 */
package com.netease.space.framework.dao.test.dao.impl.cache;

import com.netease.space.framework.dao.cache.DomainObjectDaoCacheBase;
import com.netease.space.framework.dao.test.dao.PersonMappingDao;
import com.netease.space.framework.dao.test.dao.impl.sql.PersonMappingDaoSqlImpl;
import com.netease.space.framework.dao.test.meta.PersonMapping;

public class PersonMappingDaoCacheImpl extends DomainObjectDaoCacheBase<PersonMapping, PersonMappingDaoSqlImpl>
        implements PersonMappingDao
{

    public PersonMappingDaoCacheImpl()
    {
        super();
    }

    public boolean addPersonMapping(PersonMapping _mapping)
    {
        // Returns whatever the inherited add reports, unchanged.
        return this.add(_mapping);
    }

    public void removeAll()
    {
        // Deletes through the getTarget object's deleteAll rather than through the inherited add
        // path.
        this.getTarget().deleteAll();
    }

}
