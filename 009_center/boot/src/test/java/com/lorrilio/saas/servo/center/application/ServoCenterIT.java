/*
 * Runs the built center jar as a separate process through service.sh, in a fresh temporary
 * directory on a free port, and talks to it over HTTP with a client that keeps cookies. Each test
 * starts the center, posts the first-run setup, logs in with a captcha code read back from Redis
 * and checks the home info. awaitStart tells a restart apart by a changed pid in service.pid. The
 * second test also serves an upgrade pack from a platform stub and checks that the running jar is
 * replaced by it.
 */
package com.lorrilio.saas.servo.center.application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import stubs.platform.PlatformStub;

import io.lettuce.core.RedisClient;
import io.lettuce.core.codec.ByteArrayCodec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The built servo-center.jar run as the README runs it: copied with the shipped service.sh into a new run directory
 * and started by it, its sessions in Redis (127.0.0.1:6379), where the test reads the captcha it draws.
 */
class ServoCenterIT {

	/**
	 * Path from the servo.center.jar system property, else the build's target directory.
	 */
	private static final File JAR = new File(System.getProperty("servo.center.jar", "target/servo-center.jar"));
	/**
	 * Setup and login send the password as the upper-cased result of StringUtil.getMd5.
	 */
	private static final String PASS = StringUtil.getMd5("admin123").toUpperCase();

