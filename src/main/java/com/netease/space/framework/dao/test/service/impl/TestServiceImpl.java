/*
 * Test service that combines the SSGG and PPMM services with the PersonMapping DAO to create
 * linked records, and provides annotated methods for trying out @SpaceTransaction and
 * @Asynchronous. Every collaborator is injected through setters and must be set before use.
 * addCouple and addCouple2 share one body: they create an SSGG person, then a PPMM person, then a
 * PersonMapping holding both returned ids. They differ only in that addCouple carries
 * @SpaceTransaction with an exception pattern. removeAll clears the four tables through their
 * DAOs.
 */
package com.netease.space.framework.dao.test.service.impl;

import com.netease.space.framework.dao.annotation.Asynchronous;
import com.netease.space.framework.dao.annotation.SpaceTransaction;
import com.netease.space.framework.dao.test.dao.PPMMDao;
import com.netease.space.framework.dao.test.dao.PersonMappingDao;
import com.netease.space.framework.dao.test.dao.SSGGDao;
import com.netease.space.framework.dao.test.dao.TestPersonDao;
import com.netease.space.framework.dao.test.meta.PersonMapping;
import com.netease.space.framework.dao.test.service.PPMMService;
import com.netease.space.framework.dao.test.service.SSGGService;
import com.netease.space.framework.dao.test.service.TestService;

public class TestServiceImpl implements TestService
{
    private SSGGService m_ssggService;

    private PPMMService m_ppmmService;

    private PPMMDao m_ppmmDao;

    private TestPersonDao m_testPersonDao;

    private SSGGDao m_ssggDao;

    private PersonMappingDao m_personMappingDao;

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

    public SSGGDao getSsggDao()
    {
        return m_ssggDao;
    }

    public void setSsggDao(SSGGDao _ssggDao)
    {
        m_ssggDao = _ssggDao;
    }

    public PersonMappingDao getPersonMappingDao()
    {
        return m_personMappingDao;
    }

    public void setPersonMappingDao(PersonMappingDao _personMappingDao)
    {
        m_personMappingDao = _personMappingDao;
    }

    public SSGGService getSsggService()
    {
        return m_ssggService;
    }

    public void setSsggService(SSGGService _ssggService)
    {
        m_ssggService = _ssggService;
    }

    public PPMMService getPpmmService()
    {
        return m_ppmmService;
    }

    public void setPpmmService(PPMMService _ppmmService)
    {
        m_ppmmService = _ppmmService;
    }

    @SpaceTransaction
    public boolean firstTest(String _arg1, int _arg2)
    {
        System.out.println("arg1 " + _arg1 + " arg2 " + _arg2);

        return true;
    }

    /**
     * firstTest2 is not part of TestService, so it can only be called through this concrete class.
     * It differs from firstTest only in the throwException value.
     */
    @SpaceTransaction(throwException = "CircleCreateException")
    public boolean firstTest2(String _arg1, int _arg2)
    {
        System.out.println("arg1 " + _arg1 + " arg2 " + _arg2);

        return true;
    }

    @Asynchronous(threadNumber = 10)
    public boolean secondTest()
    {
        System.out.println("in second test body");
        return true;
    }

    @Asynchronous(threadNumber = 5)
    public boolean thirdTest()
    {
        System.out.println("in third test body");

        return true;
    }

    @SpaceTransaction(throwException = "TestRuntimeException.*")
    public boolean addCouple(String _name, String _content)
    {
        // For addCouple("a", "b"), this calls addSSGG("sg+a", "sgb") and then addPPMM("mv+a",
        // "mvb"). The mapping stores whatever the two calls return, including -1 on failure,
        // because neither is checked.
        long ggId = this.getSsggService().addSSGG("sg+" + _name, "sg" + _content);

        long mmId = this.getPpmmService().addPPMM("mv+" + _name, "mv" + _content);

        PersonMapping mapping = new PersonMapping();

        mapping.setGgId(ggId);

        mapping.setMmId(mmId);

        return this.getPersonMappingDao().addPersonMapping(mapping);
    }

    public boolean addCouple2(String _name, String _content)
    {
        long ggId = this.getSsggService().addSSGG("sg+" + _name, "sg" + _content);

        long mmId = this.getPpmmService().addPPMM("mv+" + _name, "mv" + _content);

        PersonMapping mapping = new PersonMapping();

        mapping.setGgId(ggId);

        mapping.setMmId(mmId);

        return this.getPersonMappingDao().addPersonMapping(mapping);
    }

    @Override
    public void removeAll()
    {
        // Clears the PPMM, SSGG and PersonMapping tables before TestPerson, the reverse of how
        // addCouple creates them.
        this.getPpmmDao().removeAll();
        this.getSsggDao().removeAll();
        this.getPersonMappingDao().removeAll();
        this.getTestPersonDao().removeAll();
    }

}
