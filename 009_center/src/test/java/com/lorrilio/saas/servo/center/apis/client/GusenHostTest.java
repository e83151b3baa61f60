/*
 * Runs a client process and drives it through GusenApi to install, configure, start, query, stop
 * and upgrade a system in a temporary directory. Along the way it checks the files the install
 * writes and the system's own replies. The client starts once before the test and closes after it,
 * and the stop hook first stops the system if install got as far as writing service.sh. The single
 * test keeps its order because each step needs the state the previous one left: the sent jar, the
 * installed files, the running process. Reports from the running system are awaited in the
 * center's tables by app id.
 */
package com.lorrilio.saas.servo.center.apis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.gusen.InstallGusenBean;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.SystemsTestBase;
import com.lorrilio.saas.servo.center.common.InstallAppUtils;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's gusen/* calls, with a run (debug) system installed by the client itself from the gusen
 * stand-in's jar; 005_debug and the 008 plugin inside it, whose reports reach the center.
 */
class GusenHostTest extends SystemsTestBase {

	/**
	 * Pack name of the installed system. service.sh names it in JAR_NAME, it is the installed
	 * jar's file name, and it is the base of the log at logs/<JAR>.log.
	 */
	private static final String JAR = "gusenrun-1.0.jar";

	private ClientProcess client;
	private GusenApi gusen;
	private File path;
	private int webPort;

	@BeforeAll
	void start() throws Exception {
		client = startClient();
		gusen = GusenApi.init(clientService.getClient(IP));
		// A run directory that does not exist yet, inside a fresh temporary directory, so each run
		// installs into an empty place.
		path = new File(Files.createTempDirectory("g1-host").toFile(), "run");
		// The system's web port. It is set as both conf.port and server.port so that onSystem can
		// reach the system.
		webPort = freePort();
	}

	@AfterAll
	void stop() throws Exception {
		try {
			// The client is closed in finally, so it is released even if stop throws.
			if (new File(path, "service.sh").isFile()) {
				gusen.stop(path.getPath(), JAR);
			}
		} finally {
			client.close();
		}
	}