	/**
	 * One client per test instance; its CookieManager keeps the session cookie across the captcha,
	 * login and later requests.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private File dir;
	private int port;

	@BeforeEach
	void runDir() throws Exception {
		dir = Files.createTempDirectory("servo-center-it").toFile();
		Files.copy(JAR.toPath(), new File(dir, "servo-center.jar").toPath());
		// service.sh is taken from beside the jar, so the build must leave both in one directory.
		Files.copy(new File(JAR.getParentFile(), "service.sh").toPath(), new File(dir, "service.sh").toPath());
		// Binding port 0 gets a free port from the system; the socket is closed again so the
		// center can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
	}

	@AfterEach
	void stop() throws Exception {
		service("stop");
		FileUtil.deleteDir(dir);
	}

	/** First-run setup on MariaDB: the center writes its DB settings, comes back by itself through service.sh on that DB and shows the unit. */
	@Test
	void setUpOnMariaDbComesBackThroughServiceSh() throws Exception {
		String user = System.getenv().getOrDefault("SERVO_MYSQL_USER", "servo"), pass = System.getenv().getOrDefault("SERVO_MYSQL_PASS", "servo");
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", user, pass)) {
			// Dropping and recreating the database gives every run an empty schema to set up.
			c.createStatement().execute("DROP DATABASE IF EXISTS servo_center_it");
			c.createStatement().execute("CREATE DATABASE servo_center_it");
		}
		String first = start();
		Map<String, Object> r = post("/servo/admin/init/initSystem.htm", "json", "{\"dbType\":1,\"sysType\":0,\"unitName\":\"Maria unit\",\"userName\":\"admin\","
				+ "\"pass\":\"" + PASS + "\",\"db\":{\"ip\":\"127.0.0.1\",\"port\":\"3306\",\"name\":\"servo_center_it\",\"userName\":\"" + user
				+ "\",\"pass\":\"" + pass + "\"}}");
		// JSON numbers arrive as doubles; isInit 2.0 is the answer setup gives before the center
		// restarts itself.
		assertEquals(2.0, data(r).get("isInit"), r.toString());
		// Passing the first pid makes the wait last until a new process serves, that is, until the
		// restart is done.
		awaitStart(first);
		login();
		@SuppressWarnings("unchecked")
		Map<String, Object> regist = (Map<String, Object>) ((Map<String, Object>) data(get("/servo/admin/home/getHomeInfo.htm")).get("bean")).get("regist");
		assertEquals("Maria unit", regist.get("useUnit"));
		assertNotNull(regist.get("uniqueCode"));
	}

	/** The platform serves a pack made from the built jar, a newer build; the center downloads it and upgrades to it. */
	@Test
	void downloadsAPackOfTheBuiltJarAndUpgradesToIt() throws Exception {
		File pack = new File(dir, "newer.jar");
		try (PlatformStub platform = new PlatformStub(); ZipFile jar = new ZipFile(JAR); ZipOutputStream z = new ZipOutputStream(new FileOutputStream(pack))) {
			for (ZipEntry e : Collections.list(jar.entries())) {
				z.putNextEntry(new ZipEntry(e)); // the nested jars stay stored
				(e.getName().equals("BOOT-INF/classes/version") ? new ByteArrayInputStream("1.0.0.20991231\n".getBytes()) : jar.getInputStream(e)).transferTo(z);
			}
			// Closed here, before putPack reads the file, so the pack is complete.
			z.close();
			// Pack type 8 is the one downloadPack asks for with packType=8.
			platform.putPack(8, "1.0.0", "1.0.0.20991231", pack);
			String first = start("--golden.guthon.url=" + platform.url());
			// dbType 0 carries no db block, unlike the MariaDB setup.
			assertEquals(0.0, post("/servo/admin/init/initSystem.htm", "json", "{\"dbType\":0,\"sysType\":0,\"unitName\":\"U\",\"userName\":\"admin\",\"pass\":\"" + PASS + "\"}").get("code"));
			login();
			downloadPack();
			// offered again under a newer version, the same file name: the new file replaces the old one
			platform.putPack(8, "1.0.0", "1.0.0.20991232", pack);
			downloadPack();
			// Upgrading restarts the center, so the next wait looks for a pid other than first.
			assertEquals(0.0, get("/servo/admin/basesetup/install-pack/upgradeServoCenter.htm").get("code"));
			awaitStart(first);
		}
		// The jar in the run directory is now byte for byte the pack, not the build copied at the
		// start.
		assertArrayEquals(Files.readAllBytes(pack.toPath()), Files.readAllBytes(new File(dir, "servo-center.jar").toPath()));
		login();
		// dateVersion shows the version written into the pack's version entry, not the one offered
		// at the second putPack.
		assertEquals("1.0.0.20991231", ((Map<?, ?>) data(get("/servo/admin/home/getHomeInfo.htm")).get("bean")).get("dateVersion"));
	}

	private void downloadPack() throws Exception {
		String taskId = (String) data(get("/servo/admin/basesetup/install-pack/downloadPack.htm?packType=8")).get("taskId");
		Map<String, Object> last = null;
		// Polls every 300 ms for up to 60 s while the task has no steps yet or its last step has
		// status 1.0, then expects the last step to end with 2.0.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && (null == last || 1.0 == (Double) last.get("status")); Thread.sleep(300)) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> steps = (List<Map<String, Object>>) data(get("/servo/admin/guthon/project/process/getTask.htm?taskId=" + taskId)).get("list");
			last = steps.isEmpty() ? null : steps.get(steps.size() - 1);
		}
		assertEquals(2.0, last.get("status"), String.valueOf(last));
	}

	private void service(String... args) throws Exception {
		// Runs in the run directory with the test's output streams and with JAVA_HOME set to the
		// JVM running the test, and waits only for the script itself to exit.
		ProcessBuilder pb = new ProcessBuilder(new File(dir, "service.sh").getPath()).directory(dir).inheritIO();
		pb.command().addAll(List.of(args));
		pb.environment().put("JAVA_HOME", System.getProperty("java.home"));
		pb.start().waitFor();
	}

	/** Starts the center with service.sh; answers its pid once it serves. */
	private String start(String... args) throws Exception {
		// Every start enables Redis sessions, which login needs, and listens on the port chosen
		// for this test.
		List<String> a = new ArrayList<>(List.of("start", "--server.port=" + port, "--golden.redis.enable=true"));
		a.addAll(List.of(args));
		service(a.toArray(new String[0]));
		return awaitStart("");
	}

	/** Waits until a center other than the one with pid before serves; answers its pid. */
	private String awaitStart(String before) throws Exception {
		File pid = new File(dir, "service.pid");
		// Polls every 500 ms for up to 2 minutes; a pid counts only when it differs from before
		// and ask.htm answers with a code.
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			String now = pid.exists() ? Files.readString(pid.toPath()).trim() : "";
			try {
				if (!now.isEmpty() && !now.equals(before) && null != get("/servo/admin/init/ask.htm").get("code")) {
					return now;
				}
			} catch (IOException e) {
				// not listening yet
			}
		}
		throw new AssertionError("the center did not start, see " + new File(dir, "service.log"));
	}

	/** Logs the admin in with the code of a captcha the center drew, read from the session Redis keeps for it. */
	private void login() throws Exception {
		// Fetching the captcha image sets the USER_LOGIN_RANDOM cookie, whose value names the
		// session key in Redis.
		http.send(HttpRequest.newBuilder(uri("/authimg.img")).build(), HttpResponse.BodyHandlers.discarding());
		String token = ((CookieManager) http.cookieHandler().get()).getCookieStore().get(uri("/")).stream()
				.filter(c -> c.getName().equals("USER_LOGIN_RANDOM")).map(HttpCookie::getValue).findFirst().orElseThrow();
		RedisClient redis = RedisClient.create("redis://127.0.0.1:6379");
		String code;
		try (var c = redis.connect(ByteArrayCodec.INSTANCE)) {
			// The key Open:session: plus that token holds the code as a Java-serialized String,
			// read back with ObjectInputStream.
			code = (String) new ObjectInputStream(new ByteArrayInputStream(c.sync().get(("Open:session:" + token).getBytes()))).readObject();
		} finally {
			redis.shutdown();
		}
		Map<String, Object> r = post("/servo/admin/login/doLogin.htm", "userId", "admin", "pwd", PASS, "randCode", code);
		assertEquals(0.0, r.get("code"), r.toString());
	}

	private URI uri(String path) {
		return URI.create("http://127.0.0.1:" + port + path);
	}

	private Map<String, Object> get(String path) throws Exception {
		return json(http.send(HttpRequest.newBuilder(uri(path)).build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	private Map<String, Object> post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs params as name and value; values are URL-encoded, names are not, and an unpaired
		// last element is ignored.
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		return json(http.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(String body) {
		return StringUtil.fromJson(body, LinkedHashMap.class);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> data(Map<String, Object> r) {
		// The payload sits under data; a response without it gives null.
		return (Map<String, Object>) r.get("data");
	}
}
