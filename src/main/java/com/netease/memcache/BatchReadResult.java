/*
 * Carries the outcome of a batch cache read: whether it timed out, the key strings that were
 * requested, and a map from key string to the objects found, each set and read through plain
 * accessors.
 */
package com.netease.memcache;

import java.util.Map;

public class BatchReadResult<DomainObject> {

    private boolean m_isTimeOut; //whether timeout

    private String[] m_keys; //keys list

    private Map<String, DomainObject> m_result; //result map

    public boolean isTimeOut() {
        return m_isTimeOut;
    }

    public void setTimeOut(boolean _isTimeOut) {
        m_isTimeOut = _isTimeOut;
    }

    public String[] getKeys() {
        return m_keys;
    }

    public void setKeys(String[] _keys) {
        m_keys = _keys;
    }

    public Map<String, DomainObject> getResult() {
        return m_result;
    }

    public void setResult(Map<String, DomainObject> _result) {
        m_result = _result;
    }
}
