package com.lorrilio.boot.tools.sqlrunner;

import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** L1 on a new schema of the PostgreSQL database. */
class PostgreSqlUpgradeTest extends AbstractUpgradeTest {

	@DynamicPropertySource
	static void db(DynamicPropertyRegistry r) throws Exception {
		String url = env("SERVO_PG_URL", "jdbc:postgresql://127.0.0.1:5432/servo");
		database(r, url, url + "?currentSchema=sqlrunner", env("SERVO_PG_USER", "servo"), env("SERVO_PG_PASS", "servo"),
				"org.hibernate.dialect.PostgreSQL10Dialect", "drop schema if exists sqlrunner cascade", "create schema sqlrunner");
	}
}
