/*
 * Builds cache key strings by joining the parts in a fixed order: object name, key name, an
 * optional policy value, a version, then any extra arguments. The prefix methods join only the
 * name parts and the policy. The batch-key methods first place the varargs after the head parts
 * through concat, then join everything.
 */
package com.netease.memcache.util;


public final class CacheKeyGenerator
{


    public static String genBatchKeyPrefix(String _objectName, String _keyName)
    {
        return genString(_objectName, _keyName);
    }

    public static String genBatchKeyPrefix(String _objectName, String _keyName, long _policyValue)
    {
        return genString(_objectName, _keyName, _policyValue);
    }

    public static String genBatchKey(Object _objectName, String _keyName, long _version,
            Object... _args)
    {
        return genString(concat(_args, _objectName, _keyName, _version));
    }

    public static String genBatchKey(Object _objectName, String _keyName, long _policyValue,
            long _version, Object... _args)
    {
        return genString(concat(_args, _objectName, _keyName, _policyValue, _version));
    }
    
    /**
     * The head parts followed by each of the values, so that the values stand in the key one by
     * one.
     */
    private static Object[] concat(Object[] _args, Object... _head)
    {
        // For head (obj, name, 5L) and args (7, 9) the result is [obj, name, 5, 7, 9]; empty args
        // leave only the head.
        Object[] values = new Object[_head.length + _args.length];
        System.arraycopy(_head, 0, values, 0, _head.length);
        System.arraycopy(_args, 0, values, _head.length, _args.length);
        return values;
    }

    private static String genString(Object... _values)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < _values.length; i++)
        {
            sb.append(_values[i]);
            sb.append("_)");
        }

        // With no values the builder is empty and substring(0, -1) would throw, so the builder is
        // returned as it is.
        if(_values.length == 0){
            return sb.toString();
        }
        return sb.substring(0, sb.length() - 1);
    }



}
