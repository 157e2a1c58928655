/*
 * Creates a person plus an SSGG entry and returns the new id.
 */
package com.netease.space.framework.dao.test.service;

public interface SSGGService
{
    long addSSGG(String _name, String _content);
}
