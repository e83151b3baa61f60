/*
 * Plain JUnit checks that need no database: a subclass reaches getFileVersion and sortByVersion,
 * and a service built with new evaluates the <sqls> condition directly.
 */
package com.lorrilio.boot.tools.sqlrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.boot.tools.sqlrunner.service.impl.SqlRunnerPluginInitServiceImpl;
import com.lorrilio.boot.tools.sqlrunner.sql.SqlFile;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the sqlrunner rests on: versions, file order, the condition of <sqls>. */
class UpgradeRulesTest {

	static class Plugin extends InitXmlPluginComponent {
		long version(String file) {
			return getFileVersion(file);
		}

		List<String> order(String... files) {
			// Copied into an ArrayList, so sortByVersion gets a modifiable list rather than the
			// fixed-size one from Arrays.asList.
			return sortByVersion(new ArrayList<>(Arrays.asList(files)));
		}
	}

	@Test
	void versionsAndFileOrder() {
		// Parts compare as numbers: 1.0.10 beats 1.0.9, which plain string order would reverse.
		assertTrue(StringUtil.getVersionNumber("1.0.10") > StringUtil.getVersionNumber("1.0.9"));
		assertTrue(StringUtil.getVersionNumber("1.1") > StringUtil.getVersionNumber("1.0.99"));
		Plugin p = new Plugin();
		assertEquals(StringUtil.getVersionNumber("1.0.10"), p.version("saas-servo-ddls.1.0.10.xml"));
		// A database name between the base name and the version, here oracle, leaves the version
		// unchanged.
		assertEquals(p.version("init.1.0.2.sql"), p.version("init.oracle.1.0.2.sql"));
		assertEquals(List.of("d.1.0.2.xml", "d.1.0.9.xml", "d.1.0.10.xml"), p.order("d.1.0.10.xml", "d.1.0.2.xml", "d.1.0.9.xml"));
	}

	@Test
	void conditionOfSqls() {
		SqlRunnerPluginInitServiceImpl s = new SqlRunnerPluginInitServiceImpl();
		// no condition: the sql runs while the count is 0
		assertTrue(s.isExecute(0, null));
		assertFalse(s.isExecute(1, null));
		// A condition is an operator and a number compared with the count: 3 >= 3 holds, and 3 > 3
		// does not.
		assertTrue(s.isExecute(3, ">=3"));
		assertFalse(s.isExecute(3, ">3"));
		assertTrue(s.isExecute(2, "<=2"));
		assertFalse(s.isExecute(2, "<2"));
		assertTrue(s.isExecute(5, "=5"));
		// An operator outside the five tested ones, such as !=, throws instead of counting as
		// false.
		assertThrows(BaseException.class, () -> s.isExecute(0, "!=0"));
		// the sql is cut at semicolons outside quotes
		assertEquals(List.of("insert into t values('a;b');", " delete from t"), SqlFile.parseSql("insert into t values('a;b'); delete from t"));
	}
}