	/**
	 * Checks the condition before each 300 ms sleep and fails with the given label once 60 s have
	 * passed. A condition that is already true returns at once.
	 */
	private static void await(Supplier<Boolean> done, String what) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; !done.get(); Thread.sleep(300)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + what);
			}
		}
	}

	/**
	 * A missing or unreadable log reads as empty, so waiting for its markers keeps polling instead
	 * of failing.
	 */
	private String log() {
		try {
			return Files.readString(new File(path, "logs/" + JAR + ".log").toPath());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sends a GET straight to the installed system on webPort, not through the client, and parses
	 * the reply as JSON.
	 */
	private Map<String, Object> onSystem(String url) throws Exception {
		return json(http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + webPort + url)).build(),
				HttpResponse.BodyHandlers.ofString()).body());
	}

	/**
	 * Row count of the given report table for one app id.
	 */
	private int rows(String table, String appId) {
		return jdbc.queryForObject("select count(*) from " + table + " where APP_ID=?", Integer.class, appId);
	}

	@Test
	void clientInstallsRunsAndStopsTheSystemThatReports() throws Exception {
		// The jar named by the servo.gusen.jar system property goes to the client as g1-run.jar,
		// the name that installPackPath refers to.
		FileApi.init(clientService.getClient(IP)).sendFile(System.getProperty("servo.gusen.jar"), "g1-run.jar");
		InstallGusenBean conf = new InstallGusenBean();
		conf.setPath(path.getPath());
		conf.setPackName(JAR);
		conf.setInstallPackPath("g1-run.jar");
		// mem 1 becomes -Xmx1024m in service.sh, as checked below. updateShellMem with 2 later
		// gives -Xmx2048m.
		conf.setMem(1d);
		conf.setPort(webPort);
		conf.setBootStrap(Map.of("spring.application.name", "run"));
		conf.setApplicationConf(Map.of("server.port", String.valueOf(webPort)));
		gusen.install(conf);
		String sh = Files.readString(new File(path, "service.sh").toPath());
		assertTrue(sh.contains("JAR_NAME=\"" + JAR + "\"") && sh.contains("-Xmx1024m") && new File(path, "service.sh").canExecute());
		assertTrue(new File(path, "libs/golden-faas-run-debug.jar").isFile() && new File(path, "libs/spring/applicationContext-resource.xml").isFile());
		// installed again onto the installed system: refused, and the system stays whole
		assertTrue(assertThrows(BaseException.class, () -> gusen.install(conf)).getMessage().endsWith("已存在"));
		assertTrue(new File(path, "service.sh").isFile() && new File(path, JAR).isFile());
		// The new map replaces the config and adds the namespace key, which getConfig then returns
		// as key=value text.
		conf.setApplicationConf(Map.of("server.port", String.valueOf(webPort), "golden.websocket.service.namespace", "ns-run"));
		gusen.updateConfig(conf);
		assertTrue(gusen.getConfig(path.getPath()).contains("golden.websocket.service.namespace=ns-run"));
		gusen.updateShellMem(path.getPath(), JAR, "2");
		assertTrue(Files.readString(new File(path, "service.sh").toPath()).contains("-Xmx2048m"));

		assertTrue(gusen.isInstall(path.getPath(), JAR));
		gusen.start(path.getPath(), JAR);
		// start returns before the system is up, so the test waits for the start marker in the
		// log.
		await(() -> log().contains("GUSEN-STARTED"), "start");
		assertTrue(gusen.isRun(path.getPath(), JAR));

		// The debug service reads the system's own log, and binds it to a system once
		List<?> lines = (List<?>) dataOf(onSystem("/gusen/debug/log/getServerLog.htm?num=3")).get("list");
		// num=3 returns three lines, and the last of them appears in the log file.
		assertEquals(3, lines.size());
		assertTrue(log().contains((String) lines.get(2)));
		// The first ask binds SYS-D. A later ask with SYS-E is refused, with a message that names
		// the bound system.
		assertEquals("success", onSystem("/gusen/debug/config/ask.htm?systemId=SYS-D&masterSystemId=SYS-M").get("data"));
		assertEquals("当前调试服务系统编码：SYS-D", onSystem("/gusen/debug/config/ask.htm?systemId=SYS-E").get("message"));
		// through the client to the system, which keeps the user
		gusen.createAdminUser("u1", "User 1", "13800000000", webPort, "SYS-D");
		// The same user is refused the second time, which shows the first call reached the system
		// and the system kept the user.
		assertEquals("用户[u1]已存在", assertThrows(BaseException.class,
				() -> gusen.createAdminUser("u1", "User 1", "13800000000", webPort, "SYS-D")).getMessage());

		// The plugin's HTTP and JVM reports, through the client, stored for this app (ip@install path)
		String appId = InstallAppUtils.generateAppId(IP, path.getPath());
		// At least three reports, from the three onSystem calls; exactly one of them is the log
		// call.
		await(() -> rows("SV_CLIENT_APP_HTTP", appId) >= 3, "http reports");
		assertEquals(1, jdbc.queryForObject("select count(*) from SV_CLIENT_APP_HTTP where APP_ID=? and URL like ?", Integer.class, appId,
				"%/gusen/debug/log/getServerLog.htm"));
		await(() -> rows("SV_CLIENT_APP_JVM", appId) > 0, "jvm report");
		// The JVM report carries the Java version of this test JVM.
		assertEquals(System.getProperty("java.version"), jdbc.queryForObject("select JAVA_VERSION from SV_CLIENT_APP_JVM where APP_ID=?",
				String.class, appId));

		gusen.stop(path.getPath(), JAR);
		// isRun is false right after stop returns, and the stop marker is already logged, with no
		// wait.
		assertFalse(gusen.isRun(path.getPath(), JAR));
		assertTrue(log().contains("GUSEN-STOP"));
		// a new jar over the stopped system
		File jar = File.createTempFile("g1-new", ".jar");
		// The new jar's content is the MD5 hex text of a phrase. Reading the installed JAR back as
		// text therefore shows whether upgrade replaced it.
		Files.write(jar.toPath(), StringUtil.getMd5("new").getBytes());
		FileApi.init(clientService.getClient(IP)).sendFile(jar.getPath(), "g1-new.jar");
		gusen.upgrade(path.getPath(), JAR, "g1-new.jar");
		assertEquals(StringUtil.getMd5("new"), Files.readString(new File(path, JAR).toPath()));
	}
}
