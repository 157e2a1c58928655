package com.netease.space.framework.dao.sql;

import com.netease.TestBeans;
import com.netease.space.framework.dao.config.impl.ObjectConfig;
import com.netease.space.framework.dao.test.dao.impl.sql.PPMMDaoSqlImpl;
import com.netease.space.framework.dao.test.dao.impl.sql.TestPersonDaoSqlImpl;
import com.netease.space.framework.dao.test.meta.PPMM;
import com.netease.space.framework.dao.test.meta.TestPerson;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Small subclasses of the abstract SQL DAO bases over the demo's tables, as a caller writes them.
 * Rows are added and read by the demo's own SQL DAOs.
 */
public final class KeyedDaos {

	public static TestPersonDaoSqlImpl persons() {
		return TestBeans.get("testPersonDaoSql");
	}

	public static PPMMDaoSqlImpl ppmms() {
		return TestBeans.get("ppmmDaoSql");
	}

	/**
	 * A person added through the demo's SQL DAO.
	 */
	public static TestPerson person(String _name, int _gender) {
		TestPerson person = new TestPerson();
		person.setName(_name);
		person.setGender(_gender);
		persons().add(person);
		return person;
	}

	/**
	 * A PPMM added through the demo's SQL DAO.
	 */
	public static PPMM ppmm(long _userId, String _content) {
		PPMM ppmm = new PPMM();
		ppmm.setUserId(_userId);
		ppmm.setContent(_content);
		ppmms().add(ppmm);
		return ppmm;
	}

	public static ObjectConfig config(String _name, String _table, String _keyColumn, String _keyField) {
		ObjectConfig config = new ObjectConfig();
		config.setName(_name);
		config.setTableName(_table);
		config.setKeyColumn(_keyColumn);
		config.setKeyField(_keyField);
		return config;
	}

	public static ObjectConfig ppmmConfig(String _name, String _keyColumn, String _keyField) {
		ObjectConfig config = config(_name, "PPMM", _keyColumn, _keyField);
		config.setPolicyColumn("UserID");
		config.setPolicyField("userId");
		return config;
	}

	/**
	 * TestPerson rows by the union key (Name, Gender).
	 */
	public static class PersonsByName extends UKeyDomainObjectDaoSqlBase<TestPerson> {
		public PersonsByName() {
			setSqlSupport(persons().getSqlSupport());
			ObjectConfig config = config("PersonByName", "TestPerson", "ID", "id");
			config.setUnionKeyColumn("Name,Gender");
			config.setUnionKeyFields("name,gender");
			setObjectConfig(config);
		}

		public boolean add(TestPerson _person) {
			return persons().add(_person);
		}

		public TestPerson getObjectFromRs(ResultSet _rs) throws SQLException {
			return persons().getObjectFromRs(_rs);
		}
	}

	/**
	 * PPMM rows by the union key (Content) under the policy UserID.
	 */
	public static class PPMMsByContent extends UKeyPolicyObjectDaoSqlBase<PPMM> {
		public PPMMsByContent() {
			setSqlSupport(persons().getSqlSupport());
			ObjectConfig config = ppmmConfig("PPMMByContent", "ID", "id");
			config.setUnionKeyColumn("Content");
			config.setUnionKeyFields("content");
			setObjectConfig(config);
		}

		public boolean add(PPMM _ppmm) {
			return ppmms().add(_ppmm);
		}

		public PPMM getObjectFromRs(ResultSet _rs) throws SQLException {
			return ppmms().getObjectFromRs(_rs);
		}
	}

	/**
	 * PPMM rows whose id is their Content, a String.
	 */
	public static class PPMMsWithContentId extends DomainGenericObjectDaoSqlBase<PPMM, String> {
		public PPMMsWithContentId() {
			setSqlSupport(persons().getSqlSupport());
			setObjectConfig(ppmmConfig("PPMMContent", "Content", "content"));
		}

		public boolean add(PPMM _ppmm) {
			return ppmms().add(_ppmm);
		}

		public PPMM getObjectFromRs(ResultSet _rs) throws SQLException {
			return ppmms().getObjectFromRs(_rs);
		}
	}

	/**
	 * PPMM rows by their Long id under the Long policy UserID.
	 */
	public static class PPMMsByIdAndUser extends PolicyGenericObjectDaoSqlBase<PPMM, Long, Long> {
		public PPMMsByIdAndUser() {
			setSqlSupport(persons().getSqlSupport());
			setObjectConfig(ppmmConfig("PPMMGeneric", "ID", "id"));
		}

		public boolean add(PPMM _ppmm) {
			return ppmms().add(_ppmm);
		}

		public PPMM getObjectFromRs(ResultSet _rs) throws SQLException {
			return ppmms().getObjectFromRs(_rs);
		}
	}
}
