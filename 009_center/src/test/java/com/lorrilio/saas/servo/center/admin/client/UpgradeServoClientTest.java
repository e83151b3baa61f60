/*
 * Runs a real client process from its built jar and checks that it can upgrade itself and restart.
 * The jar and its service.sh are copied into a temp run directory and started there, pointed at
 * this test's center, and the test waits for the client to register. It then asks the center to
 * upgrade the client and polls the returned task until the last entry leaves status 1. After that
 * it checks the center's client row, the new jar name in service.sh and a changed pid, sends a
 * restart through OsCmdApi and waits for a fresh registration. The finally block stops the client
 * even when an assertion fails.
 */
package com.lorrilio.saas.servo.center.admin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.installpack.comps.UpgradePackComps;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The built client, started by its shipped service.sh in a run directory, upgrades itself to a newer pack
 * (its own jar with a newer version file), restarts through service.sh and registers again; it then restarts on
 * the center's command/shell/restartThisService.
 */
class UpgradeServoClientTest extends CenterTestBase {

	private static final String IP = "127.0.0.1";
	/**
	 * The single date that pack() writes into the version file; it is expected back as the publish
	 * date, in the task message and in the new jar's name.
	 */
	private static final String DATE = "20270101120000";
	/**
	 * The system property servo.client.jar overrides the default path, which is relative to the
	 * working directory, so the default only resolves when the test runs from the 009_center
	 * module folder.
	 */
	private static final File JAR = new File(System.getProperty("servo.client.jar", "../010_client/boot/target/servo-client.jar"));

	@Autowired
	private ClientServoService clientService;
	@Autowired
	private UpgradePackComps upgradePackComps;

	@Test
	void upgradesItselfAndComesBack() throws Exception {
		File dir = Files.createTempDirectory("servo-client").toFile();
		// service.sh is copied from the folder that holds the jar, so both must come from the same
		// build.
		Files.copy(JAR.toPath(), new File(dir, "servo-client.jar").toPath());
		File service = new File(dir, "service.sh");
		Files.copy(new File(JAR.getParentFile(), "service.sh").toPath(), service.toPath());
		// The client's own HTTP port; registered() matches on it to tell this client's row from
		// any older row for the same IP.
		int clientPort = freePort();
		// The startup user is the current OS user, and the center address uses the port of this
		// test's center, so registration lands in this test's database.
		service(dir, "start", "--server.port=" + clientPort, "--golden.startup.user=" + System.getProperty("user.name"),
				"--golden.saas.servo.center.address=" + IP + ":" + port);
		try {
			SvClient first = registered(clientPort, 0);
			// The pid is read before the upgrade so that a second read afterwards can prove the
			// process was replaced.
			long firstPid = Long.parseLong(Files.readString(new File(dir, "service.pid").toPath()).trim());
			// The rebuilt jar must parse to DATE, or the later publish-date assertions would
			// compare against the wrong pack.
			assertEquals(DATE, upgradePackComps.parsePackFile(6, pack()).getDateVersion());

			loginAdmin();
			// The upgrade runs asynchronously, so the response carries only a task id to poll.
			String taskId = (String) dataOf(json(post("/servo/admin/servers/info/upgradeServoClient.htm", "ip", IP))).get("taskId");
			Map<String, Object> last = null;
			// Polls every second for up to three minutes and stops at the first poll whose last
			// entry has a status other than 1. JSON numbers arrive as Double, so the comparison
			// uses Double.valueOf(1). If the deadline passes, last can still be null or at status
			// 1, and the next assertion fails with that entry in its message.
			for (long end = System.currentTimeMillis() + 180000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> tasks = (List<Map<String, Object>>) dataOf(json(get("/servo/admin/guthon/project/process/getTask.htm", "taskId", taskId))).get("list");
				last = tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
				if (null != last && !Double.valueOf(1).equals(last.get("status"))) {
					break;
				}
			}
			// The expected end is status 2.0 together with a message that names version 1.0.0 and
			// DATE.
			assertEquals(2.0, last.get("status"), String.valueOf(last));
			assertEquals("客户端已升级到[1.0.0][" + DATE + "]", last.get("msg"));
			SvClient upgraded = clientService.getClient(IP);
			assertEquals(DATE, upgraded.getClientPublishDate());
			// A different TranMac from the first registration shows the row now comes from the
			// upgraded process.
			assertNotEquals(first.getTranMac(), upgraded.getTranMac());
			String jar = "servoclient-1.0.0." + DATE + ".jar";
			// The new jar name is built from version and DATE, and service.sh must now set
			// JAR_NAME to it so later starts run the new jar.
			assertTrue(new File(dir, jar).isFile() && Files.readString(service.toPath()).contains("JAR_NAME=\"" + jar + "\""));
			assertNotEquals(firstPid, Long.parseLong(Files.readString(new File(dir, "service.pid").toPath()).trim()), "the old client has ended");

			// The time is taken before the command, so registered() accepts only a registration
			// made after it.
			long restart = System.currentTimeMillis();
			OsCmdApi.init(upgraded).restartThisService();
			assertEquals(DATE, registered(clientPort, restart).getClientPublishDate());
		} finally {
			service(dir, "stop");
		}
	}

	/**
	 * Runs service.sh in dir with the given arguments and waits only for the script to exit, not
	 * for the client. JAVA_HOME is set to this JVM. The stubs bin folder goes first on PATH, so
	 * any command the script looks up there is found before the system one.
	 */
	private static void service(File dir, String... args) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(dir, "service.sh").getPath()).directory(dir).inheritIO();
		pb.command().addAll(List.of(args));
		pb.environment().put("JAVA_HOME", System.getProperty("java.home"));
		pb.environment().put("PATH", new File(System.getProperty("servo.stubs.bin", "../stubs/bin")).getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		pb.start().waitFor();
	}

	/** The client's row once it has registered at or after since. */
	private SvClient registered(int clientPort, long since) throws Exception {
		// Polls every 300 ms for up to 60 seconds. A since value of 0 accepts any registration on
		// the right port.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(300)) {
			try {
				SvClient c = clientService.getClient(IP);
				if (null != c && c.getPort() == clientPort && null != c.getRegisterTime() && c.getRegisterTime().getTime() >= since) {
					return c;
				}
			} catch (RuntimeException e) {
				// SQLite may answer "database is locked" while the center writes the registration: poll again
			}
		}
		throw new AssertionError("client did not register");
	}

	/** The client's built jar with the version file DATE, as a newer build would be. */
	private static File pack() throws Exception {
		// Copies every entry of the built jar into a temp jar. Only BOOT-INF/classes/version is
		// replaced, and its content becomes the bytes of DATE.
		File f = Files.createTempFile("servoclient-", ".jar").toFile();
		try (ZipFile jar = new ZipFile(JAR); ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (ZipEntry e : Collections.list(jar.entries())) {
				z.putNextEntry(new ZipEntry(e)); // the nested jars stay stored
				(e.getName().equals("BOOT-INF/classes/version") ? new ByteArrayInputStream(DATE.getBytes()) : jar.getInputStream(e)).transferTo(z);
			}
		}
		return f;
	}
}
