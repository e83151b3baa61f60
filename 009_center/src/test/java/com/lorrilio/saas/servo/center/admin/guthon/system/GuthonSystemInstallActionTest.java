/*
 * Drives one system instance through its whole life on a client process started by this test.
 * @BeforeAll starts the client, takes a free web port and a temporary install directory, logs in
 * and adds the system, whose id sg the helpers use. @AfterAll stops the service if its script is
 * present, then always closes the client. The single test goes through install, start, part and
 * full pack upgrades, an install-pack upgrade, stop, uninstall and remove. It checks files on
 * disk, GU_SYSTEM_INSTALL.STATUS, and the operation and upgrade log rows. The HTTP endpoints
 * answer with the not-registered message, so most steps call the comps beans, and awaitTask turns
 * each returned task id into the list of step messages.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.GusenPack;
import com.lorrilio.saas.servo.center.SystemsTestBase;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemFullUpgradeComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemInstallComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemPartUpgradeComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemStartComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemStopComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemUpgradeComps;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** A basic system installed on a client of this machine, run as the gusen stand-in. */
class GuthonSystemInstallActionTest extends SystemsTestBase {

	private static final String I = "/servo/admin/guthon/project/system/install/", PROJECT = "P-G1S", SYS = "SYS-G1S";

	@Autowired
	private GuthonSystemInstallComps guthonSystemInstallComps;
	@Autowired
	private GuthonSystemStartComps guthonSystemStartComps;
	@Autowired
	private GuthonSystemStopComps guthonSystemStopComps;
	@Autowired
	private GuthonSystemUpgradeComps guthonSystemUpgradeComps;
	@Autowired
	private GuthonSystemPartUpgradeComps guthonSystemPartUpgradeComps;
	@Autowired
	private GuthonSystemFullUpgradeComps guthonSystemFullUpgradeComps;

	private ClientProcess client;
	private int webPort;
	private File path;
	private String sg;

	@BeforeAll
	void install() throws Exception {
		client = startClient();
		webPort = freePort();
		// The install target is a "basic" directory that does not yet exist, inside a fresh
		// temporary directory.
		path = new File(Files.createTempDirectory("g1-sys").toFile(), "basic");
		loginAdmin();
		adminOnTestThread();
		sg = addSystem(PROJECT, SYS, webPort, path.getPath());
	}

	@AfterAll
	void stop() throws Exception {
		try {
			// service.sh is present only after a successful install that was not later
			// uninstalled; in that case the service is stopped so no process outlives the test.
			if (new File(path, "service.sh").isFile()) {
				GusenApi.init(clientService.getClient(IP)).stop(path.getPath(), GusenPack.JAR);
			}
		} finally {
			// In finally, so the client is closed even when stopping the service throws.
			client.close();
		}
	}

	private String last(List<String> steps) {
		// Throws on an empty list, which a task with no steps would give.
		return steps.get(steps.size() - 1);
	}

	private boolean running() {
		return GusenApi.init(clientService.getClient(IP)).isRun(path.getPath(), GusenPack.JAR);
	}

	private int status() {
		// Keyed on both sg and webPort, so it reads only this test's instance.
		return jdbc.queryForObject("select STATUS from GU_SYSTEM_INSTALL where SYS_GROUP_ID=? and PORT=?", Integer.class, sg, webPort);
	}

	private List<Integer> upgradeLogs() {
		// Ordered by PKID, so the list follows the order in which the logs were written.
		return jdbc.queryForList("select OPT_TYPE from GU_SYSTEM_UPGRADE_LOG where SYS_GROUP_ID=? order by PKID", Integer.class, sg);
	}

	private String log() throws Exception {
		// The service's own log file, where the start and stop markers are checked.
		return Files.readString(new File(path, "logs/" + GusenPack.JAR + ".log").toPath());
	}

	private GuUpgradePackFile pack(String type, String id, Map<String, byte[]> files) throws Exception {
		// Every pack is built with date version 202405011200; the mismatch check later changes
		// only the pack's date to provoke a refusal.
		return parsePack(PROJECT, GusenPack.upgrade(SYS, type, id, "202405011200", files));
	}

