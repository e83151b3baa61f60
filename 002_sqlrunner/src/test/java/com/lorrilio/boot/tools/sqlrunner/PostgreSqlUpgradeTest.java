/*
 * Runs the shared upgrade checks on an empty PostgreSQL schema and adds a test of sequence
 * behaviour for auto-increment keys.
 */
package com.lorrilio.boot.tools.sqlrunner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The sqlrunner on a new schema of the PostgreSQL database. */
class PostgreSqlUpgradeTest extends AbstractUpgradeTest {

	private static final String URL = env("SERVO_PG_URL", "jdbc:postgresql://127.0.0.1:5432/servo");

	@DynamicPropertySource
	static void db(DynamicPropertyRegistry r) throws Exception {
		// The cascade drop removes tables left by an earlier run; the context then selects the new
		// schema through currentSchema.
		database(r, URL, URL + "?currentSchema=sqlrunner", env("SERVO_PG_USER", "servo"), env("SERVO_PG_PASS", "servo"),
				"org.hibernate.dialect.PostgreSQL10Dialect", "drop schema if exists sqlrunner cascade", "create schema sqlrunner");
	}

	/** An id given first thing in a new session moves the sequence of an auto-increment key past it. */
	@Test
	void givenIdFirstInASessionMovesTheSequencePastIt() throws Exception {
		// A fresh DriverManager connection, not one from the pool, so the given id is the first
		// insert of a new session.
		try (Connection c = DriverManager.getConnection(URL + "?currentSchema=sqlrunner", env("SERVO_PG_USER", "servo"),
				env("SERVO_PG_PASS", "servo")); Statement st = c.createStatement()) {
			st.execute("insert into T_RUNS(RUN_ID, VER) values(1000, 'given')");
			st.execute("insert into T_RUNS(VER) values('next')");
			assertTrue(jdbc.queryForObject("select RUN_ID from T_RUNS where VER = 'next'", Long.class) > 1000);
		} finally {
			// Runs even when the assertion fails, so T_RUNS, which the shared test reads, keeps no
			// test rows.
			jdbc.update("delete from T_RUNS where VER in ('given', 'next')");
		}
	}
}
