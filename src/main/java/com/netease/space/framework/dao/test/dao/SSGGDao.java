/*
 * Contract for adding one SSGG record with a boolean result and for removing all of them.
 */
package com.netease.space.framework.dao.test.dao;

import com.netease.space.framework.dao.test.meta.SSGG;

public interface SSGGDao
{
    public boolean addSG(SSGG sg);
    public void removeAll();
}
