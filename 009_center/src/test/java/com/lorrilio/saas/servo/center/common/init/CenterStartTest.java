/*
 * Checks the center's startup against its SQLite database: the SAAS_SERVO_CENTOR plugin recorded
 * version 1.0.0, every table named in servo-center.hbm.xml exists, and a second plugin run leaves
 * both schema and data unchanged. It also checks that the expected scheduled tasks were registered
 * with Spring. The schema snapshot before and after the rerun is what shows nothing changed.
 */
package com.lorrilio.saas.servo.center.common.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.boot.tools.sqlrunner.InitXmlPluginComponent;
import com.lorrilio.boot.tools.sqlrunner.base.BaseUpgradePlugin;
import com.lorrilio.saas.servo.center.CenterTestBase;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.test.util.ReflectionTestUtils;

class CenterStartTest extends CenterTestBase {

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	@Qualifier("SAAS_SERVO_CENTOR")
	private InitXmlPluginComponent plugin;
	@Autowired
	private ScheduledTaskHolder scheduled;

	private List<String> schema() {
		// Lists every schema object as type, name and creating SQL, ordered by name so that two
		// snapshots compare as lists; coalesce covers objects whose sql is null.
		return jdbc.queryForList("select type || ' ' || name || ' ' || coalesce(sql, '') from sqlite_master order by name", String.class);
	}

	/**
	 * The start made every mapped table and recorded the plugin version. The next start runs the plugin again
	 * on the same version (runWithSameVersion reruns the 1.0.0 files): it must change no table and keep the data.
	 */
	@Test
	void startCreatesTheSchemaAndASecondStartChangesNothing() throws Exception {
		assertEquals("1.0.0", jdbc.queryForObject("select VALUE from SYS_PLUGIN_SETUP where TARGET_ID=?", String.class, "SAAS_SERVO_CENTOR"));
		// Names are upper-cased on both sides so that a difference in case between the mapping and
		// SQLite does not fail the check.
		List<String> tables = jdbc.queryForList("select upper(name) from sqlite_master where type='table'", String.class);
		String hbm = new String(getClass().getResourceAsStream("/hbm/servo-center.hbm.xml").readAllBytes(), StandardCharsets.UTF_8);
		// Each table="..." attribute in the mapping file names a table that the start must have
		// created; only word characters are captured.
		Matcher m = Pattern.compile("table=\"(\\w+)\"").matcher(hbm);
		while (m.find()) {
			assertTrue(tables.contains(m.group(1).toUpperCase()), m.group(1));
		}

		// A marker row that has to survive the rerun.
		jdbc.update("insert into SV_CONFIG(KEY_ID,VALUE) values('test.kept','kept')");
		List<String> before = schema();
		((List<?>) ReflectionTestUtils.getField(BaseUpgradePlugin.class, "runlist")).remove("SAAS_SERVO_CENTOR");
		// The line above removes the plugin id from BaseUpgradePlugin's static runlist by
		// reflection, so that this call goes through the plugin again within the same JVM.
		plugin.run();
		assertEquals(before, schema());
		assertEquals("kept", jdbc.queryForObject("select VALUE from SV_CONFIG where KEY_ID='test.kept'", String.class));
		assertEquals("1.0.0", jdbc.queryForObject("select VALUE from SYS_PLUGIN_SETUP where TARGET_ID=?", String.class, "SAAS_SERVO_CENTOR"));
	}

	/** The @Scheduled methods are scheduled. */
	@Test
	void scheduledTasksAreScheduled() {
		// Each task's Runnable text is joined into one string and every expected entry is matched
		// as a substring; entries ending in a dot match any method of that class.
		String names = scheduled.getScheduledTasks().stream().map(t -> t.getTask().getRunnable().toString()).collect(Collectors.joining(" "));
		for (String m : List.of("ServoClientInfoTask.", "ClientInfoDailyTask.", "GuthonProcessInfo.run", "PackManager.run", "SystemFileAdminAction.clear")) {
			assertTrue(names.contains(m), m + " in " + names);
		}
	}
}
