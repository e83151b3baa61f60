/*
 * Stores packs for one project through parsePack, since the HTTP upload stops at the registration
 * check, and checks their metadata, save paths, listing, ignoring and removal. A second project,
 * PROJECT + "R", holds the packs of the refusal test, so its duplicates do not touch the first
 * test's listings. listed() turns each entry into packId/installStatus, so one assertion checks
 * both order and status.
 */
package com.lorrilio.saas.servo.center.admin.guthon.packs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.GusenPack;
import com.lorrilio.saas.servo.center.SystemsTestBase;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpgradePackFileActionTest extends SystemsTestBase {

	private static final String P = "/servo/admin/guthon/project/packfile/", PROJECT = "P-G1A", SYS = "SYS-G1A";

	@BeforeAll
	void projects() {
		// Inserts both project rows once for the class, since pack rows belong to a project.
		jdbc.update("insert into GU_PROJECT(PROJECT_ID,PROJECT_NAME) values(?,'packs'),(?,'rules')", PROJECT, PROJECT + "R");
	}

	private GuUpgradePackFile parse(byte[] pack) throws Exception {
		return parsePack(PROJECT, pack);
	}

	/**
	 * Calls the given list method and turns each entry into packId/installStatus.
	 */
	private List<Object> listed(String method, String... params) throws Exception {
		List<?> list = (List<?>) dataOf(json(get(P + method, params))).get("list");
		return list.stream().map(m -> ((Map<?, ?>) m).get("packId") + "/" + ((Number) ((Map<?, ?>) m).get("installStatus")).intValue())
				.collect(Collectors.toList());
	}

	/** Upload answers "not registered"; behind it install, part and full packs are kept; list, ignore, remove. */
	@Test
	void uploadsListsIgnoresAndRemovesPacks() throws Exception {
		byte[] install = GusenPack.install(SYS, "T1", 18601, "202405011200");
		assertEquals(NOT_REGISTERED, json(upload(P + "upload.htm", "i.zip", install, "v", PROJECT)).get("message"));

		GuUpgradePackFile i = parse(install);
		// Pack type 1 is the install pack, and its fields come from what GusenPack wrote into it.
		assertEquals(List.of(1, 1, GusenPack.JAR, 18601, GusenPack.MAIN_VERSION, "202405011200", "System " + SYS, "jdbc:mysql://127.0.0.1:3306/" + SYS),
				List.of(i.getPackType(), i.getIsBasic(), i.getMainRunJarPackFile(), i.getWebPort(), i.getMainVersion(), i.getDateVersion(),
						i.getSysDisName(), i.getDbUrl()));
		assertTrue(i.getSavePath().startsWith("/packs/" + PROJECT + "/install-pack-2.0.0.14-"));
		assertTrue(new File(RUN_DIR, "files" + i.getSavePath()).isFile());
		GuUpgradePackFile part = parse(GusenPack.upgrade(SYS, "upgradepack", "PART-1", "202405011200", Map.of("basic/a.txt", new byte[1])));
		GuUpgradePackFile full = parse(GusenPack.upgrade(SYS, "fullpack", "FULL-1", "202405011200", Map.of("upgrade/b.sql", new byte[1])));
		// A part pack is type 2 and a full pack type 3.
		assertEquals(List.of(2, 3), List.of(part.getPackType(), full.getPackType()));
		assertTrue(full.getSavePath().startsWith("/packs/" + PROJECT + "/full-pack-2.0.0.14-"));
		// The install pack has no packId, so it lists as null; all three start at status 0.
		assertEquals(List.of("FULL-1/0", "PART-1/0", "null/0"), listed("list.htm", "projectId", PROJECT));

		String sg = "G-G1A@" + SYS;
		assertEquals(0, codeOf(json(post(P + "ignorePack.htm", "packId", part.getPkid().toString(), "sysGroupId", sg))));
		// After ignorePack, PART-1 shows status 2 for that group; with packType 9999 this list
		// holds the two upgrade packs but not the install pack.
		assertEquals(List.of("FULL-1/0", "PART-1/2"), listed("getUpgradePack.htm", "projectId", PROJECT, "packType", "9999", "sysGroupId", sg));

		assertEquals(0, codeOf(json(post(P + "removePackFile.htm", "pkid", full.getPkid().toString()))));
		// Removing a pack also deletes its stored file.
		assertFalse(new File(RUN_DIR, "files" + full.getSavePath()).exists());
		// removePackFileBatch takes comma-separated pkids.
		assertEquals(0, codeOf(json(post(P + "removePackFileBatch.htm", "pkids", part.getPkid() + "," + i.getPkid()))));
		assertEquals(List.of(), listed("list.htm", "projectId", PROJECT));
		// the part pack has an (ignore) log: kept, marked deleted
		assertEquals(1, jdbc.queryForObject("select IS_DELETE from GU_UPGRADE_PACK_FILE where PKID=?", Integer.class, part.getPkid()));
	}

	/** The rules: a zip without a pack description, install packs without a task id, the same install or upgrade pack twice. */
	@Test
	void refusesWhatIsNoPackOrAlreadyThere() throws Exception {
		// A zip without a pack description fails while the pack type is being read.
		assertTrue(assertThrows(BaseException.class, () -> parsePack(PROJECT + "R", GusenPack.zip(Map.of("a.txt", new byte[1])))).getMessage()
				.startsWith("解析包类型失败"));
		// An install pack with an empty task id is refused.
		assertEquals("当前打包文件太旧不支持，请重新打包后上传",
				assertThrows(BaseException.class, () -> parsePack(PROJECT + "R", GusenPack.install(SYS, "", 18602, "202405011200"))).getMessage());
		parsePack(PROJECT + "R", GusenPack.install(SYS, "T2", 18602, "202405011200"));
		// A later install pack with the same task id T2 is refused even though its date differs.
		assertTrue(assertThrows(BaseException.class, () -> parsePack(PROJECT + "R", GusenPack.install(SYS, "T2", 18602, "202406011200"))).getMessage()
				.contains("在此项目中已经上传过了"));
		parsePack(PROJECT + "R", GusenPack.upgrade(SYS, "upgradepack", "PART-2", "202405011200", Map.of()));
		// An upgrade pack whose pack id has already been stored in this project is refused, and
		// the message names that id.
		assertTrue(assertThrows(BaseException.class, () -> parsePack(PROJECT + "R", GusenPack.upgrade(SYS, "upgradepack", "PART-2", "202405011200", Map.of())))
				.getMessage().contains("[PART-2]在此项目中已经上传过了"));
	}
}
