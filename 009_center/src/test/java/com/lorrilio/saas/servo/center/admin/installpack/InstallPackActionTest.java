/*
 * Parses the built client jar through UpgradePackComps, with its path taken from the
 * servo.client.jar system property. As type 8 it is refused. As type 6 it is moved into
 * files/packs/upgrade under a name built from version 1.0.0 and the date read from the jar's
 * BOOT-INF/classes/version entry, and list.htm then shows it. The upload endpoint still answers
 * with the not-registered message. Each parse gets its own temporary copy from copy(), because a
 * successful parse moves the file away.
 */
package com.lorrilio.saas.servo.center.admin.installpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.installpack.comps.UpgradePackComps;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The center's own packs (6 client, 8 center): upload (download and self-upgrade: servo-center's ServoCenterIT). */
class InstallPackActionTest extends CenterTestBase {

	private static final String IP = "/servo/admin/basesetup/install-pack/";

	@Autowired
	private UpgradePackComps upgradePackComps;

	/** The upload answers "not registered" (licence in force); the built client jar is then parsed and kept from behind the check. */
	@Test
	void uploadsAClientPack() throws Exception {
		loginAdmin();
		// The first copy is used only for the type-8 attempt; a second copy is made for the type-6
		// parse.
		File built = new File(System.getProperty("servo.client.jar")), jar = copy(built);
		String date;
		try (ZipFile z = new ZipFile(built)) {
			date = new String(z.getInputStream(z.getEntry("BOOT-INF/classes/version")).readAllBytes()).trim();
		}
		// The type-8 message names the center in brackets, showing that the client jar does not
		// match that type.
		assertTrue(assertThrows(BaseException.class, () -> upgradePackComps.parsePackFile(8, jar)).getMessage().contains("[伺服中心]"));
		File again = copy(built);
		SvInstallPack p = upgradePackComps.parsePackFile(6, again);
		// For example, a jar dated D ends up at /packs/upgrade/servoclient-1.0.0.D.jar.
		assertEquals("1.0.0|" + date + "|/packs/upgrade/servoclient-1.0.0." + date + ".jar", p.getVersion() + "|" + p.getDateVersion() + "|" + p.getFilePath());
		assertTrue(new File(RUN_DIR, "files" + p.getFilePath()).isFile());
		assertFalse(again.exists(), "moved into files/packs/upgrade");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) dataOf(json(get(IP + "list.htm"))).get("list");
		// packType is compared with Double 6 because JSON numbers come back as Double here.
		assertTrue(list.stream().anyMatch(m -> Double.valueOf(6).equals(m.get("packType")) && "1.0.0".equals(m.get("version"))));

		// Sends the original jar's bytes, so the refusal is caused by the registration check and
		// not by the file.
		Map<String, Object> r = json(upload(IP + "upload.htm", "servo-client.jar", Files.readAllBytes(built.toPath()), "v", "6"));
		assertEquals("当前系统还未注册（或者注册已过期）不可继续操作", r.get("message"));
	}

	private static File copy(File f) throws Exception {
		File c = Files.createTempFile("servoclient-", ".jar").toFile();
		// REPLACE_EXISTING is needed because createTempFile has already created the empty target
		// file.
		Files.copy(f.toPath(), c.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return c;
	}
}
