/*
 * Contract for adding one PPMM record with a boolean result and for removing all of them.
 */
package com.netease.space.framework.dao.test.dao;

import com.netease.space.framework.dao.test.meta.PPMM;

public interface PPMMDao
{
    public boolean addMV(PPMM _mv);
    public void removeAll();
}
