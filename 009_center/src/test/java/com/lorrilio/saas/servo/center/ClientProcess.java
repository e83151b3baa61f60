package com.lorrilio.saas.servo.center;

import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A servo client run as a real process from its boot jar (system property servo.client.jar) on a free port, in
 * its own run directory, with the stand-ins of stubs/bin (servo.stubs.bin) first on its PATH.
 */
public class ClientProcess implements AutoCloseable {

	public final int port;
	public final File runDir;
	private final Process process;

	/** A client in a new temporary run directory, pointed at the center on this machine. */
	public ClientProcess(int centerPort) throws Exception {
		this(Files.createTempDirectory("servo-client").toFile(), "127.0.0.1:" + centerPort);
	}

	/** A client in runDir; centerAddress null leaves the address to runDir/libs/application-center.properties. */
	public ClientProcess(File runDir, String centerAddress) throws Exception {
		this(runDir, centerAddress, Map.of());
	}

	/** As above, with extra environment variables and command line arguments (e.g. --name=value). */
	public ClientProcess(File runDir, String centerAddress, Map<String, String> env, String... args) throws Exception {
		File jar = new File(System.getProperty("servo.client.jar", "../010_client/boot/target/servo-client.jar"));
		if (!jar.isFile()) {
			throw new IllegalStateException("no client jar (package 010_client/boot first): " + jar);
		}
		this.runDir = runDir;
		port = CenterTestBase.freePort();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.getAbsolutePath(),
				"--server.port=" + port);
		// the scripts run as this user unless args name a run user of their own
		if (List.of(args).stream().noneMatch(a -> a.startsWith("--golden.startup.user="))) {
			pb.command().add("--golden.startup.user=" + System.getProperty("user.name"));
		}
		if (null != centerAddress) {
			pb.command().add("--golden.saas.servo.center.address=" + centerAddress);
		}
		pb.command().addAll(List.of(args));
		pb.environment().putAll(env);
		String stubs = new File(System.getProperty("servo.stubs.bin", "../stubs/bin")).getAbsolutePath();
		pb.environment().put("PATH", stubs + File.pathSeparator + System.getenv("PATH"));
		pb.environment().put("FIREWALL_CMD_STATE", new File(runDir, "firewall-ports").getAbsolutePath());
		process = pb.directory(runDir).redirectErrorStream(true).redirectOutput(new File(runDir, "client.log")).start();
		HttpClient http = HttpClient.newHttpClient();
		HttpRequest ping = HttpRequest.newBuilder(URI.create(url("/servo/client/server/netTest.htm"))).build();
		for (long end = System.currentTimeMillis() + 90000; ; Thread.sleep(300)) {
			if (!process.isAlive() || System.currentTimeMillis() > end) {
				close();
				throw new IllegalStateException("client did not start, see " + new File(runDir, "client.log"));
			}
			try {
				if (http.send(ping, HttpResponse.BodyHandlers.ofString()).statusCode() == 200) {
					return;
				}
			} catch (java.io.IOException e) {
				// not listening yet
			}
		}
	}

	/**
	 * The center's row for this client at ip (ip, port, key), once it has registered; read with plain JDBC, as a
	 * service's transaction beside the client's register can meet SQLITE_BUSY.
	 */
	public SvClient registered(JdbcTemplate jdbc, String ip) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			List<String> key = jdbc.queryForList("select TRAN_MAC from SV_CLIENT where IP = ? and PORT = ?", String.class, ip, port);
			if (!key.isEmpty() && null != key.get(0) && !key.get(0).isEmpty()) {
				SvClient c = new SvClient();
				c.setIp(ip);
				c.setPort(port);
				c.setTranMac(key.get(0));
				return c;
			}
		}
		throw new IllegalStateException("client on port " + port + " did not register as " + ip);
	}

	/** This machine's first non-loopback IPv4 address: a client pointed at the center there registers under it. */
	public static String outerIp() throws SocketException {
		return NetworkInterface.networkInterfaces().filter(n -> !n.isVirtual()).flatMap(NetworkInterface::inetAddresses)
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).map(InetAddress::getHostAddress)
				.findFirst().orElseThrow(() -> new IllegalStateException("no non-loopback IPv4 address"));
	}

	public long pid() {
		return process.pid();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
		}
	}
}
