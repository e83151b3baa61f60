/*
 * Runs the shared upgrade checks on MariaDB and adds one test of column alteration. Before the
 * context starts, db recreates an empty database through the server URL, taking connection
 * settings from environment variables or local defaults.
 */
package com.lorrilio.boot.tools.sqlrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.framework.boot.utils.markup.xml.XmlTools;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The sqlrunner on a new MariaDB database (the MySQL path); a .sql script is sent whole, hence allowMultiQueries. */
class MariaDbUpgradeTest extends AbstractUpgradeTest {

	@DynamicPropertySource
	static void db(DynamicPropertyRegistry r) throws Exception {
		String url = env("SERVO_MYSQL_URL", "jdbc:mariadb://127.0.0.1:3306/");
		// The drop and create run on the bare server URL; only the data source points at the new
		// database.
		database(r, url, url + "servo_sqlrunner?allowMultiQueries=true", env("SERVO_MYSQL_USER", "servo"),
				env("SERVO_MYSQL_PASS", "servo"), "org.hibernate.dialect.MariaDB103Dialect",
				"drop database if exists servo_sqlrunner", "create database servo_sqlrunner");
	}

	/** A renamed auto-increment key stays auto-increment; a column whose type changes takes the item's default. */
	@Test
	void renameAndTypeChangeKeepAutoIncrementAndTakeTheDefault() throws Exception {
		jdbc.execute("create table T_AI (ID int NOT NULL AUTO_INCREMENT, CODE varchar(10), PRIMARY KEY (ID))");
		AlterColumnItem rename = XmlTools.getXmlForm("<alter-column table-name='T_AI' old-column-name='ID' column-name='RID' "
				+ "data-type='int' is-not-null='1'/>", AlterColumnItem.class);
		// default-value holds SQL text, hence the quoted 'none'.
		AlterColumnItem type = XmlTools.getXmlForm("<alter-column table-name='T_AI' column-name='CODE' data-type='varchar(20)' "
				+ "old-data-type='varchar(10)' default-value=\"'none'\"/>", AlterColumnItem.class);
		xmlPlugin.getUpgradeService().exeuectXmlAlterColumn(List.of(rename, type));
		// An insert with no values leaves RID to auto-increment, 1 on the new table, and CODE to
		// its new default, giving '1:none'.
		jdbc.update("insert into T_AI () values ()");
		assertEquals("1:none", jdbc.queryForObject("select concat(RID, ':', CODE) from T_AI", String.class));
	}
}
