/*
 * Callback contract that turns the current JDBC row into one domain object, passing SQL errors on.
 */
package com.netease.space.framework.dao.sql.callback;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface IDBObjectHandler<DomainObject> {
    public DomainObject getObjectFromRs(ResultSet _rs) throws SQLException;
}
