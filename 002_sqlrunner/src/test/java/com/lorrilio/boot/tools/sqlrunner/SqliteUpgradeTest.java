package com.lorrilio.boot.tools.sqlrunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** L1 on a new SQLite file, dates kept as text like the center's database. */
class SqliteUpgradeTest extends AbstractUpgradeTest {

	@DynamicPropertySource
	static void db(DynamicPropertyRegistry r) throws Exception {
		Path file = Files.createTempDirectory("sqlrunner").resolve("test.db");
		String url = "jdbc:sqlite:" + file + "?date_class=TEXT";
		database(r, url, url, "", "", "org.sqlite.hibernate.dialect.SQLiteDialect");
	}
}
