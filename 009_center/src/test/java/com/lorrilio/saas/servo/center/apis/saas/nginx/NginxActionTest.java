/*
 * Runs a real nginx from a copy of the stubs nginx home and drives it through the center's nginx
 * endpoints, which the client process applies to that copy. Setup runs once per instance because
 * of PER_CLASS: it copies the home into a world-readable temp folder, writes two one-page sites,
 * picks a free port and starts a registered client that writes to the copy's conf.d/servo.conf.
 * The single test must keep its order: write a server block, start, switch sites and restart,
 * remove the block and restart, then stop. Teardown closes the client and stops nginx itself only
 * if a pid file is left.
 */
package com.lorrilio.saas.servo.center.apis.saas.nginx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.apis.saas.SaasTestBase;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;

import java.io.File;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A server block written by the client into conf.d/servo.conf of the nginx home that stubs/nginx ships,
 * copied to a temporary folder; Debian's nginx runs on it through the systemctl stand-in (NGINX_HOME).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class NginxActionTest extends SaasTestBase {

	private static final String IP = "127.0.0.1";
	private static final String NG = "/servo/center/nginx/";

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * These fields are set in startClient and read by every helper and by teardown, so the
	 * instance lifecycle has to stay per class.
	 */
	private File home;
	private int sitePort;
	private ClientProcess client;

	@BeforeAll
	void startClient() throws Exception {
		// nginx's workers (www-data) read the sites below it
		File base = Files.createTempDirectory("servo-nginx", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxr-xr-x"))).toFile();
		home = new File(base, "nginx");
		// The nginx home is looked up as a sibling of the stubs bin folder, whose location the
		// servo.stubs.bin property can change.
		FileUtils.copyDirectory(new File(System.getProperty("servo.stubs.bin", "../stubs/bin"), "../nginx"), home);
		// Each site's index.html holds only the site's own name, so a GET on / shows which root
		// nginx is serving.
		for (String site : new String[] {"one", "two"}) {
			new File(base, site).mkdirs();
			Files.writeString(new File(base, site + "/index.html").toPath(), site);
		}
		// One free port serves as the listen port across all updates, so each restart binds the
		// same port again.
		sitePort = freePort();
		// NGINX_HOME goes into the client's environment, and the confPath argument makes the
		// client write its server blocks into the copied home.
		client = new ClientProcess(Files.createTempDirectory("servo-client").toFile(), "127.0.0.1:" + port, Map.of("NGINX_HOME", home.getPath()),
				"--golden.saas.servo.nginx.confPath=" + home + "/conf.d/servo.conf");
		client.registered(jdbc, IP);
	}

	@AfterAll
	void stopAll() throws Exception {
		client.close();
		// A pid file left here means the test ended before stop.htm, so nginx is stopped directly
		// with the same prefix and config.
		if (new File(home, "nginx.pid").exists()) {
			new ProcessBuilder("nginx", "-p", home + "/", "-c", home + "/nginx.conf", "-s", "stop").start().waitFor();
		}
	}

	/** update.htm with a block serving the static site, plus a location proxied to the client itself. */
	private Map<String, Object> update(String site) throws Exception {
		// Builds a block that listens on sitePort, serves / from the named site folder beside the
		// nginx home, and proxies /servo/ to the client's own port; for example, update("two")
		// roots / at base/two.
		String server = String.format("{\"serverName\":\"b6.test\",\"listen\":%d,\"location\":{\"/\":{\"root\":\"%s\",\"index\":\"index.html\"},"
				+ "\"/servo/\":{\"proxyPass\":\"http://127.0.0.1:%d\"}}}", sitePort, new File(home.getParentFile(), site), client.port);
		String time = String.valueOf(System.currentTimeMillis());
		// The JSON block goes in the body and ip goes in the query; tokenId and sign follow the
		// same time-plus-TRAN_MAC rule as the other signed calls.
		HttpRequest req = HttpRequest.newBuilder(uri(NG + "update.htm?ip=" + IP)).header("Content-Type", "application/json")
				.header("tokenId", time).header("sign", StringUtil.getMd5(time + SvVar.TRAN_MAC).toLowerCase())
				.POST(HttpRequest.BodyPublishers.ofString(server)).build();
		return json(http.send(req, HttpResponse.BodyHandlers.ofString()).body());
	}

	private String site(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + sitePort + path)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	private String conf() throws Exception {
		return Files.readString(new File(home, "conf.d/servo.conf").toPath());
	}

	@Test
	void startUpdateRestartRemoveStop() throws Exception {
		assertEquals(0, codeOf(update("one")));
		// The written block must be tab-indented, with listen before server_name; the conf text is
		// the failure message.
		assertTrue(conf().contains("\tlisten " + sitePort + ";\n\tserver_name b6.test;\n"), conf());
		// The / location has no proxyPass, so no proxy_pass line with a missing value may be
		// written for it.
		assertFalse(conf().contains("proxy_pass null"));
		assertEquals(0, codeOf(saas(NG + "start.htm", "ip", IP)));
		assertEquals("one", site("/"));
		// Reaching a client endpoint through the /servo/ location proves that the proxy target
		// works.
		assertEquals(0, codeOf(json(site("/servo/client/server/netTest.htm"))));

		assertEquals(0, codeOf(update("two")));
		// Splitting on the server_name line counts how often it occurs; exactly one shows that the
		// second update replaced the b6.test block instead of adding a second one.
		assertEquals(1, conf().split("server_name b6.test;").length - 1);
		assertEquals(0, codeOf(saas(NG + "restart.htm", "ip", IP)));
		// nginx serves the new root only after the restart.
		assertEquals("two", site("/"));

		assertEquals(0, codeOf(saas(NG + "remove.htm", "ip", IP, "host", "b6.test")));
		// Removing the only host leaves no server block in the file.
		assertFalse(conf().contains("server {"));
		assertEquals(0, codeOf(saas(NG + "restart.htm", "ip", IP)));
		// After the restart no server block is left, so nothing listens on sitePort and the
		// connection is refused.
		assertThrows(ConnectException.class, () -> site("/"));
		assertEquals(0, codeOf(saas(NG + "stop.htm", "ip", IP)));
		// stop.htm must leave no pid file behind, which also makes teardown skip its own stop.
		assertFalse(new File(home, "nginx.pid").exists());
	}
}
