package com.lorrilio.boot.tools.sqlrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * The sqlrunner on one database. Starting the context runs both plugins (StartRunUpgrade); the test then starts them
 * again, and once more on a database that says it is newer.
 */
@SpringBootTest(classes = SqlRunnerTestApp.class, properties = "spring.jpa.hibernate.ddl-auto=none")
abstract class AbstractUpgradeTest {

	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	DataSource dataSource;
	@Autowired
	InitXmlPluginComponent xmlPlugin;
	@Autowired
	InitFinancePluginComponent sqlPlugin;

	static String env(String name, String def) {
		String v = System.getenv(name);
		return null == v || v.isEmpty() ? def : v;
	}

	/** Runs the statements on adminUrl, then points the context at url with the given Hibernate dialect. */
	static void database(DynamicPropertyRegistry r, String adminUrl, String url, String user, String pass, String dialect,
			String... statements) throws SQLException {
		try (Connection c = DriverManager.getConnection(adminUrl, user, pass); Statement st = c.createStatement()) {
			for (String sql : statements) {
				st.execute(sql);
			}
		}
		r.add("spring.datasource.url", () -> url);
		r.add("spring.datasource.username", () -> user);
		r.add("spring.datasource.password", () -> pass);
		r.add("hibernate.dialect", () -> dialect);
		r.add("spring.jpa.database-platform", () -> dialect);
	}

	@Test
	void upgradesThenRunsByVersionRules() throws Exception {
		assertEquals("1.0.10", version("SQLRUNNER_TEST"));
		assertEquals("1.0.10", version("SQLRUNNER_FIN"));
		// 1.0.9 ran before 1.0.10, each once; the oracle-only item did not run
		assertEquals(List.of("1.0.9", "1.0.10"), runs());
		List<String> columns = meta("COLUMN_NAME", (md, c, s, t) -> md.getColumns(c, s, t, "%"));
		assertEquals(Set.of("ORDER_ID", "CODE", "AMOUNT", "REMARK"), new HashSet<>(columns));
		String amount = meta("TYPE_NAME", (md, c, s, t) -> md.getColumns(c, s, t, "%")).get(columns.indexOf("AMOUNT"));
		assertTrue(amount.startsWith("DEC") || amount.startsWith("NUMERIC"), amount);
		assertEquals(List.of("ORDER_ID"), meta("COLUMN_NAME", (md, c, s, t) -> md.getPrimaryKeys(c, s, t)));
		List<String> indexes = meta("INDEX_NAME", (md, c, s, t) -> md.getIndexInfo(c, s, t, false, false));
		assertTrue(indexes.contains("IDX_ORDER_AMOUNT") && !indexes.contains("IDX_ORDER_CODE"), indexes.toString());
		// A1 from the conditional sqls of the ddls file (with the new default replaced), B1 from the data file
		assertEquals(List.of("A1:first;", "B1:none"), orders());
		assertEquals(List.of("F1:a;b"), jdbc.query("select FIN_ID, NOTE from T_FIN", (rs, i) -> rs.getString(1) + ":" + rs.getString(2)));

		// next start: the file of the current version runs again (runWithSameVersion), its conditions hold
		// back the inserts; the .sql plugin at the same version runs nothing
		restart();
		assertEquals(List.of("1.0.9", "1.0.10", "1.0.10"), runs());
		assertEquals(List.of("A1:first;", "B1:none"), orders());
		assertEquals(1, jdbc.queryForObject("select count(0) from T_FIN", Integer.class));

		// a database newer than the plugin is left alone
		jdbc.update("update SYS_PLUGIN_SETUP set VALUE=? where TARGET_ID=?", "2.0.0", "SQLRUNNER_TEST");
		restart();
		assertEquals(3, runs().size());
		assertEquals("2.0.0", version("SQLRUNNER_TEST"));
	}

	/** A new start: the list of plugins already run in this JVM is emptied. */
	private void restart() {
		new InitXmlPluginComponent() {
			{
				runlist.clear();
			}
		};
		xmlPlugin.run();
		sqlPlugin.run();
	}

	private String version(String pluginId) {
		return jdbc.queryForObject("select VALUE from SYS_PLUGIN_SETUP where TARGET_ID=?", String.class, pluginId);
	}

	private List<String> runs() {
		return jdbc.queryForList("select VER from T_RUNS order by RUN_ID", String.class);
	}

	private List<String> orders() {
		return jdbc.query("select ORDER_ID, REMARK from T_ORDER order by ORDER_ID", (rs, i) -> rs.getString(1) + ":" + rs.getString(2));
	}

	interface MetaQuery {
		ResultSet get(DatabaseMetaData md, String catalog, String schema, String table) throws SQLException;
	}

	/** One column, upper-cased, of a metadata listing on T_ORDER (PostgreSQL keeps the name in lower case). */
	private List<String> meta(String column, MetaQuery query) throws SQLException {
		List<String> list = new ArrayList<>();
		try (Connection c = dataSource.getConnection()) {
			DatabaseMetaData md = c.getMetaData();
			try (ResultSet rs = query.get(md, c.getCatalog(), c.getSchema(), md.storesLowerCaseIdentifiers() ? "t_order" : "T_ORDER")) {
				while (rs.next()) {
					if (null != rs.getString(column)) {
						list.add(rs.getString(column).toUpperCase());
					}
				}
			}
		}
		return list;
	}
}
