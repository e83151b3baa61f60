package com.lorrilio.saas.servo.center.admin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lorrilio.faas.open.base.common.OpenFilePath;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.api.bean.SOCKET_TYPE;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.admin.client.beans.container.ContainerConfig;
import com.lorrilio.saas.servo.center.admin.client.comps.ClientContainerComp;
import com.lorrilio.saas.servo.center.apis.client.service.ClientContainerService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apis.saas.SaasTestBase;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientContainer;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientService;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientContainerVo;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientServiceVo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The center's jobs on a real client process (127.0.0.1): containers and their services, Arthas, wget, file checks,
 * the FTP file service, and the client's command/file and command/shell calls with their rules on paths.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ClientJobsTest extends SaasTestBase {

	/**
	 * The address the shared client registers under, and the key clientService.getClient looks it
	 * up by.
	 */
	private static final String IP = "127.0.0.1";
	/**
	 * The exact message the upload endpoints answer with in this setup; tests compare it as a
	 * whole string.
	 */
	private static final String NOT_REGISTERED = "当前系统还未注册（或者注册已过期）不可继续操作";

	@Autowired
	private ClientServoService clientService;
	@Autowired
	private ClientContainerService containerService;
	@Autowired
	private ClientContainerComp containerComp;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Started in startClient and closed in stopClient; its port, runDir and url() locate the
	 * client's own files and endpoints for every test.
	 */
	private ClientProcess client;
	/**
	 * Deleted whole in stopClient, so tests leave their subfolders behind without harm.
	 */
	private File work;

	@BeforeAll
	void startClient() throws Exception {
		// The client is given the port field inherited from the base class.
		client = new ClientProcess(port);
		work = Files.createTempDirectory("servo-k4").toFile();
	}

	@AfterAll
	void stopClient() throws Exception {
		client.close();
		FileUtil.deleteDir(work);
	}

	private SvClient registered() throws Exception {
		// Deadline of 30 seconds; the 200 ms sleep sits in the loop's update part, so it only runs
		// after an attempt that did not return.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			try {
				SvClient c = clientService.getClient(IP);
				// A row only counts when its port is this client's and its TranMac is filled; a
				// row with either missing is treated as not registered yet.
				if (null != c && c.getPort() == client.port && StringUtil.isNotNull(c.getTranMac())) {
					return c;
				}
			} catch (RuntimeException e) {
				// SQLite may answer "database is locked" while the center writes the registration: poll again
			}
		}
		// Reached only when no complete row appeared within the 30 seconds.
		throw new AssertionError("client did not register");
	}

	private FileCmdApi files() throws Exception {
		// Each call polls the registration again, so the API is always built on a freshly read
		// SvClient.
		return FileCmdApi.init(registered());
	}

	/** A zip of (name, content, ...) pairs written to a new file under work. */
	private File zip(String... entries) throws Exception {
		File f = File.createTempFile("pack", ".zip", work);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			// Entries come in pairs; with an odd count the last name has no content and is
			// skipped, e.g. 5 arguments give i = 0 and 2, so two entries, and entries[4] is
			// ignored.
			for (int i = 0; i + 1 < entries.length; i += 2) {
				z.putNextEntry(new ZipEntry(entries[i]));
				z.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	/** The pack where an upload leaves it: a folder of its own under the center's temp directory. */
	private static File uploaded(File pack) throws Exception {
		// The copy keeps the pack's file name inside a fresh folder; mkdirs is needed because that
		// folder may not exist yet.
		File f = new File(OpenFilePath.getRandTempPath(), pack.getName());
		f.getParentFile().mkdirs();
		Files.copy(pack.toPath(), f.toPath());
		return f;
	}

	/** Test data: a container whose start and stop scripts write to its log. */
	private File containerZip() throws Exception {
		// Each script changes to the parent of bin (the container home), creates logs and appends
		// one word; %s becomes started or stopped.
		String sh = "#!/bin/sh\ncd \"$(dirname \"$0\")/..\"\nmkdir -p logs\necho %s >> logs/app.log\n";
		// The startShell, shutdownShell and logPath in container.json name the same paths as the
		// zipped scripts, so the log the center reads is the one the scripts write.
		return zip("container.json", "{\"containerName\":\"demo\",\"port\":18080,\"shutdownPort\":18005,\"version\":\"1.0\","
				+ "\"appBase\":\"webapps/\",\"startShell\":\"bin/start.sh\",\"shutdownShell\":\"bin/stop.sh\",\"logPath\":\"logs/app.log\"}",
				"bin/start.sh", String.format(sh, "started"), "bin/stop.sh", String.format(sh, "stopped"));
	}

	private static void waitFor(Supplier<Boolean> done) throws Exception {
		// done is checked before each sleep; once 20 seconds have passed without it, the assertion
		// fails with "timed out".
		for (long end = System.currentTimeMillis() + 20000; !done.get(); Thread.sleep(200)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
		}
	}

	private static String read(File f) {
		try {
			// A missing file reads as "", so waitFor keeps polling until a script creates it
			// instead of failing at once.
			return f.exists() ? Files.readString(f.toPath()) : "";
		} catch (Exception e) {
			// Supplier cannot throw checked exceptions, so an IOException is wrapped.
			throw new IllegalStateException(e);
		}
	}

	// Upload answers "not registered"; behind it: parse, add (installs), start, stop, log, delete
	@Test
	void containerLifecycle() throws Exception {
		SvClient c = registered();
		loginAdmin();
		File pack = containerZip();
		// The trailing slash is part of the install path the center stores, and the lookup below
		// compares it exactly.
		String home = new File(work, "demo").getPath() + "/";
		String up = "/servo/admin/servers/container/";
		assertEquals(NOT_REGISTERED, json(upload(up + "upload.htm", "demo.zip", Files.readAllBytes(pack.toPath()),
				"containerType", "1", "ip", IP, "installPath", home)).get("message"));

		// Parsing the local pack directly gives the values the later addContainer call needs; type
		// 1 is passed here and read back as the config's type.
		ContainerConfig conf = containerComp.parseContainerConfig(1, pack.getPath(), c);
		assertEquals("demo|bin/start.sh|1", conf.getContainerName() + "|" + conf.getStartShell() + "|" + conf.getType());
		// only a file the upload left in the temp directory is installed
		assertEquals("上传的安装包已失效，请重新上传", json(post(up + "addContainer.htm", "ip", IP, "installPath", home, "filePath",
				pack.getPath())).get("message"));
		// The same call with a copy from uploaded() is accepted and installs the container.
		assertEquals(0, codeOf(json(post(up + "addContainer.htm", "ip", IP, "installPath", home, "filePath", uploaded(pack).getPath(),
				"containerName", "demo", "type", "1", "appBase", conf.getAppBase(), "startShell", conf.getStartShell(),
				"shutdownShell", conf.getShutdownShell(), "logPath", conf.getLogPath()))));
		// Found by install path because other tests add containers to the same database.
		SvClientContainer ct = containerService.findContainer(new SvClientContainerVo()).stream().filter(x -> home.equals(x.getInstallPath()))
				.findFirst().orElseThrow();
		// 9 is the status this container has after a successful install; its error message is
		// shown if not.
		assertEquals(9, ct.getStatus(), ct.getErrMsg());
		// Installing also makes the scripts executable.
		assertTrue(new File(home, "bin/start.sh").canExecute());

		File log = new File(home, "logs/app.log");
		assertEquals(0, codeOf(json(post(up + "start.htm", "containerId", ct.getContainerId()))));
		// Starting runs the script asynchronously, so the test waits for its line instead of
		// reading the log at once.
		waitFor(() -> read(log).equals("started\n"));
		// After the start the stored status is 2.
		assertEquals(2, containerService.getContainer(ct.getContainerId()).getStatus());
		assertEquals(0, codeOf(json(post(up + "stop.htm", "containerId", ct.getContainerId()))));
		// log.htm answers the log without its final line break: the file holds
		// "started\nstopped\n" and the answer is "started\nstopped".
		assertEquals("started\nstopped", dataOf(json(post(up + "log.htm", "containerId", ct.getContainerId()))).get("log"));
		assertEquals(0, codeOf(json(post(up + "delete.htm", "containerId", ct.getContainerId()))));
		// Deleting removes both the install folder and the container row.
		assertFalse(new File(home).exists());
		assertNull(containerService.getContainer(ct.getContainerId()));
	}

	// Containers on a client run as root with a run user it has to create (a new name each run): su - finds its home
	@Test
	void containerStartAsANewRunUser() throws Exception {
		// Skipped unless the test JVM runs as root, since only then does the client create its run
		// user.
		assumeTrue("root".equals(System.getProperty("user.name")), "only a client run as root creates its run user");
		// A base-36 timestamp keeps the user name new on each run, e.g. 1000 ms gives "rs" and the
		// user "svtrs"; outerIp gives the second client an address other than the shared client's.
		String user = "svt" + Long.toString(System.currentTimeMillis(), 36), ip = ClientProcess.outerIp();
		// createTempDirectory makes owner-only folders on POSIX by default; rwxr-xr-x lets the new
		// run user reach the scripts inside.
		File dir = Files.createTempDirectory("servo-k13", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxr-xr-x"))).toFile();
		try (ClientProcess other = new ClientProcess(dir, ip + ":" + port, Map.of(), "--golden.startup.user=" + user)) {
			other.registered(jdbc, ip);
			SvClient c = clientService.getClient(ip);
			loginAdmin();
			File pack = containerZip();
			// The container is added and installed directly, without the upload that answers
			// not-registered.
			SvClientContainer ct = containerService.addContainer(ip, dir.getPath() + "/demo/", containerComp.parseContainerConfig(1, pack.getPath(), c));
			containerComp.installContainer(c, ct, pack.getPath());
			String up = "/servo/admin/servers/container/";
			File log = new File(dir, "demo/logs/app.log");
			assertEquals(0, codeOf(json(post(up + "start.htm", "containerId", ct.getContainerId()))));
			waitFor(() -> read(log).equals("started\n"));
			assertEquals(0, codeOf(json(post(up + "stop.htm", "containerId", ct.getContainerId()))));
			// The whole log is read on disk here, so its last line break is part of the expected
			// text.
			waitFor(() -> read(log).equals("started\nstopped\n"));
		} finally {
			// In finally so the created user and its home are removed even when an assertion
			// failed.
			new ProcessBuilder("userdel", "-r", user).start().waitFor();
			FileUtil.deleteDir(dir);
		}
	}

	// The client as root when its run user cannot be made (useradd refuses a name of over 32 characters): the client runs its
	// scripts as root and keeps serving
	@Test
	void clientKeepsServingWhenItsRunUserCannotBeCreated() throws Exception {
		assumeTrue("root".equals(System.getProperty("user.name")), "only a client run as root creates its run user");
		File dir = Files.createTempDirectory("servo-k1").toFile();
		// The name is "svt" plus 40 characters, 43 in all, over the 32 that useradd accepts; no
		// center address is given.
		try (ClientProcess other = new ClientProcess(dir, null, Map.of(), "--golden.startup.user=svt" + "x".repeat(40))) {
			// A fixed wait for the client to start up, as no readiness check is polled.
			Thread.sleep(5000);
			HttpRequest ping = HttpRequest.newBuilder(URI.create(other.url("/servo/client/server/netTest.htm"))).build();
			// A 200 from netTest shows the client answers requests even though its run user was
			// never created.
			assertEquals(200, http.send(ping, HttpResponse.BodyHandlers.ofString()).statusCode());
		} finally {
			FileUtil.deleteDir(dir);
		}
	}

	// A service unzipped into the container's appBase; start, log, stop; delete restarts the container
	@Test
	void serviceInAContainer() throws Exception {
		SvClient c = registered();
		loginAdmin();
		// The folder name box keeps this container apart from the one in containerLifecycle.
		String home = new File(work, "box").getPath() + "/";
		File pack = containerZip();
		SvClientContainer ct = containerService.addContainer(IP, home, containerComp.parseContainerConfig(1, pack.getPath(), c));
		containerComp.installContainer(c, ct, pack.getPath());
		String sv = "/servo/admin/servers/service/";
		File app = zip("index.html", "hello");
		assertEquals(NOT_REGISTERED, json(upload(sv + "upload.htm", "app.zip", Files.readAllBytes(app.toPath()))).get("message"));

		// Type 1 with the uploaded copy of the zip; the service is unzipped into the container's
		// appBase.
		assertEquals(0, codeOf(json(post(sv + "addService.htm", "filePath", uploaded(app).getPath(), "containerId", ct.getContainerId(),
				"type", "1", "serviceName", "app"))));
		SvClientService s = containerService.findService(new SvClientServiceVo()).stream()
				.filter(x -> ct.getContainerId().equals(x.getContainerId())).findFirst().orElseThrow();
		String id = s.getServiceId();
		assertEquals(9, s.getStatus(), s.getErrMsg());
		// appBase is webapps/, so the zip's index.html lands there.
		assertEquals("hello", read(new File(home, "webapps/index.html")));

		File log = new File(home, "logs/app.log");
		assertEquals(0, codeOf(json(post(sv + "start.htm", "serviceId", id))));
		// Starting the service runs the container's start script, so the container log shows it.
		waitFor(() -> read(log).equals("started\n"));
		assertEquals(0, codeOf(json(post(sv + "stop.htm", "serviceId", id))));
		assertEquals("started\nstopped", dataOf(json(post(sv + "log.htm", "serviceId", id))).get("log"));
		assertEquals(0, codeOf(json(post(sv + "delete.htm", "serviceId", id))));
		assertFalse(new File(home, "webapps").exists());
		// Trace: after the stop the log is "started\nstopped\n"; deleting the service restarts the
		// container, adding "stopped\n" then "started\n".
		waitFor(() -> read(log).equals("started\nstopped\nstopped\nstarted\n"));
		assertNull(containerService.getService(id));
		// The container is removed too, leaving no row for other tests.
		assertEquals(0, codeOf(json(post("/servo/admin/servers/container/delete.htm", "containerId", ct.getContainerId()))));
	}

	// The real Arthas attached to a java process of an installed system; one command through /websocket/arthas
	@Test
	void arthasConsoleThroughTheCenter() throws Exception {
		registered();
		// The Arthas folder comes from servo.arthas.home, or target/arthas when the property is
		// unset.
		File arthas = new File(System.getProperty("servo.arthas.home", "target/arthas"));
		// The link makes that folder appear as arthas in the client's run directory.
		Files.createSymbolicLink(new File(client.runDir, "arthas").toPath(), arthas.getAbsoluteFile().toPath());
		File sys = new File(work, "sys");
		sys.mkdirs();
		// math-game.jar from that folder is the java process to attach to; its output goes to
		// out.log in the system's folder.
		Process app = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", new File(arthas, "math-game.jar").getPath())
				.redirectOutput(new File(sys, "out.log")).redirectErrorStream(true).start();
		// StringBuffer because the listener appends on the socket's thread while the test thread
		// reads.
		StringBuffer console = new StringBuffer();
		WebSocket ws = null;
		try {
			// tomcat.pid in the install folder holds the target's pid, followed by a line break.
			Files.writeString(new File(sys, "tomcat.pid").toPath(), app.pid() + "\n");
			// The install row (status 2, group k4group, port 18090, path sys) is what the attach
			// call below names.
			jdbc.update("insert into GU_SYSTEM_INSTALL (SYS_GROUP_ID, IP, PORT, INSTALL_PATH, STATUS) values (?, ?, ?, ?, 2)",
					"k4group", IP, 18090, sys.getPath());
			loginAdmin();
			Map<String, Object> r = json(post("/servo/admin/servers/arthas/attach.htm", "sysGroupId", "k4group", "ip", IP, "port", "18090"));
			// The token is appended to the websocket URL as its whole query.
			String token = (String) dataOf(r).get("wsToken");
			assertTrue(null != token, r.toString());

			ws = http.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + port + "/websocket/arthas?" + token),
					new WebSocket.Listener() {
						@Override
						public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
							console.append(data);
							// Asks for the next message; without it the listener receives no
							// further text.
							w.request(1);
							return null;
						}
					}).join();
			// Waits for the console's line that the connection to the target has begun.
			waitFor(() -> console.toString().contains("开始连接到目标服务：127.0.0.1:"));
			// A further second before the first command.
			Thread.sleep(1000);
			String home = System.getProperty("java.home");
			// The command is sent as a read action whose data ends in \r, like a typed Enter.
			ws.sendText("{\"action\":\"read\",\"data\":\"sysprop java.home\\r\"}", true).join();
			waitFor(() -> console.toString().contains(home));
			// The output must name the target's pid followed by whitespace, so a longer pid with
			// the same prefix does not match.
			assertTrue(Pattern.compile("pid\\s+" + app.pid() + "\\s").matcher(console).find(), console.toString());
		} finally {
			if (null != ws) {
				// The socket is closed normally before the target is killed.
				ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
			}
			// Killed in finally and awaited, so no java process outlives the test.
			app.destroyForcibly().waitFor();
		}
	}

	// An HTTP GET on the client's machine, through the client
	@Test
	void wgetThroughTheClient() throws Exception {
		registered();
		String w = "/servo/center/saas/server/wget.htm";
		// The client fetches its own netTest page; the page's body comes back as the string
		// context, which is parsed as JSON.
		Map<String, Object> r = saas(w, "ip", IP, "port", String.valueOf(client.port), "subpath", "/servo/client/server/netTest.htm");
		assertEquals(0, codeOf(json((String) dataOf(r).get("context"))), r.toString());
		// Port 1 has nothing listening, yet the call still answers code 0, only with no context.
		assertEquals(0, codeOf(r = saas(w, "ip", IP, "port", "1", "subpath", "/x.htm")));
		assertNull(dataOf(r).get("context"));
	}

	// isFileExists, readFileLine, removeDir on the client
	@Test
	void fileChecksThroughTheCenter() throws Exception {
		registered();
		File dir = new File(work, "b3");
		dir.mkdirs();
		Files.writeString(new File(dir, "a.txt").toPath(), "1\n2\n3\n4\n");
		String f = "/servo/center/file/";
		// Numbers in the parsed JSON come back as Double, hence 1.0 and 0.0.
		assertEquals(1.0, dataOf(saas(f + "isFileExists.htm", "ip", IP, "path", dir + "/a.txt")).get("isExist"));
		assertEquals(0.0, dataOf(saas(f + "isFileExists.htm", "ip", IP, "path", dir + "/b.txt")).get("isExist"));
		assertEquals(List.of("2", "3"), dataOf(saas(f + "readFileLine.htm", "ip", IP, "path", dir + "/a.txt", "start", "2", "end", "3")).get("list"));
		assertEquals(1.0, dataOf(saas(f + "removeDir.htm", "ip", IP, "path", dir.getPath())).get("status"));
		assertFalse(dir.exists());
	}

	// The FTP file service installed from a type 7 pack (port set, firewall opened), then removed
	@Test
	void fileServiceInstallAndRemove() throws Exception {
		registered();
		// The pack's config starts with ftp.port=21, which install must rewrite.
		File pack = zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n", "WEB-INF/classes/config/fs-config.properties", "ftp.port=21\n");
		// Stored under the center's runpack folder; FILE_PATH below records it relative to
		// files/upload.
		File stored = new File(RUN_DIR, "files/upload/runpack/fileservice-1.0.0.202501010101.jar");
		stored.getParentFile().mkdirs();
		Files.copy(pack.toPath(), stored.toPath());
		// A type 7 row with status 1, whose DATE_VERSION is the dateVersion the install call asks
		// for.
		jdbc.update("insert into OP_RUN_PACK_VERSIONS (PACK_TYPE, VERSION, PACK_NAME, FILE_PATH, DATE_VERSION, STATUS) values (7, '1.0.0', ?, ?, ?, 1)",
				"fileservice.zip", "/runpack/fileservice-1.0.0.202501010101.jar", "202501010101");
		File fs = new File(work, "fs");
		Map<String, Object> r = saas("/servo/center/fileservice/install.htm", "ip", IP, "path", fs.getPath(), "port", "2121",
				"name", "ftp", "dateVersion", "202501010101");
		assertEquals(0, codeOf(r), r.toString());
		String conf = read(new File(fs, "WEB-INF/classes/config/fs-config.properties"));
		// Install sets the requested port and adds a random-port range to the config.
		assertTrue(conf.contains("ftp.port=2121") && conf.contains("ftp.random-port=12500-15500"), conf);
		// The opened port is recorded as "2121/tcp" in the client's firewall-ports file.
		assertTrue(read(new File(client.runDir, "firewall-ports")).contains("2121/tcp"));
		// The installed app's row has status 2.
		assertEquals(2, jdbc.queryForObject("select STATUS from SV_CLIENT_APP where PATH = ?", Integer.class, fs.getPath()));

		// Called on the client directly: a path that is not the file service's folder is refused
		// with a message, the installed one is removed.
		assertTrue(onClient("/servo/client/fileservice/remove.htm?path=" + work).contains("请指定要删除的文件服务地址"));
		assertTrue(onClient("/servo/client/fileservice/remove.htm?path=" + fs).contains("\"code\":0"));
		assertFalse(fs.exists());
	}

	private String onClient(String path) throws Exception {
		// Goes straight to the client, not through the center, and returns the raw body.
		return http.send(HttpRequest.newBuilder(URI.create(client.url(path))).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	// command/file: each call on real files
	@Test
	void fileCommands() throws Exception {
		FileCmdApi api = files();
		String d = new File(work, "k13").getPath();
		// mkdir creates the missing parents too.
		assertTrue(api.mkdir(d + "/sub/deep") && api.isDir(d + "/sub") && api.isDirEmpty(d + "/sub/deep"));
		assertTrue(api.saveFile(d + "/a.txt", "1\nname=x\n3\n".getBytes()));
		assertTrue(api.replaceFileContent(d + "/a.txt", "x", "y"));
		assertEquals("1\nname=y\n3\n", new String(api.readFile(d + "/a.txt")));
		// The last 2 lines of the three.
		assertEquals(List.of("name=y", "3"), api.readFileEndLines(d + "/a.txt", 2));
		assertEquals(List.of("name=y"), api.readFileLine(d + "/a.txt", 2, 2));
		// rename takes only the new name and keeps the file in its folder.
		assertTrue(api.copyFile(d + "/a.txt", d + "/sub/b.txt") && api.rename(d + "/sub/b.txt", "c.txt"));
		// copyDir copies sub whole, including its empty deep folder.
		assertTrue(api.copyDir(d + "/sub", d + "/sub2") && api.isFileExists(d + "/sub2/c.txt"));
		// sub2/deep exists from the copy, so move has a folder to move into.
		assertTrue(api.move(d + "/sub2/c.txt", d + "/sub2/deep/c.txt") && !api.isFileExists(d + "/sub2/c.txt"));
		assertTrue(api.saveFile(d + "/run.sh", "#!/bin/sh\n".getBytes()) && api.chmodRunAuth(d + "/run.sh"));
		assertTrue(new File(d, "run.sh").canExecute());
		// Lengths are bytes: "1\nname=y\n3\n" is 11 and "#!/bin/sh\n" is 10; folders are listed
		// without a length.
		assertEquals("a.txt:11:false,run.sh:10:false,sub:true,sub2:true", api.fileList(d).stream().sorted((x, y) -> x.getName().compareTo(y.getName()))
				.map(x -> x.getName() + (x.isDir() ? ":true" : ":" + x.getLength() + ":false")).reduce((x, y) -> x + "," + y).get());

		// Entry names are relative to sub2, and the empty folder appears as its own entry.
		File z = api.zipDirAndDownload(d + "/sub2");
		try (ZipFile zf = new ZipFile(z)) {
			assertEquals(List.of("deep/", "deep/c.txt"), Collections.list(zf.entries()).stream().map(ZipEntry::getName).sorted().toList());
		}
		// The download lands in a folder of its own, removed with it.
		FileUtil.deleteDir(z.getParentFile());
		assertTrue(api.removeDir(d + "/sub2") && !api.isFileExists(d + "/sub2"));
		assertTrue(api.removeFile(d + "/a.txt") && !api.isFileExists(d + "/a.txt"));
	}

	// rules: "@name" is a file in the client's temp dir, and may not leave it
	@Test
	void tempNames() throws Exception {
		FileCmdApi api = files();
		// Names beginning with @ resolve under this folder of the client's run directory.
		File temp = new File(client.runDir, "files/temp/upload");
		String d = new File(work, "tmp").getPath();
		// Saving creates the missing folder t.
		assertTrue(api.saveFile("@t/a.txt", "a".getBytes()) && new File(temp, "t/a.txt").isFile());
		assertTrue(api.isFileExists("@t/a.txt") && api.isDir("@t") && !api.isDirEmpty("@t"));
		assertEquals("a", new String(api.readFile("@t/a.txt")));
		assertTrue(api.copyFile("@t/a.txt", "@t/b.txt") && api.rename("@t/b.txt", "c.txt"));
		File pack = zip("x/y.txt", "y");
		Files.copy(pack.toPath(), new File(temp, "t/p.zip").toPath());
		assertTrue(api.unzip("@t/p.zip", "@t/out") && new File(temp, "t/out/x/y.txt").isFile());
		// A move takes a temp name to an ordinary path.
		assertTrue(api.mkdir(d) && api.move("@t/a.txt", d + "/a.txt") && !api.isFileExists("@t/a.txt"));
		assertTrue(api.removeFile("@t/c.txt") && api.removeDir("@t") && !new File(temp, "t").exists());
		// Both paths climb above the temp folder through "..", so both are refused with the same
		// message.
		for (String out : new String[] {"@../x", "@t/../../../libs"}) {
			assertEquals("文件路径超出临时目录范围", assertThrows(BaseException.class, () -> api.isFileExists(out)).getMessage());
		}
		assertEquals("文件路径超出临时目录范围", assertThrows(BaseException.class, () -> api.saveFile("@../a.txt", "a".getBytes())).getMessage());
	}

	// rules: a missing path is false for the checks and the file operations, empty for isDirEmpty, gone for removeDir;
	// reading, listing, copying, chmod or zipping it is an error
	@Test
	void missingFiles() throws Exception {
		FileCmdApi api = files();
		String m = new File(work, "missing").getPath();
		// With ||, each call runs only while all before it answered false; any true fails the
		// assertion.
		assertFalse(api.isFileExists(m) || api.isDir(m) || api.removeFile(m) || api.rename(m, "n")
				|| api.replaceFileContent(m, "a", "b") || api.unzip(m, m + "2") || api.move(m, m + "2"));
		// A missing directory counts as empty, and removeDir answers true.
		assertTrue(api.isDirEmpty(m) && api.removeDir(m));
		// readFile answers null rather than throwing.
		assertNull(api.readFile(m));
		assertTrue(assertThrows(BaseException.class, () -> api.readFileEndLines(m, 5)).getMessage().contains("未发现日志文件"));
		assertThrows(BaseException.class, () -> api.readFileLine(m, null, null));
		assertThrows(BaseException.class, () -> api.fileList(m));
		assertThrows(BaseException.class, () -> api.copyFile(m, m + "2"));
		assertThrows(BaseException.class, () -> api.copyDir(m, m + "2"));
		assertThrows(BaseException.class, () -> api.chmodRunAuth(m));
		assertThrows(BaseException.class, () -> api.zipDirAndDownload(m));
		// None of the failed copies or moves left a target behind.
		assertFalse(new File(m + "2").exists());
	}

	// rules: a directory that is not empty is not empty, not removed by removeFile, not replaced by move (copyDir merges);
	// removeDir removes it whole; a file is neither a directory nor an empty one
	@Test
	void nonEmptyDirectory() throws Exception {
		FileCmdApi api = files();
		String d = new File(work, "full").getPath();
		// saveFile creates both folders, d and d2.
		assertTrue(api.saveFile(d + "/a.txt", "a".getBytes()) && api.saveFile(d + "2/b.txt", "b".getBytes()));
		// mkdir on a path that is a file answers false.
		assertFalse(api.isDirEmpty(d) || api.removeFile(d) || api.isDir(d + "/a.txt") || api.isDirEmpty(d + "/a.txt")
				|| api.mkdir(d + "/a.txt"));
		// move refuses a non-empty target directory and leaves both sides as they were.
		assertFalse(api.move(d + "2", d));
		assertTrue(api.isFileExists(d + "/a.txt") && api.isFileExists(d + "2/b.txt"));
		// copyDir merges into the existing folder, keeping a.txt.
		assertTrue(api.copyDir(d + "2", d) && api.isFileExists(d + "/b.txt") && api.isFileExists(d + "/a.txt"));
		assertTrue(api.removeDir(d) && api.removeDir(d + "2") && !new File(d).exists());
	}

	// command/shell: firewall ports through the firewall-cmd stand-in, chown; bad input is an error
	@Test
	void shellCommands() throws Exception {
		OsCmdApi os = OsCmdApi.init(registered());
		// The client's firewall command keeps open ports here, one "port/protocol" line each.
		File ports = new File(client.runDir, "firewall-ports");
		assertTrue(os.firewallAdd("3456") && os.firewallAdd("3457", SOCKET_TYPE.UDP));
		assertTrue(read(ports).contains("3456/tcp\n") && read(ports).contains("3457/udp\n"));
		// Opening an open port again still answers true.
		assertTrue(os.firewallAdd("3456"), "already open: firewalld's warning is not an error");
		assertTrue(os.firewallDel("3456") && os.firewallDel("3457", SOCKET_TYPE.UDP));
		assertFalse(read(ports).contains("3456/") || read(ports).contains("3457/"));
		// Input with anything but digits is refused with this message.
		assertEquals("端口格式错误", assertThrows(BaseException.class, () -> os.firewallAdd("80;true")).getMessage());
		// A null type is taken as TCP.
		assertTrue(os.firewallAdd("3458", null) && read(ports).contains("3458/tcp\n") && os.firewallDel("3458", null), "TCP by default");
		File d = new File(work, "own");
		d.mkdirs();
		assertTrue(os.chown(d.getPath()));
		// chown on a missing path throws.
		assertThrows(BaseException.class, () -> os.chown(new File(work, "none").getPath()));
	}
}
