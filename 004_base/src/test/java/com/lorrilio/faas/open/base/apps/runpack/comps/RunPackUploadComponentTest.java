/*
 * Builds a fake run pack on disk and uploads it through the component. The pack is a jar holding a
 * nested jar with a version property, plus a build-date file. The test expects the pack to be
 * stored under a name made from the version and the date. It also expects the source jar to be
 * gone and the service to report the new version both as current and in its version list. The run
 * pack record is initialised first if it is absent.
 */
package com.lorrilio.faas.open.base.apps.runpack.comps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.faas.open.base.OpenBaseTestApp;
import com.lorrilio.faas.open.base.apps.runpack.service.RunPackService;
import com.lorrilio.faas.open.base.common.GdBaseVar.RUN_PACK;
import com.lorrilio.faas.open.base.common.OpenFilePath;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = OpenBaseTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RunPackUploadComponentTest {

	@Autowired
	private RunPackService runPackService;

	@Autowired
	private RunPackUploadComponent runPackUploadComponent;

	@Test
	void storesARunPack() throws Exception {
		if (null == runPackService.getRunPack(RUN_PACK.RUN)) {
			runPackService.initRunPack();
		}
		File jar = new File(OpenFilePath.getRandTempPath(), "run.jar");
		jar.getParentFile().mkdirs();
		ByteArrayOutputStream runJar = new ByteArrayOutputStream();
		// The inner jar carries version 1.2.3, which later appears both in the stored file name
		// and in the service's record.
		zip(runJar, "application-gusen.properties", "golden.build.version=1.2.3");
		try (FileOutputStream out = new FileOutputStream(jar)) {
			// The nested jar's bytes travel as an ISO-8859-1 string, which maps each byte to one
			// char and back again, so zip writes them unchanged.
			zip(out, "BOOT-INF/lib/golden-faas-run-1.0.jar", runJar.toString(StandardCharsets.ISO_8859_1),
					"BOOT-INF/classes/version", "20240101\n");
		}

		OpRunPack pack = runPackUploadComponent.upload(RUN_PACK.RUN, jar.getPath(), "run", null);
		// The name traces the inputs: 1.2.3 comes from the nested property and 20240101 from the
		// version file, with the trailing newline dropped.
		assertEquals("/runpack/gusenrun-1.2.3.20240101.jar", pack.getFilePath());
		assertTrue(new File(OpenFilePath.getFilePath() + pack.getFilePath()).isFile());
		// The source jar must no longer exist, so the upload moves or removes it rather than
		// leaving a copy behind.
		assertFalse(jar.exists());
		assertEquals("1.2.3", runPackService.getRunPack(RUN_PACK.RUN).getVersion());
		assertEquals(pack.getFilePath(), runPackService.getPackVersions(RUN_PACK.RUN, "1.2.3").getFilePath());
	}

	/** A zip of (name, content) pairs; contents are ISO-8859-1 so bytes pass through. */
	private static void zip(OutputStream out, String... entries) throws IOException {
		ZipOutputStream z = new ZipOutputStream(out);
		// The entries alternate name and content, so i steps by two, and the array must have an
		// even length.
		for (int i = 0; i < entries.length; i += 2) {
			z.putNextEntry(new ZipEntry(entries[i]));
			z.write(entries[i + 1].getBytes(StandardCharsets.ISO_8859_1));
		}
		// finish completes the zip without closing the stream. That leaves closing the file to the
		// caller's try-with-resources, and the in-memory buffer needs no close.
		z.finish();
	}
}
