/*
 * Installs one system on a client process started for the class and drives that system's file
 * manager. The setup starts the client, adds a system on a free web port in a temp folder and
 * waits for the install task. The fields client, path, sg and port are shared by both tests, and
 * teardown closes the client and deletes the folder. Write actions over HTTP stop at the
 * registration check, so the test calls SystemFileAdminComps directly, or the action's private
 * saveFileContent by reflection, and checks the result on disk. Listing, reading and downloading
 * go through HTTP. The second test covers locked libs files, paths that climb out with "..", and
 * the logs root.
 */
package com.lorrilio.saas.servo.center.admin.guthon.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.GusenPack;
import com.lorrilio.saas.servo.center.SystemsTestBase;
import com.lorrilio.saas.servo.center.admin.guthon.files.action.SystemFileAdminAction;
import com.lorrilio.saas.servo.center.admin.guthon.files.bean.FileForm;
import com.lorrilio.saas.servo.center.admin.guthon.files.comps.SystemFileAdminComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemInstallComps;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;

/** The file manager of a system installed on a client of this machine. */
class SystemFileAdminActionTest extends SystemsTestBase {

	private static final String F = "/servo/admin/guthon/project/system/files/";

	@Autowired
	private SystemFileAdminComps comps;
	@Autowired
	private SystemFileAdminAction action;
	@Autowired
	private GuthonSystemInstallComps guthonSystemInstallComps;

	/**
	 * Set once in install() and read by both tests.
	 */
	private ClientProcess client;
	private File path;
	private String sg, port;

	@BeforeAll
	void install() throws Exception {
		client = startClient();
		int webPort = freePort();
		port = String.valueOf(webPort);
		// The system goes into sys under a fresh temp folder. stop() can then delete everything by
		// removing the parent, and the second test can check that nothing appeared beside sys.
		path = new File(Files.createTempDirectory("g1-files").toFile(), "sys");
		adminOnTestThread();
		sg = addSystem("P-G1F", "SYS-G1F", webPort, path.getPath());
		// The install row is found by its web port, which was chosen free for this system alone.
		long pkid = jdbc.queryForObject("select INIT_PACK_FILE_ID from GU_SYSTEM_INSTALL where PORT=?", Long.class, webPort);
		// Blocks until the install task has finished, so the tests start with the system's files
		// in place.
		awaitTask(guthonSystemInstallComps.install(admin(), sg, IP, webPort, pkid));
	}

	@AfterAll
	void stop() throws Exception {
		client.close();
		FileUtil.deleteDir(path.getParentFile());
	}

	/**
	 * Builds the FileForm that the comps methods take, bound to the installed system's group, IP
	 * and port; root and path pick the folder inside it.
	 */
	private FileForm form(String root, String path) {
		FileForm f = new FileForm();
		f.setRoot(root);
		f.setPath(path);
		f.setSysGroupId(sg);
		f.setIp(IP);
		f.setPort(Integer.valueOf(port));
		return f;
	}

	/**
	 * The same five values as name/value pairs for the HTTP helpers, followed by any extra pairs.
	 */
	private String[] at(String root, String path, String... more) {
		List<String> p = new java.util.ArrayList<>(List.of("sysGroupId", sg, "ip", IP, "port", port, "root", root, "path", path));
		p.addAll(List.of(more));
		return p.toArray(new String[0]);
	}

	private byte[] download(String... params) throws Exception {
		// Returns raw bytes because the body may be a zip. Only '@' is percent-encoded; other
		// characters pass as given.
		HttpRequest req = HttpRequest.newBuilder(uri(F + "download.htm?" + String.join("&", params).replace("@", "%40"))).build();
		return http.send(req, HttpResponse.BodyHandlers.ofByteArray()).body();
	}

