/*
 * Starts one real client process for the whole class, pointed at this JVM's center port, and
 * checks it from both sides. The checks cover the rows the center stores about it, the admin
 * endpoints that call it, direct requests through the client's own gate, the scheduled poll and
 * daily task, and the signed SaaS endpoints. Each test first calls registered(), which waits for
 * the current client's row and key. This is needed because one test re-initialises the client and
 * restarts it, which replaces both the process and the key. Requests sent to the loopback address
 * pass the client's gate, while those sent to outerIp() must carry token(key), and the tests rely
 * on that difference.
 */
package com.lorrilio.saas.servo.center.apis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.MemoryBean;
import com.lorrilio.saas.servo.api.bean.server.ProcBean;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.apis.client.service.ClientInfoService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfo;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoHistory;
import com.lorrilio.saas.servo.center.scheduler.comps.ClientInfoDailyTask;
import com.lorrilio.saas.servo.center.scheduler.comps.ServoClientInfoTask;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A real client process registered with the center of this JVM: registration, the center's calls to the
 * client, the scheduled poll and daily averages, the SaaS server calls, and the client's own gate.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ServoClientTest extends CenterTestBase {

	/**
	 * Loopback address under which the client registers and under which the center looks it up.
	 */
	private static final String IP = "127.0.0.1";

	@Autowired
	private ClientServoService clientService;
	@Autowired
	private ClientInfoService infoService;
	@Autowired
	private ServoClientInfoTask infoTask;
	@Autowired
	private ClientInfoDailyTask dailyTask;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Replaced by the restart in registersReinitsAndReadsBackTheCenter, so each test reads its
	 * current port and key through registered().
	 */
	private ClientProcess client;

	@BeforeAll
	void startClient() throws Exception {
		client = new ClientProcess(port);
	}

	@AfterAll
	void stopClient() throws Exception {
		client.close();
	}

	/** The SvClient row of the running client, once it has registered. */
	private SvClient registered() throws Exception {
		// Polls every 200 ms for 30 s. A row counts only once it has the running process's port
		// and a non-empty key, and a timeout fails the test.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			SvClient c = clientService.getClient(IP);
			if (null != c && c.getPort() == client.port && StringUtil.isNotNull(c.getTranMac())) {
				return c;
			}
		}
		throw new AssertionError("client did not register");
	}

	/**
	 * The numeric code field of a JSON body.
	 */
	private static int code(String body) {
		return ((Number) json(body).get("code")).intValue();
	}

	/** GET on the running client through host, with the header pairs given. */
	private String onClient(String host, String path, String... headers) throws Exception {
		// client.url gives the loopback URL, and swapping in host sends the same request through
		// another address. An odd last header name is dropped.
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(client.url(path).replace(IP, host)));
		for (int i = 0; i + 1 < headers.length; i += 2) {
			b.header(headers[i], headers[i + 1]);
		}
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** This machine's first non-loopback IPv4 address: requests through it get no loopback pass on the client. */
	private static String outerIp() throws Exception {
		// Virtual interfaces are skipped. With no such address, every test that needs one fails.
		return NetworkInterface.networkInterfaces().filter(n -> !n.isVirtual()).flatMap(NetworkInterface::inetAddresses)
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).map(InetAddress::getHostAddress)
				.findFirst().orElseThrow(() -> new AssertionError("no non-loopback IPv4 address"));
	}

	/**
	 * The token-id the client accepts is the lowercase MD5 hex of the key; the raw key is refused.
	 */
	private static String token(String tranMac) {
		return StringUtil.getMd5(tranMac).toLowerCase();
	}

	// Registration at start and through reinit, which replaces the key; the saved center is read back
	@Test
	void registersReinitsAndReadsBackTheCenter() throws Exception {
		SvClient first = registered();
		assertEquals(client.runDir.getAbsolutePath(), first.getClientDir());
		Properties os = new Properties();
		// The reported OS name is the ID field of /etc/os-release without quotes, so this check
		// needs that file.
		try (Reader in = new FileReader("/etc/os-release")) {
			os.load(in);
		}
		assertEquals(os.getProperty("ID").replace("\"", ""), first.getOsName());

		loginAdmin();
		// reinit makes the client register again with a new key.
		Map<String, Object> r = json(post("/servo/admin/servers/info/reinit.htm", "ip", IP));
		assertEquals(0, ((Number) r.get("code")).intValue(), r.toString());
		SvClient second = registered();
		assertNotEquals(first.getTranMac(), second.getTranMac());
		String outer = outerIp();
		// Through the outer address, the old key's token gets an empty body and the new one's
		// passes, so the client switched keys too.
		assertEquals("", onClient(outer, "/servo/client/server/memory.htm", "token-id", token(first.getTranMac())));
		assertEquals(0, code(onClient(outer, "/servo/client/server/memory.htm", "token-id", token(second.getTranMac()))));

		Properties saved = new Properties();
		// The client saved the center address as ip:port in its run directory.
		try (Reader in = new FileReader(new File(client.runDir, "libs/application-center.properties"))) {
			saved.load(in);
		}
		assertEquals(IP + ":" + port, saved.getProperty("golden.saas.servo.center.address"));
		// a restart without the address on the command line registers with the saved center
		client.close();
		// Restarts in the same run directory with no address given, and the new registration again
		// brings a new key.
		client = new ClientProcess(client.runDir, null);
		assertNotEquals(second.getTranMac(), registered().getTranMac());
	}

	// The server list, rename, and the resources tree (empty: nothing installed on it)
	@Test
	void listsRenamesAndShowsResources() throws Exception {
		registered();
		loginAdmin();
		// The rename by IP shows in the list together with the client's port, while the key stays
		// out of the list.
		assertEquals(0, code(post("/servo/admin/servers/info/updateClientName.htm", "ip", IP, "name", "web-1")));
		Map<String, Object> list = json(post("/servo/admin/servers/info/list.htm"));
		// Unchecked casts of the parsed JSON.
		List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) list.get("data")).get("list");
		Map<String, Object> row = rows.stream().filter(m -> IP.equals(m.get("ip"))).findFirst().orElseThrow();
		assertEquals("web-1", row.get("name"));
		assertEquals(client.port, ((Number) row.get("port")).intValue());
		assertNull(row.get("tranMac"));
		Map<String, Object> res = json(post("/servo/admin/servers/info/getServerResource.htm", "ip", IP));
		// The list is empty because nothing is installed on this client.
		assertEquals(List.of(), ((Map<String, Object>) res.get("data")).get("list"), res.toString());
	}

	// The center's calls, sent to the client's outer address so the client checks the center's token
	@Test
	void serverInfoThroughTheCenter() throws Exception {
		SvClient row = registered();
		// Only ip, port and key are set on a fresh SvClient. The key is the current row's, so its
		// token is accepted.
		SvClient c = new SvClient();
		c.setIp(outerIp());
		c.setPort(client.port);
		c.setTranMac(row.getTranMac());
		ServerApi api = ServerApi.init(c);

		assertEquals(InetAddress.getLocalHost().getHostName(), api.getServer().getHostName());
		CpuBean cpu = api.getCpu();
		assertTrue(cpu.getLogicalProcessors() > 0);
		List<CpuBean> cpus = api.getCpuList();
		assertFalse(cpus.isEmpty());
		// Each CPU's used rate lies between 0 and 1, and each CPU shares the aggregate's model.
		assertTrue(cpus.stream().allMatch(x -> x.getUsedRate() >= 0 && x.getUsedRate() <= 1 && cpu.getModel().equals(x.getModel())));
		MemoryBean mem = api.getMemory();
		// Used plus free equals total exactly.
		assertEquals(mem.getTotal(), mem.getUsed() + mem.getFree());
		// The net info's IP is the address the call was sent to.
		assertEquals(c.getIp(), api.getNet().getIp());
		assertFalse(api.getNetList().isEmpty());
		assertTrue(api.getDisk().getTotal() > 0 && !api.getDiskList().isEmpty());
		assertTrue(api.getTcp().getCurrEstab() > 0);
		// This test JVM's pid is in the list, since the client and the test share the machine.
		assertTrue(api.getProcessList().stream().anyMatch(p -> p.getPid() == ProcessHandle.current().pid()));
		// The client's own Java process is found by its pid. It has an executable ending in java,
		// some open files and a start time.
		ProcBean self = api.getJavaProcList().stream().filter(p -> p.getPid() == client.pid()).findFirst().orElseThrow();
		assertTrue(self.getExeName().endsWith("java") && self.getFileOpen() > 0 && null != self.getStartTime());
	}

	// The poll keeps the latest info and a history row per poll, which the monitor charts
	@Test
	void pollKeepsHistoryAndMonitorChartsIt() throws Exception {
		SvClient row = registered();
		// Starts a second early so the history window takes in the polls written just after.
		Date start = new Date(System.currentTimeMillis() - 1000);
		infoTask.updateClients(row);
		// Two polls, so at least two history rows fall within the window.
		infoTask.updateClients(row);
		SvClientInfo info = infoService.getClientInfo(IP);
		assertTrue(info.getMemoryTotal() > 0 && info.getDiskTotal() > 0 && info.getProgressCount() > 0 && info.getTcpCount() > 0);
		int polled = infoService.getClientInfoHistory(IP, start, new Date()).size();
		assertTrue(polled >= 2);

		loginAdmin();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Times are formatted to the second, so the end is set a second ahead to keep the last
		// poll inside. With param all, the data holds five series, and the memory series has at
		// least one value per polled row.
		Map<String, Object> r = json(post("/servo/admin/servers/monitor/search.htm", "ip", IP, "param", "all",
				"startTime", f.format(start), "endTime", f.format(new Date(System.currentTimeMillis() + 1000))));
		Map<String, Object> data = (Map<String, Object>) r.get("data");
		assertEquals(5, data.size(), r.toString());
		assertTrue(((List<?>) ((Map<String, Object>) data.get("memory")).get("value")).size() >= polled);
	}

	// Yesterday's history averaged into one daily row; history older than 7 days removed
	@Test
	void dailyTaskAveragesYesterday() throws Exception {
		SvClient row = registered();
		infoTask.updateClients(row);
		SvClientInfo info = infoService.getClientInfo(IP);
		// One day in milliseconds. midnight is today's date formatted and parsed back, which gives
		// the start of today in local time.
		long day = 24L * 3600 * 1000;
		long midnight = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime();
		double[] rates = {0.2, 0.4, 0.6};
		// Trace: i from 0 to 2 writes rows at 08:00, 09:00 and 10:00 yesterday with rates 0.2, 0.4
		// and 0.6, whose mean is 0.4. i = 3, one past the array, writes a row eight days before
		// today's midnight with rate 0.9, old enough to be removed.
		for (int i = 0; i <= rates.length; i++) {
			SvClientInfoHistory h = new SvClientInfoHistory();
			// Copies the latest info for the other fields, then sets a new guid so each row is
			// distinct.
			BeanUtils.copyProperties(info, h);
			h.setGuid(StringUtil.numberGUID());
			h.setUpdateTime(new Date(i < rates.length ? midnight - day + (i + 8) * 3600000L : midnight - 8 * day));
			h.setCpuUsedRate(i < rates.length ? rates[i] : 0.9);
			clientService.saveEntity(h);
		}
		// Runs the daily task at once through reflection instead of waiting for its schedule.
		ReflectionTestUtils.invokeMethod(dailyTask, "run");
		// Yesterday's average, compared within 1e-9 to allow for double rounding.
		assertEquals(0.4, jdbc.queryForObject("select CPU_USED_RATE from SV_CLIENT_INFO_DAILY where IP = ?", Double.class, IP), 1e-9);
		// The 0.9 rate appears only in the eight-day-old row, so a zero count shows that row was
		// removed.
		assertEquals(0, jdbc.queryForObject("select count(*) from SV_CLIENT_INFO_HISTORY where CPU_USED_RATE = 0.9", Integer.class));
	}

	// Server info and the net check between clients, whose results the client posts back with its token
	@Test
	void saasServerInfoAndNetCheck() throws Exception {
		SvClient row = registered();
		// The SaaS switch and the key are static and shared by all tests, so they are saved here
		// and restored in finally.
		boolean saas = SvVar.IS_ENABLE_SAAS;
		String key = SvVar.TRAN_MAC;
		SvVar.IS_ENABLE_SAAS = true;
		SvVar.TRAN_MAC = "saas-test-key";
		try {
			String time = String.valueOf(System.currentTimeMillis());
			// Sends the headers tokenId = time and sign = the lowercase MD5 of the time followed
			// by the key.
			String[] sign = {"tokenId", time, "sign", StringUtil.getMd5(time + SvVar.TRAN_MAC).toLowerCase()};
			Map<String, Object> info = json(signedGet("/servo/center/saas/server/getServerInfo.htm?ip=" + IP, sign));
			Map<String, Object> server = (Map<String, Object>) info.get("data");
			assertEquals(IP, server.get("ip"), info.toString());
			assertEquals(row.getOsName(), server.get("osName"));
			assertEquals(row.getVersion(), server.get("osVersion"));
			// A wrong sign with the same time is refused with a non-zero code.
			assertNotEquals(0, code(signedGet("/servo/center/saas/server/getServerInfo.htm?ip=" + IP, "tokenId", time, "sign", "x")));

			jdbc.update("delete from SV_CLIENT_NET_CHECK");
			// netCheck returns before the checks finish. The result is polled for up to 20 s and
			// is expected exactly once, as one successful row targeting the client's port.
			assertEquals(0, code(signedGet("/servo/center/saas/server/netCheck.htm", sign)));
			Integer ok = 0;
			for (long end = System.currentTimeMillis() + 20000; ok == 0 && System.currentTimeMillis() < end; Thread.sleep(200)) {
				ok = jdbc.queryForObject("select count(*) from SV_CLIENT_NET_CHECK where TARGET_PORT = ? and RESULT = 1",
						Integer.class, client.port);
			}
			assertEquals(1, ok);
		} finally {
			SvVar.IS_ENABLE_SAAS = saas;
			SvVar.TRAN_MAC = key;
		}
	}

	/**
	 * GET to the center with the header pairs given; an odd last name is dropped.
	 */
	private String signedGet(String path, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(uri(path));
		for (int i = 0; i + 1 < headers.length; i += 2) {
			b.header(headers[i], headers[i + 1]);
		}
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	// the client's gate: init and netTest open; loopback passes unless forwarded by nginx; others need the token
	@Test
	void clientInterceptorChecksTokenAndRefusesNginx() throws Exception {
		SvClient row = registered();
		assertEquals(0, code(onClient(IP, "/servo/client/server/memory.htm")));
		// Either forwarding header alone is enough for a refusal, which shows as an empty body
		// rather than a JSON code.
		assertEquals("", onClient(IP, "/servo/client/server/memory.htm", "X-Forwarded-For", "10.1.2.3"));
		assertEquals("", onClient(IP, "/servo/client/server/memory.htm", "X-Forwarded-Host", "example.org"));
		String outer = outerIp();
		assertEquals(0, code(onClient(outer, "/servo/client/server/netTest.htm")));
		assertEquals("", onClient(outer, "/servo/client/server/memory.htm"));
		// The raw key is not the token; only its MD5 form passes.
		assertEquals("", onClient(outer, "/servo/client/server/memory.htm", "token-id", row.getTranMac()));
		assertEquals(0, code(onClient(outer, "/servo/client/server/memory.htm", "token-id", token(row.getTranMac()))));
	}
}