	/** Install, start, part and full pack upgrades, upgrade, stop, uninstall, remove; the logs they leave. */
	@Test
	void installsRunsUpgradesAndUninstalls() throws Exception {
		String p = String.valueOf(webPort);
		for (String m : List.of("install", "upgrade", "start", "stop")) {
			// Each of these endpoints refuses with the same message while unregistered.
			assertEquals(NOT_REGISTERED, json(post(I + m + ".htm", "sysGroupId", sg, "ip", IP, "port", p, "packId", "1")).get("message"));
		}
		assertEquals(NOT_REGISTERED, json(post(I + "packUpgrade.htm", "sysGroupId", sg, "packId", "1")).get("message"));
		// The install pack that addSystem recorded for the instance; filtering on the free port
		// alone is enough to find it.
		long pkid = jdbc.queryForObject("select INIT_PACK_FILE_ID from GU_SYSTEM_INSTALL where PORT=?", Long.class, webPort);

		// Install writes env.sh pointing at the client's jdk17, places the jar and routeconfig,
		// and sets STATUS to 2.
		assertEquals("安装服务已完成，请启动服务", last(awaitTask(guthonSystemInstallComps.install(admin(), sg, IP, webPort, pkid))));
		assertEquals("JAVA_HOME=" + client.runDir + "/jdk17", Files.readString(new File(path, "env.sh").toPath()));
		assertTrue(new File(path, GusenPack.JAR).isFile() && new File(path, "routeconfig/systemId").isFile());
		assertEquals(2, status());
		// A second install into the now populated directory ends with a refusal step.
		assertTrue(last(awaitTask(guthonSystemInstallComps.install(admin(), sg, IP, webPort, pkid))).contains("内存在文件，可能是其他服务"));

		// Starting moves STATUS to 9, and reflush.htm, which is not blocked by registration,
		// reports the same 9.
		assertEquals("服务启动成功", last(awaitTask(guthonSystemStartComps.start(admin(), sg, IP, webPort))));
		assertTrue(running() && log().contains("GrsServerConfig") && log().contains("GUSEN-STARTED"));
		assertEquals(9, status());
		Map<?, ?> bean = (Map<?, ?>) dataOf(json(post(I + "reflush.htm", "sysGroupId", sg, "ip", IP, "port", p))).get("bean");
		assertEquals(9, ((Number) bean.get("status")).intValue());
		// the stand-in took its route config; the client joined the servo plugin
		assertEquals(SYS, Files.readString(new File(path, "data/routeconfig/" + SYS + "/systemId").toPath()));
		assertTrue(new File(path, "libs/servo-gusen-plugin.jar").isFile());
		// The properties file holds exactly the port of this client process.
		assertEquals("servo.client.port = " + client.port, Files.readString(new File(path, "libs/servo.properties").toPath()));

		// Entries carry a "basic/" prefix, yet they land directly under path: part.html in
		// webresources and 001.sql in data/upgrade.
		GuUpgradePackFile part = pack("upgradepack", "PART-1", Map.of("basic/webresources/part.html", "part".getBytes(),
				"basic/upgrade/001.sql", "select 1".getBytes()));
		List<String> steps = awaitTask(guthonSystemPartUpgradeComps.partUpgrade(admin(), sg, part));
		assertEquals("服务升级已完成", last(steps), steps.toString());
		assertEquals("part", Files.readString(new File(path, "webresources/part.html").toPath()));
		assertTrue(new File(path, "data/upgrade/001.sql").isFile());
		// Running the same part pack again throws at once, before any task starts.
		assertEquals("当前增量升级包已被执行，请不要重复执行",
				assertThrows(BaseException.class, () -> guthonSystemPartUpgradeComps.partUpgrade(admin(), sg, part)).getMessage());

		// a new jar in libs: stopped, updated, started again
		GuUpgradePackFile full = pack("fullpack", "FULL-1", Map.of("libs/full-plugin.jar", GusenPack.zip(Map.of("x", new byte[1])),
				"webresources/full.html", "full".getBytes(), "routeconfig/systemId", SYS.getBytes(), "upgrade/002.sql", "select 2".getBytes()));
		// Unlike the part pack, this run's steps include a start message, and the service is
		// running afterwards.
		steps = awaitTask(guthonSystemFullUpgradeComps.fullUpgrade(admin(), sg, full));
		assertEquals("服务升级已完成", last(steps), steps.toString());
		assertTrue(steps.contains("== 服务启动成功 ==") && running(), steps.toString());
		assertTrue(new File(path, "libs/full-plugin.jar").isFile() && new File(path, "data/upgrade/002.sql").isFile());
		assertEquals("full", Files.readString(new File(path, "webresources/full.html").toPath()));
		// Moving the pack's date to 202501011200 makes it differ from the installed 202405011200,
		// so the version check ends the task with a refusal step.
		full.setDateVersion("202501011200");
		assertTrue(last(awaitTask(guthonSystemFullUpgradeComps.fullUpgrade(admin(), sg, full)))
				.endsWith("框架版本[2.0.0.14-202405011200]和包需要的版本[2.0.0.14-202501011200]不一致，请升级谷神框架后再更新"));

		GuUpgradePackFile v2 = parsePack(PROJECT, GusenPack.install(SYS, "T2", webPort, "202406011200"));
		// WEB_PORT is set to 1 so the port check throws before a task starts; the real port is
		// restored for the upgrade that succeeds.
		jdbc.update("update GU_UPGRADE_PACK_FILE set WEB_PORT=1 where PKID=?", v2.getPkid());
		assertEquals("服务设置的端口[" + webPort + "]和安装包的端口[1]不一致", assertThrows(BaseException.class,
				() -> guthonSystemUpgradeComps.upgrade(admin(), sg, IP, webPort, v2.getPkid())).getMessage());
		jdbc.update("update GU_UPGRADE_PACK_FILE set WEB_PORT=? where PKID=?", webPort, v2.getPkid());
		assertEquals("升级服务已完成", last(awaitTask(guthonSystemUpgradeComps.upgrade(admin(), sg, IP, webPort, v2.getPkid()))));
		assertTrue(running());
		// A successful upgrade records the pack's date version, 202406011200.
		assertEquals("202406011200", jdbc.queryForObject("select DATE_VERSION from GU_SYSTEM_INSTALL where PORT=?", String.class, webPort));

		// Stopping returns STATUS to 2 and leaves the stop marker in the log.
		assertEquals("服务停止成功", last(awaitTask(guthonSystemStopComps.stop(admin(), sg, IP, webPort))));
		assertFalse(running());
		assertTrue(log().contains("GUSEN-STOP"));
		assertEquals(2, status());

		// install and upgrade of the instance, the part and full packs of the system
		assertEquals(List.of(1, 2, 3, 4), upgradeLogs());
		// Removal is refused while the instance is installed.
		assertEquals("当前服务已安装，不可删除，请先卸载安装后再删除", json(post(I + "remove.htm", "sysGroupId", sg, "ip", IP, "port", p)).get("message"));
		// uninstalled while it runs: stopped first, then removed and left as added
		assertEquals("服务启动成功", last(awaitTask(guthonSystemStartComps.start(admin(), sg, IP, webPort))));
		// uninstall.htm is reached over HTTP and returns a task id, which awaitTask then follows.
		String task = (String) dataOf(json(post(I + "uninstall.htm", "sysGroupId", sg, "ip", IP, "port", p))).get("taskId");
		assertEquals("服务卸载成功", last(awaitTask(task)));
		// Uninstall deletes the install directory and sets STATUS back to 1.
		assertFalse(path.exists());
		assertEquals(1, status());
		Map<String, Object> removed = json(post(I + "remove.htm", "sysGroupId", sg, "ip", IP, "port", p));
		assertEquals(0, codeOf(removed), removed.toString());
		// Pins the whole sequence of operation-log types for this system, in PKID order.
		assertEquals(List.of(1, 1, 2, 5, 3, 2, 4, 0), jdbc.queryForList("select OPT_TYPE from GU_SYSTEM_OPERATE_LOG where SYS_GROUP_ID=? order by PKID",
				Integer.class, sg));
		// the instance's own logs went with it; the part and full packs' logs stay with the system
		assertEquals(List.of(2, 3), upgradeLogs());
	}
}
