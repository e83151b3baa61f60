/*
 * Starts a Spring Boot context on a fresh SQLite file and uses BatisDao in order. It creates the
 * table through execute, inserts and reads single values with ? parameters, then selects through
 * sqlMapper and finally asks BatisCommService for the dialect and version.
 */
package com.lorrilio.framework.boot.services.base.dao.batis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorrilio.framework.boot.services.base.dao.batis.dao.impl.BatisDao;
import com.lorrilio.framework.boot.services.common.service.BatisCommService;
import com.lorrilio.framework.boot.services.sql.bean.DbVersion;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.AopTestUtils;

/** BatisDao on SQLite: raw SQL with ? parameters, the #{name} mapper, dialect and database version. */
@SpringBootTest(classes = BatisDaoTest.App.class, properties = {
		"hibernate.dialect=org.sqlite.hibernate.dialect.SQLiteDialect", "spring.jpa.database-platform=${hibernate.dialect}" })
class BatisDaoTest {

	@DynamicPropertySource
	static void db(DynamicPropertyRegistry r) throws Exception {
		// A new temporary directory each time the context starts, so each run begins with an empty
		// database.
		String url = "jdbc:sqlite:" + Files.createTempDirectory("batis").resolve("test.db") + "?date_class=TEXT";
		r.add("spring.datasource.url", () -> url);
	}

	@SpringBootApplication(scanBasePackages = "com.lorrilio")
	static class App {
	}

	@Autowired
	BatisDao dao;
	@Autowired
	BatisCommService batisCommService;

	@Test
	void batisDao() {
		// Comes from the hibernate.dialect property set on the test, an SQLite dialect class.
		assertEquals(DBDialect.SQLITE, dao.getDbDialect());
		dao.execute("create table T_NOTE (ID varchar(10) primary key, QTY int)", null);
		assertEquals(1, dao.execSQLUpdate("insert into T_NOTE(ID, QTY) values(?, ?)", "a", 1));
		assertEquals(1, dao.execSQLUpdate("insert into T_NOTE(ID, QTY) values(?, ?)", "b", 2));
		// Both rows have QTY > 0, and the count comes back as Long because that class is asked
		// for.
		assertEquals(2L, dao.uniqueSQLResult("select count(0) from T_NOTE where QTY > ?", Long.class, 0));
		assertEquals("b", dao.uniqueSQLResult("select ID from T_NOTE where QTY = ?", String.class, 2));
		// No row has QTY 9, so the result is null rather than an exception.
		assertNull(dao.uniqueSQLResult("select ID from T_NOTE where QTY = ?", String.class, 9));
		// sqlMapper is a field: read it on the DAO behind the @Repository proxy
		BatisDao target = AopTestUtils.getTargetObject(dao);
		// #{qty} binds 1 from the map, so only row b, with QTY 2, passes.
		List<Map<String, Object>> rows = target.sqlMapper.selectList("select ID, QTY from T_NOTE where QTY > #{qty}", Map.of("qty", 1));
		// Keys keep the column names as written in the select.
		assertEquals(List.of(Map.of("ID", "b", "QTY", 2)), rows);

		DbVersion v = batisCommService.getDbVersion();
		assertEquals(DBDialect.SQLITE, v.getDbDialect());
		// SQLite reports major version 3.
		assertEquals(3, v.getMajorVersion());
	}
}
