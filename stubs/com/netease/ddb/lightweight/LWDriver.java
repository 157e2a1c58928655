/*
 * Stand-in for the driver of the local lightweight database, which cannot be had. It hands
 * jdbc:netease:lightweight://<path>?key=<dir>/secret.key on to an H2 file database at <path>, with
 * the user and password given, and counts record ids as the DDB stand-in does (DBDriver). It
 * does not encrypt the database with the key file.
 */
package com.netease.ddb.lightweight;

import com.netease.backend.db.DBDriver;

import java.sql.DriverManager;
import java.sql.SQLException;

public class LWDriver extends DBDriver {

	static {
		try {
			DriverManager.registerDriver(new LWDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public LWDriver() {
		super("jdbc:netease:lightweight://", LWConnection.class);
	}

	protected String targetUrl(String _url) {
		int end = _url.indexOf('?');
		return "jdbc:h2:" + _url.substring("jdbc:netease:lightweight://".length(), end < 0 ? _url.length() : end);
	}
}
