/*
 * Checks the admin pages' process, firewall and file calls against one real client started for the
 * whole class. Before each test the client's registration is ensured and the admin logs in again.
 * Tests post form calls and compare the JSON answers with what the client's machine shows: its own
 * processes, its open ports and its files on disk. Downloads go through postBytes, which uses a
 * connection of its own but shares the session cookies.
 */
package com.lorrilio.saas.servo.center.admin.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.ClientProcess;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Processes, firewall and files of a real client, through the admin pages' calls. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ServoServerActionsTest extends CenterTestBase {

	/**
	 * The address the client registers under and every call names.
	 */
	private static final String IP = "127.0.0.1";

	@Autowired
	private JdbcTemplate jdbc;

	private ClientProcess client;

	@BeforeAll
	void startClient() throws Exception {
		// One client serves all tests and is closed after the last.
		client = new ClientProcess(port);
	}

	@AfterAll
	void stopClient() throws Exception {
		client.close();
	}

	@BeforeEach
	void login() throws Exception {
		// Run before each test, so every test starts registered and logged in.
		client.registered(jdbc, IP);
		loginAdmin();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> listOf(Map<String, Object> r, String name) {
		// Fails with the whole answer when its code is not 0, then returns the named list from its
		// data unchecked.
		assertEquals(0, codeOf(r), r.toString());
		return (List<Map<String, Object>>) dataOf(r).get(name);
	}

	// The process list and netstat from ps/netstat on the client; kill a process, never one below 1024
	@Test
	void processesNetstatAndKill() throws Exception {
		Process sleep;
		// The center refuses to kill pids below 1024, so sleep is restarted until its pid is at
		// least 1024; each rejected one is destroyed.
		while ((sleep = new ProcessBuilder("sleep", "300").start()).pid() < 1024) { // a pid the center lets kill
			sleep.destroy();
		}
		try {
			long pid = sleep.pid();
			Map<String, Object> r = json(post("/servo/admin/servers/process/list.htm", "ip", IP));
			assertTrue(listOf(r, "processes").stream().anyMatch(p -> ((Number) p.get("pid")).longValue() == pid
					&& "sleep 300".equals(p.get("command"))), r.toString());
			// The client's own listening port must show in netstat under its pid.
			assertTrue(listOf(r, "netstatList").stream().anyMatch(n -> ((Number) n.get("pid")).longValue() == client.pid()
					&& ((String) n.get("localAddress")).endsWith(":" + client.port)));

			// pid 1 is refused with a message.
			Map<String, Object> refused = json(post("/servo/admin/servers/process/kill.htm", "ip", IP, "pid", "1"));
			assertEquals("禁止结束系统进程！", refused.get("message"));
			assertEquals(0, codeOf(json(post("/servo/admin/servers/process/kill.htm", "ip", IP, "pid", String.valueOf(pid)))));
			// true only if the killed sleep ended within 10 seconds.
			assertTrue(sleep.waitFor(10, TimeUnit.SECONDS));
		} finally {
			sleep.destroy();
		}
	}

	// Open a port, list it, open it again (firewall-cmd only warns), close it; a bad port is refused
	@Test
	void firewallListAndChange() throws Exception {
		// optType 1 opens and 2 closes; type 1 is listed as TCP.
		String[] open = {"ip", IP, "name", "web app", "port", "18080", "type", "1", "optType", "1"};
		assertEquals(0, codeOf(json(post("/servo/admin/servers/firewall/modifyPort.htm", open))));
		// Opening again also answers 0.
		assertEquals(0, codeOf(json(post("/servo/admin/servers/firewall/modifyPort.htm", open))));
		List<Map<String, Object>> ports = listOf(json(post("/servo/admin/servers/firewall/list.htm", "ip", IP)), "firewalls");
		// Two opens of one port still give one entry.
		assertEquals(1, ports.size());
		assertEquals("18080", ports.get(0).get("localPort"));
		assertEquals("TCP", ports.get(0).get("protocol"));

		assertEquals(0, codeOf(json(post("/servo/admin/servers/firewall/modifyPort.htm", "ip", IP, "port", "18080", "type", "1", "optType", "2"))));
		assertEquals(List.of(), listOf(json(post("/servo/admin/servers/firewall/list.htm", "ip", IP)), "firewalls"));
		// A port with a shell separator is refused.
		Map<String, Object> bad = json(post("/servo/admin/servers/firewall/modifyPort.htm", "ip", IP, "port", "80;id", "type", "1", "optType", "1"));
		assertEquals("端口格式错误", bad.get("message"));
	}

	// Create a folder, upload into it, list, download (plain and zipped), delete
	@Test
	void browseUploadDownloadCreateDelete() throws Exception {
		String root = client.runDir.getAbsolutePath();
		File dir = new File(client.runDir, "a10 files");
		byte[] data = "上传 a10\n".getBytes(StandardCharsets.UTF_8);
		// type 2 makes a folder, which the next line checks.
		assertEquals(0, codeOf(json(post("/servo/admin/servers/file/createFile.htm", "ip", IP, "parentPath", root, "name", dir.getName(), "type", "2"))));
		assertTrue(dir.isDirectory());
		// ip and path in the query: getForm does not bind the text parts of a multipart body (framework)
		String to = "/servo/admin/servers/file/upload.htm?ip=" + IP + "&path=" + URLEncoder.encode(dir.getPath(), StandardCharsets.UTF_8);
		assertEquals(0, codeOf(json(upload(to, "报告 1.txt", data))));
		File up = new File(dir, "报告 1.txt");
		assertArrayEquals(data, Files.readAllBytes(up.toPath()));
		// The same name again is refused, naming the existing path.
		Map<String, Object> twice = json(upload(to, up.getName(), data));
		assertEquals("目标路径文件已存在，" + up.getPath(), twice.get("message"));

		Map<String, Object> f = listOf(json(post("/servo/admin/servers/file/list.htm", "ip", IP, "path", dir.getPath())), "files").get(0);
		assertEquals(up.getName(), f.get("name"));
		// The listed size is the byte count of the UTF-8 text.
		assertEquals(data.length, ((Number) f.get("size")).intValue());

		String[] dl = {"ip", IP, "parentDir", dir.getPath(), "fileName", up.getName(), "isZip", "false"};
		assertArrayEquals(data, postBytes("/servo/admin/servers/file/download.htm", dl));
		// Index 7 is isZip's value, so the same call now asks for a zip.
		dl[7] = "true";
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(postBytes("/servo/admin/servers/file/download.htm", dl)))) {
			// The zip holds one entry named after the file, with the same bytes.
			assertEquals(up.getName(), zip.getNextEntry().getName());
			assertArrayEquals(data, zip.readAllBytes());
		}

		assertEquals(0, codeOf(json(post("/servo/admin/servers/file/deleteFile.htm", "ip", IP, "path", up.getPath()))));
		assertFalse(up.exists());
		// Deleting the now missing file fails, naming the path.
		Map<String, Object> again = json(post("/servo/admin/servers/file/deleteFile.htm", "ip", IP, "path", up.getPath()));
		assertEquals("删除失败：" + up.getPath(), again.get("message"));
	}

	/** A POST on a connection of its own: after a download the center fails writing its JSON and drops the connection. */
	private byte[] postBytes(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Names are written as given and values URL-encoded; every pair but the first is preceded
		// by &.
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest req = HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		// A fresh client per call shares the login cookies but not a connection the center may
		// drop.
		return HttpClient.newBuilder().cookieHandler(cookies).build().send(req, HttpResponse.BodyHandlers.ofByteArray()).body();
	}
}
