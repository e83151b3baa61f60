/*
 * Converts one statement with SQLToolsAdapter for each of three dialects and runs it on that
 * database over plain JDBC. It checks the DateDiff results and that a second convert returns the
 * text unchanged.
 */
package com.lorrilio.framework.boot.services.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The text calls of HQL/SQL (SQLTools.getDate/toDate/concat, DateDiff) become SQL each database runs. */
class SQLToolsAdapterTest {

	static String env(String name, String def) {
		String v = System.getenv(name);
		// An unset or empty variable falls back to def.
		return null == v || v.isEmpty() ? def : v;
	}

	/**
	 * The SQLite case needs only a temporary file. The MySQL case, over the MariaDB driver, and
	 * the PostgreSQL case need running servers, found through environment variables with local
	 * defaults.
	 */
	static Stream<Arguments> databases() throws Exception {
		return Stream.of(
				Arguments.of(DBDialect.SQLITE, "jdbc:sqlite:" + Files.createTempFile("dialect", ".db") + "?date_class=TEXT", "", ""),
				Arguments.of(DBDialect.MYSQL, env("SERVO_MYSQL_URL", "jdbc:mariadb://127.0.0.1:3306/"),
						env("SERVO_MYSQL_USER", "servo"), env("SERVO_MYSQL_PASS", "servo")),
				Arguments.of(DBDialect.POSTGRESQL, env("SERVO_PG_URL", "jdbc:postgresql://127.0.0.1:5432/servo"),
						env("SERVO_PG_USER", "servo"), env("SERVO_PG_PASS", "servo")));
	}

	@ParameterizedTest
	@MethodSource("databases")
	void convertedSqlRuns(DBDialect dialect, String url, String user, String pass) throws Exception {
		SQLToolsAdapter tools = new SQLToolsAdapter();
		tools.initDbDialect(dialect);
		// Now against now gives 0 and now against a day earlier gives 1. The third pair, a day and
		// a half apart, also gives 1, so DateDiff yields whole days, with the later date as the
		// first argument.
		String sql = tools.convert("select DateDiff(SQLTools.getDate(), ?), DateDiff(SQLTools.getDate(), ?),"
				+ " DateDiff(SQLTools.toDate(SQLTools.concat('2024.03.02',' 23:59:59'),'yyyy.MM.dd HH:mm:ss'), ?)");
		long now = System.currentTimeMillis();
		try (Connection c = DriverManager.getConnection(url, user, pass); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setTimestamp(1, new Timestamp(now));
			ps.setTimestamp(2, new Timestamp(now - 24 * 3600 * 1000L));
			ps.setTimestamp(3, Timestamp.valueOf("2024-03-01 12:00:00"));
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				// The converted SQL is passed as the failure message.
				assertEquals(List.of(0, 1, 1), List.of(rs.getInt(1), rs.getInt(2), rs.getInt(3)), sql);
			}
		}
		// converting again (the Hibernate interceptor converts every SQL) changes nothing
		assertEquals(sql, tools.convert(sql));
	}
}
