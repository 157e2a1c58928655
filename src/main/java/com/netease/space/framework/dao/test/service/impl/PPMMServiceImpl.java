/*
 * Creates a TestPerson with gender 0 and then a PPMM owned by that person, as one method marked
 * @SpaceTransaction. Both DAOs must be injected through the setters before addPPMM is called. The
 * person must be stored first, because its id is only allocated by addPerson and becomes the
 * PPMM's userId.
 */
package com.netease.space.framework.dao.test.service.impl;

import com.netease.space.framework.dao.annotation.SpaceTransaction;
import com.netease.space.framework.dao.test.dao.PPMMDao;
import com.netease.space.framework.dao.test.dao.TestPersonDao;
import com.netease.space.framework.dao.test.meta.PPMM;
import com.netease.space.framework.dao.test.meta.TestPerson;
import com.netease.space.framework.dao.test.service.PPMMService;

public class PPMMServiceImpl implements PPMMService
{
    private PPMMDao m_ppmmDao;

    private TestPersonDao m_testPersonDao;

    public PPMMDao getPpmmDao()
    {
        return m_ppmmDao;
    }

    public void setPpmmDao(PPMMDao _ppmmDao)
    {
        m_ppmmDao = _ppmmDao;
    }

    public TestPersonDao getTestPersonDao()
    {
        return m_testPersonDao;
    }

    public void setTestPersonDao(TestPersonDao _testPersonDao)
    {
        m_testPersonDao = _testPersonDao;
    }

    @Override
    @SpaceTransaction
    public long addPPMM(String _name, String _content)
    {
        TestPerson person = new TestPerson();
        person.setGender(0);
        person.setName(_name);
        
        // If this fails, no PPMM is created and -1 is returned.
        boolean isOk = this.getTestPersonDao().addPerson(person);
        if(isOk)
        {
            PPMM mv = new PPMM();
            mv.setUserId(person.getId());
            mv.setContent(_content);
            // The result of addMV is not checked. The returned id is whatever add left on the
            // object, which is 0 when no id could be allocated.
            this.getPpmmDao().addMV(mv);
            return mv.getId();
        }
        
        return -1;
    }
    
}
