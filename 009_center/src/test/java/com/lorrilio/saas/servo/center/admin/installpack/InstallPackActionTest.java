package com.lorrilio.saas.servo.center.admin.installpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.installpack.comps.UpgradePackComps;
import com.lorrilio.saas.servo.center.admin.installpack.service.InstallPackService;
import com.lorrilio.saas.servo.center.common.InstallAppUtils;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** A22: the center's own packs (6 client, 8 center): upload, download from the platform (stand-in), self-upgrade. */
class InstallPackActionTest extends CenterTestBase {

	private static final String IP = "/servo/admin/basesetup/install-pack/";

	@Autowired
	private UpgradePackComps upgradePackComps;
	@Autowired
	private InstallPackService installPackService;

	/** The upload answers "not registered" (licence in force); the pack is then parsed and kept from behind the check. */
	@Test
	void uploadsAClientPack() throws Exception {
		loginAdmin();
		File jar = pack("client", "1.0.1", "202501010101");
		byte[] bytes = Files.readAllBytes(jar.toPath());
		assertTrue(assertThrows(BaseException.class, () -> upgradePackComps.parsePackFile(8, jar)).getMessage().contains("[伺服中心]"));
		File again = pack("client", "1.0.1", "202501010101");
		SvInstallPack p = upgradePackComps.parsePackFile(6, again);
		assertEquals("1.0.1|202501010101|/packs/upgrade/servoclient-1.0.1.202501010101.jar", p.getVersion() + "|" + p.getDateVersion() + "|" + p.getFilePath());
		assertTrue(new File(RUN_DIR, "files" + p.getFilePath()).isFile());
		assertFalse(again.exists(), "moved into files/packs/upgrade");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) dataOf(json(get(IP + "list.htm"))).get("list");
		assertTrue(list.stream().anyMatch(m -> Double.valueOf(6).equals(m.get("packType")) && "1.0.1".equals(m.get("version"))));

		Map<String, Object> r = json(upload(IP + "upload.htm", jar.getName(), bytes, "v", "6"));
		assertEquals("当前系统还未注册（或者注册已过期）不可继续操作", r.get("message"));
	}

	/** Downloads the center pack the platform names, then upgrades: the jar replaced, service.sh stop / start, System.exit refused. */
	@Test
	@SuppressWarnings("removal")
	void downloadsACenterPackAndUpgradesTheCenter() throws Exception {
		loginAdmin();
		assertTrue(InstallAppUtils.isCanAccessInternate());
		File jar = pack("center", "1.0.2", "202501020202");
		PLATFORM.putPack(8, "1.0.2", "202501020202", jar);
		String taskId = (String) dataOf(json(get(IP + "downloadPack.htm", "packType", "8"))).get("taskId");
		Map<String, Object> last = null;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> tasks = (List<Map<String, Object>>) dataOf(json(get("/servo/admin/guthon/project/process/getTask.htm", "taskId", taskId))).get("list");
			last = tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
			if (null != last && !Double.valueOf(1).equals(last.get("status"))) {
				break;
			}
		}
		assertEquals(2.0, last.get("status"), String.valueOf(last));
		SvInstallPack p = installPackService.getInstallPack(8);
		assertEquals("1.0.2|202501020202|/packs/upgrade/" + jar.getName(), p.getVersion() + "|" + p.getDateVersion() + "|" + p.getFilePath());

		File service = new File(RUN_DIR, "service.sh"), log = new File(RUN_DIR, "service.log");
		Files.writeString(service.toPath(), "#!/bin/sh\necho \"$1\" >> service.log\n");
		service.setExecutable(true);
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			assertEquals(0, codeOf(json(get(IP + "upgradeServoCenter.htm"))));
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
					&& !(null != noExit.status && log.exists() && Files.readString(log.toPath()).equals("stop\nstart\n")); Thread.sleep(200)) {
			}
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, noExit.status);
		assertEquals("stop\nstart\n", Files.readString(log.toPath()));
		assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(new File(RUN_DIR, "servo-center.jar").toPath()));
		for (String f : new String[] {"service.sh", "service.log", ".restart.sh", ".start.log", "servo-center.jar"}) {
			new File(RUN_DIR, f).delete();
		}
		jar.delete();
	}

	/** A pack jar as PackFileParse reads it: BOOT-INF/lib/golden-servo-{kind}-*.jar with golden.build.version, BOOT-INF/classes/version. */
	static File pack(String kind, String version, String dateVersion) throws Exception {
		File f = Files.createTempFile("servo" + kind + "-", ".jar").toFile();
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(inner)) {
			z.putNextEntry(new ZipEntry("client".equals(kind) ? "application-servowebs.properties" : "application-servo.properties"));
			z.write(("golden.build.version=" + version + "\n").getBytes());
		}
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.putNextEntry(new ZipEntry("BOOT-INF/lib/golden-servo-" + kind + "-" + version + ".jar"));
			z.write(inner.toByteArray());
			z.putNextEntry(new ZipEntry("BOOT-INF/classes/version"));
			z.write((dateVersion + "\n").getBytes());
		}
		return f;
	}

	/** Stands in for the end of the JVM: System.exit is refused and its status kept; all else is allowed. */
	@SuppressWarnings("removal")
	private static class NoExit extends SecurityManager {
		volatile Integer status;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int s) {
			status = s;
			throw new SecurityException("exit " + s);
		}
	}
}
