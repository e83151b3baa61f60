/*
 * Starts a Spring Boot context over a fresh SQLite file in a temporary directory and drives the
 * Hibernate DAO and the operation log through it. A static initializer makes the directory and
 * sets the log directory property before the context starts, and a dynamic property points the
 * datasource at a file there. hibernateDao saves and queries TestItem rows through TestItemService
 * and its Dao. optLogWritesWhatItIsGiven writes one log entry, waits for its file and loads it
 * into a table made by hand.
 */
package com.lorrilio.framework.boot.services.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.framework.boot.forms.page.Page;
import com.lorrilio.framework.boot.forms.page.PageQuery;
import com.lorrilio.framework.boot.services.common.optlog.LogFileQueue;
import com.lorrilio.framework.boot.services.common.optlog.business.BaseOptLogAction;
import com.lorrilio.framework.boot.utils.utils.tools.Format;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The services on SQLite (dates as text, as in the center): BaseHibernateDao through a service in the transaction of
 * TxAdviceInterceptor, and the operation log.
 */
@SpringBootTest(classes = BaseServiceTest.App.class, properties = {
		"hibernate.dialect=org.sqlite.hibernate.dialect.SQLiteDialect", "spring.jpa.database-platform=${hibernate.dialect}",
		"spring.jpa.hibernate.ddl-auto=create", "spring.jpa.mapping-resources=hbm/test-item.hbm.xml" })
class BaseServiceTest {

	static final Path DIR;

	static {
		try {
			// Created once for the class, so both tests share the same database file and log
			// directory.
			DIR = Files.createTempDirectory("services");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// the operation log's files go there
		System.setProperty("jboss.server.log.dir", DIR.toString());
	}

	@DynamicPropertySource
	static void db(DynamicPropertyRegistry r) {
		// Read when the context starts, after the static block has set DIR.
		r.add("spring.datasource.url", () -> "jdbc:sqlite:" + DIR.resolve("test.db") + "?date_class=TEXT");
	}

	@SpringBootApplication(scanBasePackages = "com.lorrilio")
	static class App {
	}

	/** A query form giving :qty (Hibernate binds bean properties that have a getter and a setter) */
	public static class ItemQuery extends PageQuery {
		/**
		 * Starts at 1, so the paged query below filters on qty > 1.
		 */
		private Integer qty = 1;

		public Integer getQty() {
			return qty;
		}

		public void setQty(Integer qty) {
			this.qty = qty;
		}
	}

	// Gives the user id and name that the expected log row shows as u1 and Tom.
	public static class User {
		public String getUserid() {
			return "u1";
		}

		public String getUsername() {
			return "Tom";
		}
	}

	@Autowired
	TestItemService service;
	@Autowired
	TestItemService.Dao dao;
	@Autowired
	BaseOptLogAction optLog;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	@SuppressWarnings("unchecked")
	void hibernateDao() {
		// Rows I1 to I5 get qty 1 to 5 and names n1 to n5, so qty > 3 selects I4 and I5 and qty >=
		// 3 counts 3.
		for (int i = 1; i <= 5; i++) {
			service.save(new TestItem("I" + i, "n" + i, i));
		}
		TestItem item = dao.getById(TestItem.class, "I2");
		item.setName("m2");
		service.update(item);
		assertEquals("m2", dao.<TestItem>getById(TestItem.class, "I2").getName());

		assertEquals(List.of("I4", "I5"), ids(dao.listHQL("from TestItem where qty > ? and name like ? order by id", 3, "n%")));
		assertEquals(3L, dao.count("select count(*) from TestItem where qty >= ?", 3));
		assertEquals(3, dao.getResultCount("from TestItem where qty >= ? order by id", 3));
		assertEquals("n3", dao.uniqueHQLResult("select name from TestItem where id = ?", "I3"));
		List<Object[]> rows = dao.listSQL("select ID, QTY from T_ITEM where QTY <= ? order by ID", 2);
		// QTY <= 2 ordered by ID gives I1 then I2, so the second row's first column is I2.
		assertEquals("I2", rows.get(1)[0]);
		assertEquals(List.of("I1"), ids(dao.listSQL("select * from T_ITEM where NAME = ?", TestItem.class, "n1")));
		assertEquals(5, ((Number) dao.uniqueSQLResult("select count(0) from T_ITEM where QTY > ?", 0)).intValue());

		// page 2 of 2 rows, :qty bound from the form
		ItemQuery q = new ItemQuery();
		ReflectionTestUtils.setField(q, "page", 2);
		ReflectionTestUtils.setField(q, "pageSize", 2);
		// qty > 1 matches I2 to I5, a total of 4; page 2 of size 2 is rows 3 and 4 in that order,
		// I4 and I5.
		Page<TestItem> page = dao.pageQuery("from TestItem where qty > :qty order by id", q);
		assertEquals(4, ReflectionTestUtils.getField(page, "totalCount"));
		assertEquals(List.of("I4", "I5"), ids((List<TestItem>) ReflectionTestUtils.getField(page, "result")));

		// SQLTools.getDate() in an HQL update, and the center's DateDiff(updateTime, ?) = 0
		assertEquals(1, service.touch("I1"));
		String hql = "from TestItem where id = ? and DateDiff(updateTime, ?) = 0";
		assertEquals(1, dao.listHQL(hql, "I1", new Date()).size());
		// A date one day back gives a nonzero DateDiff, so the same row no longer matches.
		assertEquals(0, dao.listHQL(hql, "I1", new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)).size());
	}

	@Test
	void optLogWritesWhatItIsGiven() throws Exception {
		// ddl-auto creates only the tables of the mapped test entity, so the log table is made
		// here.
		jdbc.execute("create table ex_log (rq datetime, hydm varchar(10), userid varchar(20), username varchar(20), ptyp int,"
				+ " logtitle varchar(300), opmodule varchar(50), userip varchar(50), opfphm varchar(50))");
		// a file of an earlier minute: the reader leaves the file named after the current minute alone
		LogFileQueue.tmpDate = System.currentTimeMillis() - 120 * 1000L;
		optLog.writeLog(new User(), "orders", "saved it's", "F-1");
		// The file can appear after writeLog returns; this polls every 100 ms for at most 50
		// tries, 5 seconds.
		for (int i = 0; i < 50 && logFiles().isEmpty(); i++) {
			Thread.sleep(100);
		}
		optLog.insertToDB();
		// hydm 000000 and ptyp 0 come from the log action, not the test; the apostrophe in the
		// title checks that it survives the file and the insert.
		assertEquals(List.of(Format.format("yyyy-MM-dd", new Date()) + "|u1|Tom|orders|saved it's|F-1|000000|0"),
				jdbc.query("select rq, userid, username, opmodule, logtitle, opfphm, hydm, ptyp from ex_log", (rs, i) -> {
					// Only the yyyy-MM-dd part of rq is compared, so anything after it is ignored.
					String row = rs.getString(1).substring(0, 10);
					for (int c = 2; c <= 8; c++) {
						row += "|" + rs.getString(c);
					}
					return row;
				}));
		// After insertToDB, no non-empty .sql file remains under business.
		assertEquals(List.of(), logFiles());
	}

	private List<Path> logFiles() throws IOException {
		try (Stream<Path> s = Files.walk(DIR.resolve("business"))) {
			return s.filter(p -> p.toString().endsWith(".sql") && p.toFile().length() > 0).collect(Collectors.toList());
		}
	}

	private static List<String> ids(List<TestItem> items) {
		return items.stream().map(TestItem::getId).collect(Collectors.toList());
	}
}
