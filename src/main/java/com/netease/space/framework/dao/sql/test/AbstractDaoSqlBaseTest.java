/*
 * Builds a DAO with stub data methods, sets it up for a query over two joined tables, and prints
 * five SQL strings it produces so they can be checked by eye.
 */
package com.netease.space.framework.dao.sql.test;

import com.netease.space.framework.dao.config.impl.ObjectConfig;
import com.netease.space.framework.dao.sql.AbstractDaoSqlBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AbstractDaoSqlBaseTest {
	public static void main(String[] args){
		// Both overrides only satisfy the abstract type; just the inherited SQL getters are
		// exercised.
		AbstractDaoSqlBase<String> dao = new AbstractDaoSqlBase<String>(){

			@Override
			public boolean add(String _object) {
				return false;
			}

			@Override
			public String getObjectFromRs(ResultSet _rs) throws SQLException {
				return null;
			}
		};
		ObjectConfig conf = new ObjectConfig();
		// Fields mix the table-qualified UserMsg.ID with unqualified columns, while the join table
		// and condition bring in UserMsgContent.
		conf.setFields("UserMsg.ID,Content,UserID");
		conf.setJoinCondition("UserMsg.ID = UserMsgContent.ID");
		conf.setJoinTable("UserMsgContent");
		conf.setKeyColumn("ID");
		conf.setKeyField("id");
		conf.setName("UserMsg");
		conf.setPolicyColumn("UserId");
		conf.setPolicyField("userId");
		conf.setTableName("UserMsg");
		
		// The config is attached before any SQL getter is called.
		dao.setObjectConfig(conf);
		System.out.println(dao.getDelAllSql());
		System.out.println(dao.getGetAllIdsSql());
		
		System.out.println(dao.getGetCountSql());
		System.out.println(dao.getSelectAllSql());
		System.out.println(dao.getGetByIdSqlPrefix());
	}
}
