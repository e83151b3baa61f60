package com.lorrilio.saas.servo.center.admin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.admin.installpack.comps.UpgradePackComps;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A6/K12: a client started in a run directory with a service.sh upgrades itself to a newer pack (its own jar with a
 * newer version file and golden-servo-client lib), restarts through service.sh and registers again; it then restarts
 * on the center's command/shell/restartThisService.
 */
class UpgradeServoClientTest extends CenterTestBase {

	private static final String IP = "127.0.0.1";
	private static final String DATE = "20270101120000";

	@Autowired
	private ClientServoService clientService;
	@Autowired
	private UpgradePackComps upgradePackComps;

	@Test
	void upgradesItselfAndComesBack() throws Exception {
		File dir = Files.createTempDirectory("servo-client").toFile();
		ClientProcess client = new ClientProcess(dir, IP + ":" + port);
		File pid = new File(dir, "client.pid");
		try {
			SvClient first = registered(client.port, 0);
			Files.writeString(pid.toPath(), String.valueOf(client.pid()));
			File service = new File(dir, "service.sh");
			Files.writeString(service.toPath(), String.format("#!/bin/sh\n# start runs the jar named in JAR_NAME, stop ends the pid in client.pid\n"
					+ "JAR_NAME=\"servo-client.jar\"\ncd \"$(dirname \"$0\")\"\nif [ \"$1\" = start ]; then\n"
					+ "  nohup %s/bin/java -jar \"$JAR_NAME\" --server.port=%d --golden.startup.user=%s --golden.saas.servo.center.address=%s:%d > client.log 2>&1 &\n"
					+ "  echo $! > client.pid\nelse\n  kill $(cat client.pid)\nfi\nexit 0\n",
					System.getProperty("java.home"), client.port, System.getProperty("user.name"), IP, port));
			service.setExecutable(true);
			assertEquals(DATE, upgradePackComps.parsePackFile(6, pack()).getDateVersion());

			loginAdmin();
			String taskId = (String) dataOf(json(post("/servo/admin/servers/info/upgradeServoClient.htm", "ip", IP))).get("taskId");
			Map<String, Object> last = null;
			for (long end = System.currentTimeMillis() + 180000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> tasks = (List<Map<String, Object>>) dataOf(json(get("/servo/admin/guthon/project/process/getTask.htm", "taskId", taskId))).get("list");
				last = tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
				if (null != last && !Double.valueOf(1).equals(last.get("status"))) {
					break;
				}
			}
			assertEquals(2.0, last.get("status"), String.valueOf(last));
			SvClient upgraded = clientService.getClient(IP);
			assertEquals(DATE, upgraded.getClientPublishDate());
			assertNotEquals(first.getTranMac(), upgraded.getTranMac());
			String jar = "servoclient-1.0.2." + DATE + ".jar";
			assertTrue(new File(dir, jar).isFile() && Files.readString(service.toPath()).contains("JAR_NAME=\"" + jar + "\""));
			assertTrue(ProcessHandle.of(client.pid()).isEmpty(), "the old client has ended");

			long restart = System.currentTimeMillis();
			OsCmdApi.init(upgraded).restartThisService();
			assertEquals(DATE, registered(client.port, restart).getClientPublishDate());
		} finally {
			client.close();
			if (pid.exists()) {
				ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim())).ifPresent(ProcessHandle::destroy);
			}
		}
	}

	/** The client's row once it has registered at or after since. */
	private SvClient registered(int clientPort, long since) throws Exception {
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

	/** The client's own boot jar with the version file DATE and a lib golden-servo-client-1.0.2.jar (PackFileParse's entries). */
	private static File pack() throws Exception {
		File f = Files.createTempFile("servoclient-", ".jar").toFile();
		ByteArrayOutputStream lib = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(lib)) {
			z.putNextEntry(new ZipEntry("application-servowebs.properties"));
			z.write("golden.build.version=1.0.2\n".getBytes());
		}
		try (ZipFile jar = new ZipFile(System.getProperty("servo.client.jar")); ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (ZipEntry e : Collections.list(jar.entries())) {
				if (!e.getName().equals("BOOT-INF/classes/version")) {
					ZipEntry copy = new ZipEntry(e);
					copy.setCompressedSize(-1);
					z.putNextEntry(copy);
					jar.getInputStream(e).transferTo(z);
				}
			}
			z.putNextEntry(new ZipEntry("BOOT-INF/classes/version"));
			z.write(DATE.getBytes());
			// nested jars of a boot jar are stored uncompressed
			ZipEntry l = new ZipEntry("BOOT-INF/lib/golden-servo-client-1.0.2.jar");
			CRC32 crc = new CRC32();
			crc.update(lib.toByteArray());
			l.setMethod(ZipEntry.STORED);
			l.setSize(lib.size());
			l.setCrc(crc.getValue());
			z.putNextEntry(l);
			lib.writeTo(z);
		}
		return f;
	}
}
