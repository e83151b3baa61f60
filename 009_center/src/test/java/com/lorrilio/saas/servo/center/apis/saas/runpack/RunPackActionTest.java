/*
 * Puts a random 300,000-byte file behind a URL served by PLATFORM, asks the center to download it
 * as a run pack, waits until the pack is listed, compares the mirrored copy, and then removes the
 * pack. The download runs in the background, so the test polls getLocalPacks through local and
 * picks the pack out with find. Removal is checked both on disk and in the listing.
 */
package com.lorrilio.saas.servo.center.apis.saas.runpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorrilio.saas.servo.center.apis.saas.SaasTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** A run pack downloaded from a URL on this machine (the platform stand-in) into the mirror, listed, removed. */
class RunPackActionTest extends SaasTestBase {

	private static final String RP = "/servo/center/saas/runpack/";

	@Test
	void downloadsListsAndRemovesAPack() throws Exception {
		// The fixed seed makes the bytes the same on every run.
		byte[] content = new byte[300000];
		new Random(9).nextBytes(content);
		File src = Files.createTempFile("gusenrun", ".jar").toFile();
		Files.write(src.toPath(), content);
		// fileLength is sent with grouping separators as %,d formats it in the default locale, for
		// example 300,000.
		assertEquals(0, codeOf(saas(RP + "setDownloadPackTask.htm", "url", PLATFORM.putFile(src), "packType", "1",
				"mainVersion", "1.2.0", "dateVersion", "202412011200", "fileLength", String.format("%,d", content.length))));

		// The expected mirror path lies under files/upload/runpack in the run directory, named
		// from gusenrun, mainVersion and dateVersion.
		File mirrored = new File(RUN_DIR, "files/upload/runpack/gusenrun-1.2.0.202412011200.jar");
		Map<String, Object> pack = null;
		// Polls every 200 ms for up to 20 seconds; find with 1.0 also waits for the DB row, so the
		// pack counts only once it is fully recorded, and if it never appears pack stays null and
		// the next line fails.
		for (long end = System.currentTimeMillis() + 20000; null == pack && System.currentTimeMillis() < end; Thread.sleep(200)) {
			pack = find(local(), 1.0);
		}
		assertEquals(1, ((Number) pack.get("isHaveLocalFile")).intValue());
		assertEquals("/runpack/gusenrun-1.2.0.202412011200.jar", pack.get("filePath"));
		assertArrayEquals(content, Files.readAllBytes(mirrored.toPath()));

		String item = "[{\"packType\":1,\"mainVersion\":\"1.2.0\",\"dateVersion\":\"202412011200\"}]";
		assertEquals(0, codeOf(saas(RP + "batchRemovePackFile.htm", "json", item)));
		assertFalse(mirrored.exists());
		// 0.0 ignores isHaveDbResult, so any listing of the pack at all fails this check.
		assertEquals(null, find(local(), 0.0));
		src.delete();
	}

	/** The listed packs; none while a poll fails (SQLite refuses the read while the download thread writes). */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> local() throws Exception {
		Map<String, Object> r = saas(RP + "getLocalPacks.htm");
		// Numbers come out of the JSON parse as Double, hence the Double comparison on code; a
		// failed poll gives an empty list, not an error.
		return Double.valueOf(0).equals(r.get("code")) ? (List<Map<String, Object>>) dataOf(r).get("list") : List.of();
	}

	/** The listed pack 1 / 1.2.0 / 202412011200 (with its DB row when dbResult is 1.0), or null. */
	private static Map<String, Object> find(List<Map<String, Object>> list, double dbResult) {
		// dateVersion goes through longValue because the parsed number may be a Double, while the
		// other fields are matched as Double or String.
		return list.stream().filter(p -> Double.valueOf(1).equals(p.get("packType")) && "1.2.0".equals(p.get("version"))
				&& ((Number) p.get("dateVersion")).longValue() == 202412011200L
				&& (dbResult == 0 || Double.valueOf(dbResult).equals(p.get("isHaveDbResult")))).findFirst().orElse(null);
	}
}
