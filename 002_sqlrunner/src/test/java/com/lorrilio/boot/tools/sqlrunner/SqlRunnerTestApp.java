/*
 * Spring Boot test application scanning com.lorrilio; it declares an XML plugin and a .sql plugin,
 * each bean named after its plugin id.
 */
package com.lorrilio.boot.tools.sqlrunner;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * The test program: two plugins declared the way 009's ServoDbUpgradeConfig declares its own.
 */
@SpringBootApplication(scanBasePackages = "com.lorrilio")
public class SqlRunnerTestApp {

	@Bean("SQLRUNNER_TEST")
	public InitXmlPluginComponent xmlPlugin() {
		InitXmlPluginComponent e = new InitXmlPluginComponent();
		e.setPluginId("SQLRUNNER_TEST");
		// Lets the current version's file run again on each start, which the shared test's restart
		// checks.
		e.setRunWithSameVersion(true);
		e.setPluginVersionFilePath("/upgrade/sqlrunner-test-version.properties");
		e.setSqlUpgradeDataFilePath("classpath*:upgrade/data/sqlrunner-test-data.*.xml");
		e.setSqlUpgradeStyleFilePath("classpath*:upgrade/ddls/sqlrunner-test-ddls.*.xml");
		return e;
	}

	@Bean("SQLRUNNER_FIN")
	public InitFinancePluginComponent sqlPlugin() {
		InitFinancePluginComponent e = new InitFinancePluginComponent();
		e.setPluginId("SQLRUNNER_FIN");
		e.setPluginVersionFilePath("/upgrade/sqlrunner-test-version.properties");
		// This plugin has only a style path; both plugins read the same version file.
		e.setSqlUpgradeStyleFilePath("classpath*:upgrade/sql/sqlrunner-finance.*.sql");
		return e;
	}
}
