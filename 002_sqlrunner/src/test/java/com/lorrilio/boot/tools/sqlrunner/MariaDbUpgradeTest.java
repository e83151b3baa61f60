package com.lorrilio.boot.tools.sqlrunner;

import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The sqlrunner on a new MariaDB database (the MySQL path); a .sql script is sent whole, hence allowMultiQueries. */
class MariaDbUpgradeTest extends AbstractUpgradeTest {

	@DynamicPropertySource
	static void db(DynamicPropertyRegistry r) throws Exception {
		String url = env("SERVO_MYSQL_URL", "jdbc:mariadb://127.0.0.1:3306/");
		database(r, url, url + "servo_sqlrunner?allowMultiQueries=true", env("SERVO_MYSQL_USER", "servo"),
				env("SERVO_MYSQL_PASS", "servo"), "org.hibernate.dialect.MariaDB103Dialect",
				"drop database if exists servo_sqlrunner", "create database servo_sqlrunner");
	}
}
