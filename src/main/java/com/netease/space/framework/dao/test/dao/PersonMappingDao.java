/*
 * Contract for adding one PersonMapping with a boolean result and for removing every stored
 * mapping.
 */
package com.netease.space.framework.dao.test.dao;

import com.netease.space.framework.dao.test.meta.PersonMapping;

public interface PersonMappingDao
{
    public boolean addPersonMapping(PersonMapping pm);
    public void removeAll();
}
