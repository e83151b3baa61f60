package com.lorrilio.saas.servo.center;

import com.lorrilio.faas.open.base.common.cache.comps.SessionCacheTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.user.service.UserAdminService;
import com.lorrilio.saas.servo.center.application.ServoCenterMain;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.domain.model.login.form.SvUsersVo;
import stubs.platform.PlatformStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The center started in this JVM on a free port, on a temporary run directory (user.dir) with its own SQLite
 * database; every test class extending this shares one started center.
 */
@SpringBootTest(classes = ServoCenterMain.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class CenterTestBase {

	public static final String ADMIN = "admin";
	public static final String ADMIN_PASS = StringUtil.getMd5("admin123").toUpperCase();
	protected static final File RUN_DIR;
	protected static final int CENTER_PORT = freePort();
	private static final String SQLITE_OPTIONS = "date_class=TEXT&journal_mode=WAL&busy_timeout=30000&transaction_mode=IMMEDIATE";
	/** The platform behind golden.guthon.url: a stand-in on this machine. */
	protected static final PlatformStub PLATFORM;

	static {
		try {
			RUN_DIR = Files.createTempDirectory("servo-center").toFile();
			PLATFORM = new PlatformStub();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		new File(RUN_DIR, "libs").mkdirs();
		System.setProperty("user.dir", RUN_DIR.getAbsolutePath());
	}

	@DynamicPropertySource
	static void centerProperties(DynamicPropertyRegistry registry) {
		registry.add("spring.datasource.url", () -> "jdbc:sqlite:" + RUN_DIR + "/libs/servo-server.db?" + SQLITE_OPTIONS);
		// a fixed free port: the center hands server.port to the clients it initialises
		registry.add("server.port", () -> CENTER_PORT);
		registry.add("golden.guthon.url", PLATFORM::url);
	}

	@LocalServerPort
	protected int port;

	@Autowired
	protected SessionCacheTools sessionCacheTools;

	protected final CookieManager cookies = new CookieManager();
	protected final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

	/** GET with the query built from pairs (name, value, ...); answers the body. */
	protected String get(String path, String... params) throws Exception {
		String q = params.length == 0 ? "" : "?" + form(params);
		return http.send(HttpRequest.newBuilder(uri(path + q)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** POST of a form built from pairs (name, value, ...); answers the body. */
	protected String post(String path, String... params) throws Exception {
		HttpRequest req = HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form(params))).build();
		return http.send(req, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** The reply parsed as {code, message, data}. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> json(String body) {
		return StringUtil.fromJson(body, LinkedHashMap.class);
	}

	/** Fetches a captcha image and answers the code the center keeps for it. */
	protected String captcha() throws Exception {
		http.send(HttpRequest.newBuilder(uri("/authimg.img")).build(), HttpResponse.BodyHandlers.discarding());
		String token = cookies.getCookieStore().get(uri("/")).stream().filter(c -> c.getName().equals("USER_LOGIN_RANDOM"))
				.map(HttpCookie::getValue).findFirst().orElseThrow();
		return sessionCacheTools.get(token);
	}

	/** First-run setup on the built-in database (once), then logs the admin in. */
	protected void loginAdmin() throws Exception {
		if (!new File(RUN_DIR, "libs/application-db.properties").exists()) {
			String init = "{\"dbType\":0,\"sysType\":0,\"unitName\":\"Test\",\"userName\":\"" + ADMIN + "\",\"pass\":\"" + ADMIN_PASS + "\"}";
			Map<String, Object> r = json(post("/servo/admin/init/initSystem.htm", "json", init));
			if (((Number) r.get("code")).intValue() != 0) {
				throw new IllegalStateException("first-run setup failed: " + r);
			}
		}
		Map<String, Object> r = json(post("/servo/admin/login/doLogin.htm", "userId", ADMIN, "pwd", ADMIN_PASS, "randCode", captcha()));
		if (((Number) r.get("code")).intValue() != 0) {
			throw new IllegalStateException("login failed: " + r);
		}
	}

	/** Logs the given user in (a fresh captcha each time); answers the reply. */
	protected Map<String, Object> login(String loginId, String pass) throws Exception {
		return json(post("/servo/admin/login/doLogin.htm", "userId", loginId, "pwd", pass, "randCode", captcha()));
	}

	@Autowired
	private UserAdminService userAdminService;
	@Autowired
	private BillNoComps billNoComps;

	/** A new enabled user of the given type with the password pass (32-char digest); answers its userId. */
	protected String addUser(String loginId, String pass, int userType) {
		SvUsersVo form = new SvUsersVo();
		form.setIsNew(1);
		form.setUserId(billNoComps.getAdminUserId());
		form.setLoginId(loginId);
		form.setUserName(loginId);
		userAdminService.saveUserInfo(form);
		userAdminService.changeUserPass(form.getUserId(), pass, 100);
		userAdminService.changeUserAuth(form.getUserId(), userType, 100);
		return form.getUserId();
	}

	protected static int codeOf(Map<String, Object> r) {
		return ((Number) r.get("code")).intValue();
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> dataOf(Map<String, Object> r) {
		return (Map<String, Object>) r.get("data");
	}

	/** multipart POST of one file (field "file") plus fields (name, value, ...); answers the body. */
	protected String upload(String path, String fileName, byte[] data, String... params) throws Exception {
		String b = "----boundary" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpRequest req = HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=" + b)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		return http.send(req, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** A port no one listens on now. */
	protected static int freePort() {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected URI uri(String path) {
		return URI.create("http://127.0.0.1:" + port + path);
	}

	private static String form(String... params) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < params.length; i += 2) {
			m.put(params[i], params[i + 1]);
		}
		return m.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
	}
}
