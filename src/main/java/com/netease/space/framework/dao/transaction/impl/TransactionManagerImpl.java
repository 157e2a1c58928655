/*
 * Wraps a unit of work in a database transaction and, when one is set, a memcache transaction.
 * beforeTrans must run first and opens the transaction only when the database is in autocommit
 * mode. The unit then ends with afterTrans, which commits, or transFailed, which rolls back; both
 * turn autocommit back on so the next unit can start fresh.
 */
package com.netease.space.framework.dao.transaction.impl;

import com.netease.dbsupport.exception.DBSupportRuntimeException;
import com.netease.dbsupport.transaction.IDBTransactionManager;
import com.netease.memcache.transaction.IMemcacheTransactionManager;
import com.netease.space.framework.dao.transaction.ITransactionManager;

import org.apache.log4j.Logger;

/**
 * transaction manager
 */
public class TransactionManagerImpl implements ITransactionManager {

	private static final Logger logger = Logger
			.getLogger(TransactionManagerImpl.class);

	/**
	 * Required; beforeTrans throws when it is null.
	 */
	private IDBTransactionManager m_dbTransactionManager;

	/**
	 * Optional; when null, every step works on the database alone.
	 */
	private IMemcacheTransactionManager m_memcacheTransactionManager;

	public IMemcacheTransactionManager getMemcacheTransactionManager() {
		return m_memcacheTransactionManager;
	}

	public void setMemcacheTransanctionManager(
			IMemcacheTransactionManager _memcacheTransactionManager) {
		this.m_memcacheTransactionManager = _memcacheTransactionManager;
	}

	public IDBTransactionManager getDbTransactionManager() {
		return m_dbTransactionManager;
	}

	public void setDbTransactionManager(
			IDBTransactionManager _dbTransactionManager) {
		this.m_dbTransactionManager = _dbTransactionManager;
	}

	public boolean afterTrans() {
		try {
			// commit
			getDbTransactionManager().commit();
			getDbTransactionManager().setAutoCommit(true);
			if (getMemcacheTransactionManager() != null) {
				getMemcacheTransactionManager().commit();
				getMemcacheTransactionManager().setAutoCommit(true);
			}
			return true;
		} catch (DBSupportRuntimeException sre) {
			sre.printStackTrace();
			// A failed commit rolls back whichever manager still has autocommit off, then rethrows
			// the exception to the caller.
			transFailed();
			throw sre;
		}
	}

	public boolean beforeTrans() {
		try {
			if (getDbTransactionManager() == null) {
				logger.error("Transaction Manager has not been set.");
				throw new DBSupportRuntimeException(
						"DB transaction manager has not been set.");
			}

			logger.debug("Transaction Start.");
			// Autocommit doubles as the nesting flag: true means no outer transaction is open, so
			// this call owns the new one.
			boolean autoCommit = getDbTransactionManager().getAutoCommit();
			if (autoCommit) {
				getDbTransactionManager().setAutoCommit(false);

				if (getMemcacheTransactionManager() != null) {
					getMemcacheTransactionManager().setAutoCommit(false);
				} else {
					logger.warn("Memcached transaction manager has not been set.");
				}

				return true;
			} else {
				// Returning false tells the caller to leave commit and rollback to the outer
				// transaction.
				logger.debug("Transaction Nesting.");
				return false;
			}
		} catch (DBSupportRuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public Object getFailedValue(Class<?> _type) {
        // Only primitive long and boolean get a non-null value: long gives -1L and boolean gives
        // false. Every other type, their wrappers included, gives null.
        if(_type.equals(long.class)) {
			return -1L;
		} else if (_type.equals(boolean.class)) {
			return false;
		}
		return null;
	}

	public void transFailed() {
		logger.error("Transaction failed. ");

		// The DB is rolled back before memcache, so a memcache failure cannot stop the DB rollback;
		// the autocommit check skips managers that are not in a transaction.
		try {
			if (getDbTransactionManager() != null
					&& !getDbTransactionManager().getAutoCommit()) {
				getDbTransactionManager().rollback();
				getDbTransactionManager().setAutoCommit(true);

				logger.error("Transaction rollback success. ");
			}
		} catch (DBSupportRuntimeException se) {
			se.printStackTrace();
			logger.error("Transaction rollback failed. ");
		}

		// A memcache manager already in autocommit mode has nothing to roll back.
		if (getMemcacheTransactionManager() != null
				&& !getMemcacheTransactionManager().getAutoCommit()) {
			getMemcacheTransactionManager().rollback();
			getMemcacheTransactionManager().setAutoCommit(true);
		}
	}

}