	/** List, create, upload, rename, clone, move, unzip, read, save, download, remove, as the actions do. */
	@Test
	void managesTheSystemFiles() throws Exception {
		// In the libs listing, application-conf.properties must be marked isLock=1.
		List<?> libs = (List<?>) dataOf(json(get(F + "list.htm", at("libs", "")))).get("files");
		Map<?, ?> conf = (Map<?, ?>) libs.stream().filter(m -> "application-conf.properties".equals(((Map<?, ?>) m).get("fileName")))
				.findFirst().orElseThrow();
		assertEquals(1, ((Number) conf.get("isLock")).intValue());
		// Every write action called over HTTP gets the registration message, whatever its
		// parameters.
		for (String m : List.of("newFolder", "rename", "rmFile", "move", "clone", "unzip", "upload")) {
			assertEquals(NOT_REGISTERED, json(post(F + m + ".htm", at("webs", "", "name", "a"))).get("message"));
		}

		// Each comps write returns 1 when it succeeds.
		assertEquals(1, comps.newFolder(form("webs", ""), "conf"));
		assertEquals(1, comps.upload(form("webs", "conf"), new MockMultipartFile("file", "a.txt", null, "line1\nline2\n".getBytes())));
		assertEquals(1, comps.rename(form("webs", "conf"), "a.txt", "b.txt"));
		assertEquals(1, comps.cloneFile(form("webs", "conf"), "b.txt", "copy"));
		assertEquals(1, comps.moveFile(form("webs", "copy"), "b.txt", "moved"));
		// The webs root maps to the system's webresources folder on disk.
		File web = new File(path, "webresources");
		// moveFile took b.txt out of copy into moved, while conf/b.txt was left in place.
		assertTrue(new File(web, "conf/b.txt").isFile() && new File(web, "moved/b.txt").isFile() && !new File(web, "copy/b.txt").exists());
		assertEquals(1, comps.upload(form("webs", "conf"), new MockMultipartFile("file", "z.zip", null,
				GusenPack.zip(Map.of("z/in.txt", "zipped".getBytes())))));
		// Unzipping in conf keeps the archive's inner z/ folder, so the file lands at
		// conf/z/in.txt.
		assertEquals(1, comps.unzip(form("webs", "conf"), "z.zip"));
		assertEquals("zipped", Files.readString(new File(web, "conf/z/in.txt").toPath()));

		assertEquals("line1\nline2\n", json(get(F + "getFileContent.htm", at("webs", "conf", "name", "b.txt"))).get("data"));
		assertEquals(NOT_REGISTERED, json(post(F + "saveFileContent.htm", at("webs", "conf", "name", "b.txt", "guid", "g", "flag", "0",
				"json", "x"))).get("message"));
		// Reaches the private save behind the registration check. The text has no trailing
		// newline, so its last line is "last".
		ReflectionTestUtils.invokeMethod(action, "saveFileContent", form("webs", "conf"), "b.txt", "saved\nlast");
		// With lines=1, readFileEndLines returns only the final line.
		assertEquals(List.of("last"), dataOf(json(get(F + "readFileEndLines.htm", at("webs", "conf", "name", "b.txt", "lines", "1"))))
				.get("list"));
		assertArrayEquals("saved\nlast".getBytes(), download("sysGroupId=" + sg, "ip=" + IP, "port=" + port, "root=webs", "path=conf",
				"name=b.txt"));
		// isDir=1 downloads a folder as a zip; moved holds only b.txt, so that is the first entry.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(download("sysGroupId=" + sg, "ip=" + IP, "port=" + port,
				"root=webs", "path=", "name=moved", "isDir=1")))) {
			assertEquals("b.txt", zip.getNextEntry().getName());
		}

		// batchRemove takes a comma-separated list of names under the form's folder.
		assertEquals(1, comps.batchRemove(form("webs", ""), "moved,copy", "1"));
		assertEquals(1, comps.rmFile(form("webs", "conf"), "z", "1"));
		// Only b.txt and the z.zip archive remain in conf after the z folder is removed; the names
		// are sorted because the listing order is not asserted.
		assertEquals(List.of("b.txt", "z.zip"), ((List<?>) dataOf(json(get(F + "list.htm", at("webs", "conf")))).get("files")).stream()
				.map(m -> ((Map<?, ?>) m).get("fileName")).sorted().collect(Collectors.toList()));
	}

	/** The rules: files of libs/ the system needs are locked; paths stay inside the system's folder; logs/ takes nothing new. */
	@Test
	void keepsLockedFilesAndPathsInsideTheSystem() throws Exception {
		// All four of these libs files refuse removal with a message that names the file.
		for (String name : List.of("application-conf.properties", "bootstrap.properties", "servo.properties", "servo-gusen-plugin.jar")) {
			assertEquals("文件[" + name + "]已被锁定不可编辑。",
					assertThrows(BaseException.class, () -> comps.rmFile(form("libs", ""), name, "1")).getMessage());
		}
		// GusenApi goes to the client itself with the system's root folder, so the lock is also
		// enforced on the client, not only in the comps.
		GusenApi gusen = GusenApi.init(clientService.getClient(IP));
		String root = path.getPath();
		assertEquals("文件[bootstrap.properties]已被锁定不可编辑。",
				assertThrows(BaseException.class, () -> gusen.rename(root, "libs", "", "x.txt", "bootstrap.properties")).getMessage());
		// The refused rename left bootstrap.properties in place.
		assertTrue(new File(path, "libs/bootstrap.properties").isFile());

		// "a/../../.." climbs out of webresources and then out of the system folder. Both
		// path-escape refusals share the message ending checked by endsWith.
		assertTrue(assertThrows(BaseException.class, () -> comps.newFolder(form("webs", "a/../../.."), "out")).getMessage()
				.endsWith("内"));
		// ".." under libs would reach env.sh in the system folder; the call is refused and the
		// file stays.
		assertTrue(assertThrows(BaseException.class, () -> gusen.rmFile(root, "libs", "..", "env.sh", "1")).getMessage().endsWith("内"));
		assertTrue(new File(path, "env.sh").isFile());
		// saveFileContent refuses a name containing "../" with its own message before touching any
		// file.
		assertEquals("文件参数错误", assertThrows(BaseException.class,
				() -> ReflectionTestUtils.invokeMethod(action, "saveFileContent", form("libs", ""), "../env.sh", "x")).getMessage());
		assertEquals("日志目录不允许添加文件夹", assertThrows(BaseException.class, () -> comps.newFolder(form("logs", ""), "x")).getMessage());
		// The escape attempt created nothing beside the system folder.
		assertFalse(new File(path.getParentFile(), "out").exists());
	}
}
