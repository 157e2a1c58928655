/*
 * Creates a TestPerson with gender 1 and then an SSGG owned by that person, inside one
 * @SpaceTransaction-marked method. The DAOs arrive through the setters and must be set before
 * addSSGG is called. The order of steps matters, because the person's id exists only after
 * addPerson and is copied into the SSGG's userId.
 */
package com.netease.space.framework.dao.test.service.impl;

import com.netease.space.framework.dao.annotation.SpaceTransaction;
import com.netease.space.framework.dao.test.dao.SSGGDao;
import com.netease.space.framework.dao.test.dao.TestPersonDao;
import com.netease.space.framework.dao.test.meta.SSGG;
import com.netease.space.framework.dao.test.meta.TestPerson;
import com.netease.space.framework.dao.test.service.SSGGService;

public class SSGGServiceImpl implements SSGGService
{
    private SSGGDao m_ssggDao;

    private TestPersonDao m_testPersonDao;

    public SSGGDao getSsggDao()
    {
        return m_ssggDao;
    }

    public void setSsggDao(SSGGDao _ssggDao)
    {
        m_ssggDao = _ssggDao;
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
    public long addSSGG(String _name, String _content)
    {
        TestPerson person = new TestPerson();
        person.setGender(1);
        person.setName(_name);
        
        // A false result skips the SSGG and returns -1.
        boolean isOk = this.getTestPersonDao().addPerson(person);
        if(isOk)
        {
            SSGG sg = new SSGG();
            sg.setUserId(person.getId());
            sg.setContent(_content);
            // The return of addSG is ignored. The method returns the id add placed on sg, or 0 if
            // allocation failed.
            this.getSsggDao().addSG(sg);
            return sg.getId();
        }
        
        return -1;
    }

}
