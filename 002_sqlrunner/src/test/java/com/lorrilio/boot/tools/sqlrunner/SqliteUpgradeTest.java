package com.lorrilio.boot.tools.sqlrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The sqlrunner on a new SQLite file, dates kept as text like the center's database. */
class SqliteUpgradeTest extends AbstractUpgradeTest {

	@DynamicPropertySource
	static void db(DynamicPropertyRegistry r) throws Exception {
		Path file = Files.createTempDirectory("sqlrunner").resolve("test.db");
		String url = "jdbc:sqlite:" + file + "?date_class=TEXT";
		database(r, url, url, "", "", "org.sqlite.hibernate.dialect.SQLiteDialect");
	}

	/** A NOT NULL column without default changes type while its table is empty; with rows it is refused and keeps them. */
	@Test
	void notNullColumnWithoutDefaultChangesTypeOnlyOnAnEmptyTable() throws Exception {
		jdbc.execute("create table T_NN (ID varchar(10) NOT NULL, CODE varchar(10) NOT NULL, PRIMARY KEY (ID))");
		AlterColumnItem item = new AlterColumnItem();
		item.setTableName("T_NN");
		item.setColumnName("CODE");
		item.setDataType("varchar(20)");
		item.setIsNotNull(1);
		xmlPlugin.getUpgradeService().exeuectXmlAlterColumn(item);
		jdbc.update("insert into T_NN values ('a', 'c1')");
		item.setDataType("varchar(30)");
		assertThrows(BaseException.class, () -> xmlPlugin.getUpgradeService().exeuectXmlAlterColumn(item));
		assertEquals("c1", jdbc.queryForObject("select CODE from T_NN", String.class));
	}
}
