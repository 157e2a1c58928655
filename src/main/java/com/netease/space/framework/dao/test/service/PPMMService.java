/*
 * Creates a person plus a PPMM entry and returns the new id.
 */
package com.netease.space.framework.dao.test.service;

public interface PPMMService
{
    long addPPMM(String _name, String _content);
}
