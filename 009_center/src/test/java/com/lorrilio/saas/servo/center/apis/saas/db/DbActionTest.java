package com.lorrilio.saas.servo.center.apis.saas.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrilio.saas.servo.center.apis.saas.SaasTestBase;
import com.lorrilio.tools.db.tools.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Databases and their users on the local MariaDB (SERVO_MYSQL_USER / SERVO_MYSQL_PASS, default servo / servo). */
class DbActionTest extends SaasTestBase {

	/**
	 * Read once at class load, and the same pair serves both the center calls and the direct JDBC
	 * checks.
	 */
	private static final String USER = System.getenv().getOrDefault("SERVO_MYSQL_USER", "servo");
	private static final String PASS = System.getenv().getOrDefault("SERVO_MYSQL_PASS", "servo");
	private static final String DB = "/servo/center/db/";

	@Test
	void createsInitialisesAndDropsADatabase() throws Exception {
		// Alternating parameter names and values, in the form saas takes them; the later arrays
		// extend this one through with.
		String[] admin = {"dbType", "1", "ip", "127.0.0.1", "port", "3306", "user", USER, "pass", PASS};
		assertEquals(0, codeOf(saas(DB + "connectTest.htm", with(admin, "dbName", "mysql"))));
		// A wrong password must come back as code -1 in the reply, not as an exception, so
		// connection failures are reported to the caller.
		assertEquals(-1, codeOf(saas(DB + "connectTest.htm", "dbType", "1", "ip", "127.0.0.1", "port", "3306", "user", USER, "pass", "x")));

		String[] app = with(admin, "newUser", "dbapp", "newPass", "db-Pass'1");
		// The reply is not checked here, so a database or user left over from an earlier failed
		// run is cleared without failing the test.
		saas(DB + "dropDbAndUser.htm", app);
		assertEquals(0, codeOf(saas(DB + "createDb.htm", app)));
		// Seeds one setting, one data source and one system, and the queries after initialisation
		// read each of them back.
		String json = "{\"agGridLincese\":\"AG-1\",\"sets\":[{\"id\":\"site.name\",\"value\":\"Site\"}],"
				+ "\"datasources\":[{\"dataSourceId\":\"SYSTEM\",\"dataSourceName\":\"main\",\"isMainSource\":1,\"dbType\":\"mysql\","
				+ "\"dbUser\":\"dbapp\",\"dbName\":\"dbapp\",\"isProduct\":1}],"
				+ "\"systems\":[{\"systemId\":\"gdp\",\"systemName\":\"Base\",\"isManager\":1,\"dataSourceId\":\"SYSTEM\"}]}";
		// as the new user, on its own database
		Map<String, Object> r = saas(DB + "initDatabase.htm", "dbType", "1", "ip", "127.0.0.1", "port", "3306",
				"user", "dbapp", "pass", "db-Pass'1", "newDbName", "dbapp", "json", json);
		// The whole reply is used as the failure message, so a failing init shows the center's own
		// error text.
		assertEquals(0, codeOf(r), String.valueOf(r));
		// A second init with the admin parameters must also succeed, which shows the init can run
		// again over tables and rows that already exist.
		assertEquals(0, codeOf(saas(DB + "initDatabase.htm", with(app, "json", json))), "again: tables and rows kept");
		try (Connection c = connect("dbapp", "db-Pass'1", "dbapp")) {
			// Two AgGrid rows are expected in VL_KEY order: the licence from the JSON, then a
			// value of 2 that the JSON does not contain, so the init must write it.
			assertEquals("AG-1|2", rows(c, "select VALUE from GD_VALUE where GID='AgGrid' order by VL_KEY"));
			assertEquals("Site", rows(c, "select VALUE from GDP_SETTING where ID='site.name'"));
			assertEquals("main|mysql|1", rows(c, "select concat_ws('|',DATA_SOURCE_NAME,DB_TYPE,IS_MAIN_SOURCE) from GDP_DATA_SOURCE"));
			// LOGO_ICON and the two flags are not in the JSON, so these expected values come from
			// defaults that the init fills in.
			assertEquals("Base|1|1|iconfont icon-gongzuozu", rows(c, "select concat_ws('|',DIS_NAME,IS_BASIC_SYSTEM,IS_LOG_CENTER,LOGO_ICON) from GD_SYSTEM"));
		}

		assertEquals(0, codeOf(saas(DB + "dropDbAndUser.htm", app)));
		// After the drop the app user must not be able to log in; the close only keeps an
		// unexpected successful connection from staying open.
		assertThrows(Exception.class, () -> connect("dbapp", "db-Pass'1", "").close());
		try (Connection c = connect(USER, PASS, "")) {
			// An empty string means the LIKE pattern matched no database name.
			assertEquals("", rows(c, "show databases like 'dbapp'"));
		}
	}

	@Test
	void createDbKeepsAnExistingDatabaseNamedInMixedCase() throws Exception {
		// Builds the fixture directly over JDBC: a mixed-case database holding one empty table.
		try (Connection c = connect(USER, PASS, "")) {
			c.createStatement().execute("drop database if exists MixedCase");
			c.createStatement().execute("create database MixedCase");
			c.createStatement().execute("create table MixedCase.KEEP_ME (ID int)");
		}
		assertEquals(0, codeOf(saas(DB + "createDb.htm", "dbType", "1", "ip", "127.0.0.1", "port", "3306", "user", USER, "pass", PASS,
				"newUser", USER, "newPass", PASS, "newDbName", "MixedCase")), "it exists and its user connects");
		try (Connection c = connect(USER, PASS, "MixedCase")) {
			// A count of 0 shows that KEEP_ME survived; had createDb recreated the database, the
			// table would be gone and this query would fail.
			assertEquals("0", rows(c, "select count(*) from KEEP_ME"));
			// Cleanup for the next run, which also drops the database up front.
			c.createStatement().execute("drop database MixedCase");
		}
	}

	/**
	 * Returns a new array with the values in more appended after those in a, and leaves a
	 * unchanged, so admin can be extended in different ways; for example {a,b} plus c,d gives
	 * {a,b,c,d}.
	 */
	private static String[] with(String[] a, String... more) {
		String[] r = java.util.Arrays.copyOf(a, a.length + more.length);
		System.arraycopy(more, 0, r, a.length, more.length);
		return r;
	}

	/**
	 * An empty db connects without selecting a database, which the server-wide checks need.
	 */
	private static Connection connect(String user, String pass, String db) {
		return DbUtil.getConnection("org.mariadb.jdbc.Driver", "jdbc:mariadb://127.0.0.1:3306/" + db, user, pass);
	}

	/**
	 * Reads only the first column of each row and joins the values with |, so rows x and y give
	 * x|y and no rows give an empty string.
	 */
	private static String rows(Connection c, String sql) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				sb.append(sb.length() == 0 ? "" : "|").append(rs.getString(1));
			}
		}
		return sb.toString();
	}
}
