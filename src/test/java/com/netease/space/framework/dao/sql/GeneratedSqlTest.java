/*
 * Checks the fixed SQL strings that AbstractDaoSqlBase builds from an ObjectConfig's table name,
 * key column and optional field list and join settings. An anonymous subclass with stub add and
 * getObjectFromRs is enough, because only the statement getters are called.
 */
package com.netease.space.framework.dao.sql;

import static org.junit.Assert.assertEquals;

import com.netease.space.framework.dao.config.impl.ObjectConfig;

import java.sql.ResultSet;

import org.junit.Test;

/**
 * The fixed statements AbstractDaoSqlBase builds from an ObjectConfig.
 */
public class GeneratedSqlTest {

	private AbstractDaoSqlBase<String> dao(ObjectConfig _config) {
		AbstractDaoSqlBase<String> dao = new AbstractDaoSqlBase<String>() {
			public boolean add(String _object) {
				return false;
			}

			public String getObjectFromRs(ResultSet _rs) {
				return null;
			}
		};
		// The statement getters read this config, so it is set before the DAO is returned.
		dao.setObjectConfig(_config);
		return dao;
	}

	private ObjectConfig config() {
		ObjectConfig config = new ObjectConfig();
		config.setTableName("UserMsg");
		config.setKeyColumn("ID");
		return config;
	}

	@Test
	public void buildsTheStatementsOfOneTable() {
		AbstractDaoSqlBase<String> dao = dao(config());
		assertEquals("SELECT * FROM UserMsg", dao.getSelectAllSql());
		// The by-id prefix ends in "where " so that a key condition can be appended to it.
		assertEquals("SELECT * FROM UserMsg where ", dao.getGetByIdSqlPrefix());
		assertEquals("DELETE FROM UserMsg", dao.getDelAllSql());
		assertEquals("SELECT ID FROM UserMsg", dao.getGetAllIdsSql());
		assertEquals("SELECT count(*) FROM UserMsg", dao.getGetCountSql());
	}

	@Test
	public void selectsTheFieldsOfAJoinTable() {
		ObjectConfig config = config();
		config.setFields("UserMsg.ID,Content,UserID");
		config.setJoinTable("UserMsgContent");
		config.setJoinCondition("UserMsg.ID = UserMsgContent.ID");
		AbstractDaoSqlBase<String> dao = dao(config);
		// With fields and a join table, the select lists those fields over both tables and puts
		// the join condition in parentheses.
		assertEquals("select UserMsg.ID,Content,UserID from UserMsg,UserMsgContent where ( UserMsg.ID = UserMsgContent.ID ) ",
				dao.getSelectAllSql());
		// The by-id prefix keeps the join condition and ends in AND, so the key condition is
		// appended after it.
		assertEquals("select UserMsg.ID,Content,UserID from UserMsg,UserMsgContent where  ( UserMsg.ID = UserMsgContent.ID ) AND ",
				dao.getGetByIdSqlPrefix());
		// The delete, id and count statements still name only the main table and ignore the join.
		assertEquals("DELETE FROM UserMsg", dao.getDelAllSql());
		assertEquals("SELECT ID FROM UserMsg", dao.getGetAllIdsSql());
		assertEquals("SELECT count(*) FROM UserMsg", dao.getGetCountSql());
	}
}
