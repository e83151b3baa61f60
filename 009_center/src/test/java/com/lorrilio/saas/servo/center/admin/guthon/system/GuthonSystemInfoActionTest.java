/*
 * Seeds one client, system group, system, installed instance, two upgrade logs and one operation
 * log with fixed keys through JdbcTemplate, then drives the system endpoints against them. It
 * checks the install list joined with the client's OS name and the upgrade-log view with and
 * without backup logs. It also covers the rule for deleting a log, saving system info, and
 * changing an instance's port, path and configUpgrade. The finally block deletes every seeded row
 * by SG, IP or group id, so a failed assertion leaves no rows behind for other tests.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.saas.servo.center.CenterTestBase;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class GuthonSystemInfoActionTest extends CenterTestBase {

	private static final String S = "/servo/admin/guthon/project/system/";
	/**
	 * SG combines the group id and the system id; it is the key shared by the list, install and
	 * log rows.
	 */
	private static final String SG = "G-TEST@sys1", IP = "127.0.0.9";

	@Autowired
	private JdbcTemplate jdbc;

	private List<?> list(String method, String... params) throws Exception {
		// Reads data.list from a GET on the system endpoints; params are name/value pairs.
		return (List<?>) dataOf(json(get(S + method, params))).get("list");
	}

	private List<Object> pkids(List<?> logs) {
		// JSON numbers may come back as Integer or Double, so longValue makes them comparable with
		// the Long lists in the assertions.
		return logs.stream().map(l -> ((Number) ((Map<?, ?>) l).get("pkid")).longValue()).collect(Collectors.toList());
	}

	/** Instances with their server, upgrade and operation logs, system and instance settings. */
	@Test
	void showsAndSavesSystemSettingsAndLogs() throws Exception {
		loginAdmin();
		// a client that refuses at once (the scheduled poll) with one instance of a system in a group of DEFAULT
		jdbc.update("insert into SV_CLIENT(IP,PORT,NAME,OS_TYPE,OS_NAME,STATE,IS_DOCKER) values(?,1,'test',1,'Linux',1,0)", IP);
		jdbc.update("insert into GU_SYSTEM_GROUP(GROUP_ID,PROJECT_ID) values('G-TEST','DEFAULT')");
		jdbc.update("insert into GU_SYSTEM_LIST(SYS_GROUP_ID,GROUP_ID,SYSTEM_ID,SYSTEM_NAME) values(?,'G-TEST','sys1','One')", SG);
		jdbc.update("insert into GU_SYSTEM_INSTALL(SYS_GROUP_ID,IP,PORT,INSTALL_PATH,STATUS) values(?,?,18080,'/opt/a',1)", SG, IP);
		String log = "insert into GU_SYSTEM_UPGRADE_LOG(PKID,SYS_GROUP_ID,IP,PORT,OPT_TYPE,PACK_TYPE,STATUS) values(?,?,?,18080,?,2,?)";
		// Row 95001 has OPT_TYPE 2 and STATUS 0; row 95002 has OPT_TYPE 5 and STATUS 1. The two
		// differ in both fields that the log view and the delete rule look at.
		jdbc.update(log, 95001, SG, IP, 2, 0);
		jdbc.update(log, 95002, SG, IP, 5, 1);
		jdbc.update("insert into GU_SYSTEM_OPERATE_LOG(PKID,SYS_GROUP_ID,IP,PORT,OPT_TYPE,STATUS) values(95003,?,?,18080,2,2)", SG, IP);
		try {
			Map<?, ?> inst = (Map<?, ?>) list("getInstallList.htm", "sysGroupId", SG).get(0);
			assertEquals("Linux", inst.get("osName"));
			assertEquals(18080, ((Number) inst.get("port")).intValue());
			// By default only 95002 is listed; with isShowBackLogs=1 both are listed, higher PKID
			// first.
			assertEquals(List.of(95002L), pkids(list("getUpgradeLogs.htm", "sysGroupId", SG)));
			assertEquals(List.of(95002L, 95001L), pkids(list("getUpgradeLogs.htm", "sysGroupId", SG, "isShowBackLogs", "1")));
			assertEquals(List.of(95003L), pkids(list("getOperateLogs.htm", "sysGroupId", SG, "ip", IP, "port", "18080")));

			// 95001 is refused while 95002 is removed, after which the default view is empty.
			assertEquals("当前日志版本不是忽略记录不可删除", json(post(S + "removeUpgradeLog.htm", "pkid", "95001")).get("message"));
			assertEquals(0, codeOf(json(post(S + "removeUpgradeLog.htm", "pkid", "95002"))));
			assertEquals(List.of(), list("getUpgradeLogs.htm", "sysGroupId", SG));

			// Saving without a namespace is refused; with a namespace and servletPath the bean
			// echoes the new values, and SYSTEM_NAME is updated in GU_SYSTEM_LIST.
			assertEquals("项目编码缺失", json(post(S + "saveSystemInfo.htm", "sysGroupId", SG, "systemName", "Two")).get("message"));
			Map<?, ?> sys = (Map<?, ?>) dataOf(json(post(S + "saveSystemInfo.htm", "sysGroupId", SG, "systemName", "Two", "namespace", "ns2",
					"servletPath", "/two"))).get("bean");
			assertEquals("ns2", sys.get("namespace"));
			assertEquals("Two", jdbc.queryForObject("select SYSTEM_NAME from GU_SYSTEM_LIST where SYS_GROUP_ID=?", String.class, SG));

			String save = S + "saveSystemInstall.htm";
			// An installPath without a leading "/" is refused before anything is changed.
			assertEquals("安装目录错误：必须以根斜杠‘/’开头",
					json(post(save, "sysGroupId", SG, "ip", IP, "oldPort", "18080", "port", "18080", "installPath", "opt/b")).get("message"));
			// oldPort picks the existing row and port moves it from 18080 to 18081; the list read
			// again shows the new port, path and configUpgrade 3.
			Map<String, Object> r = json(post(save, "sysGroupId", SG, "ip", IP, "oldPort", "18080", "port", "18081", "installPath", "/opt/b",
					"configUpgrade", "3"));
			assertEquals(0, codeOf(r), r.toString());
			inst = (Map<?, ?>) list("getInstallList.htm", "sysGroupId", SG).get(0);
			assertEquals(List.of(18081, "/opt/b", 3), List.of(((Number) inst.get("port")).intValue(), inst.get("installPath"),
					((Number) inst.get("configUpgrade")).intValue()));
		} finally {
			// Runs even after a failed assertion.
			jdbc.update("delete from SV_CLIENT where IP=?", IP);
			jdbc.update("delete from GU_SYSTEM_INSTALL where SYS_GROUP_ID=?", SG);
			jdbc.update("delete from GU_SYSTEM_LIST where SYS_GROUP_ID=?", SG);
			jdbc.update("delete from GU_SYSTEM_GROUP where GROUP_ID='G-TEST'");
			jdbc.update("delete from GU_SYSTEM_UPGRADE_LOG where SYS_GROUP_ID=?", SG);
			jdbc.update("delete from GU_SYSTEM_OPERATE_LOG where SYS_GROUP_ID=?", SG);
		}
	}
}
