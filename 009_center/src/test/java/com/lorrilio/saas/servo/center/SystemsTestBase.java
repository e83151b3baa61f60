package com.lorrilio.saas.servo.center;

import com.lorrilio.faas.open.base.common.cache.comps.LoginSessionTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.stackdata.HttpStackManager;
import com.lorrilio.saas.servo.center.admin.guthon.evns.service.ProjectEnvService;
import com.lorrilio.saas.servo.center.admin.guthon.groups.service.GuthonGroupService;
import com.lorrilio.saas.servo.center.admin.guthon.packs.comps.UpgradePackFileComps;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectEnvVo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * For the jobs behind RegistUtil.checkNormal(): the admin logged in, also on the test thread (as a request
 * would have it), so the comps the actions call after the check can be called; a client process on this
 * machine when a test needs one; task polling.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class SystemsTestBase extends CenterTestBase {

	public static final String IP = "127.0.0.1", NOT_REGISTERED = "当前系统还未注册（或者注册已过期）不可继续操作";

	@Autowired
	protected ClientServoService clientService;
	@Autowired
	protected LoginSessionTools loginSessionTools;
	@Autowired
	protected JdbcTemplate jdbc;
	@Autowired
	protected UpgradePackFileComps packComps;
	@Autowired
	protected GuthonGroupService groupService;
	@Autowired
	private ProjectEnvService envService;
	@Autowired
	private BillNoComps billNo;

	@BeforeEach
	protected void adminOnTestThread() throws Exception {
		loginAdmin();
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(cookies.getCookieStore().get(uri("/")).stream().map(c -> new Cookie(c.getName(), c.getValue()))
				.toArray(Cookie[]::new));
		ReflectionTestUtils.invokeMethod(HttpStackManager.class, "begin", request);
	}

	/** Installs on this machine go with the test class: other tests take 127.0.0.1 for a server without systems. */
	@AfterAll
	void dropInstalls() {
		jdbc.update("delete from GU_SYSTEM_INSTALL where IP=?", IP);
	}

	@AfterEach
	void endTestThread() {
		ReflectionTestUtils.invokeMethod(HttpStackManager.class, "end");
	}

	protected User admin() {
		return loginSessionTools.getUser();
	}

	/** What packfile/upload.htm does after the check: the upload saved to a temp file, then parsed into project. */
	protected GuUpgradePackFile parsePack(String project, byte[] pack) throws Exception {
		File f = File.createTempFile("g1-pack", ".zip");
		Files.write(f.toPath(), pack);
		try {
			return packComps.parsePackFile(admin(), project, f);
		} finally {
			f.delete();
		}
	}

	/** A project with an environment "dev"; answers the environment id. */
	protected String addProject(String project) {
		jdbc.update("insert into GU_PROJECT(PROJECT_ID,PROJECT_NAME) values(?,?)", project, project);
		GuProjectEnvVo env = new GuProjectEnvVo();
		env.setIsNew(1);
		env.setEnvId(billNo.getEvnId());
		env.setProjectId(project);
		env.setEnvName("dev");
		return envService.saveEnvInfo(admin().getUserId(), env).getEnvId();
	}

	/** Basic system systemId of a new project from its install pack, to install on this machine at path; answers its sysGroupId. */
	protected String addSystem(String project, String systemId, int port, String path) throws Exception {
		String envId = addProject(project);
		GuUpgradePackFile pack = parsePack(project, GusenPack.install(systemId, "T1", port, "202405011200"));
		groupService.addServiceToGroup(admin().getUserId(), envId, pack.getPkid().toString(), IP, path);
		return jdbc.queryForObject("select SYS_GROUP_ID from GU_SYSTEM_INSTALL where IP=? and PORT=?", String.class, IP, port);
	}

	/** A client started on this machine, registered with the center, with the JDK installs need at <run dir>/jdk17. */
	protected ClientProcess startClient() throws Exception {
		ClientProcess client = new ClientProcess(port);
		Files.createSymbolicLink(new File(client.runDir, "jdk17").toPath(), Path.of(System.getProperty("java.home")));
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			SvClient c = clientService.getClient(IP);
			if (null != c && c.getPort() == client.port && StringUtil.isNotNull(c.getTranMac())) {
				return client;
			}
		}
		client.close();
		throw new AssertionError("client did not register");
	}

	/** Polls the task until it ends; answers its steps' messages, the last being the end or "ERROR: <reason>". */
	@SuppressWarnings("unchecked")
	protected List<String> awaitTask(String taskId) throws Exception {
		for (long end = System.currentTimeMillis() + 240000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			List<Map<String, Object>> steps = (List<Map<String, Object>>) dataOf(json(get("/servo/admin/guthon/project/process/getTask.htm",
					"taskId", taskId))).get("list");
			Map<String, Object> last = steps.isEmpty() ? Map.of() : steps.get(steps.size() - 1);
			if ("已完成".equals(last.get("time")) || null != last.get("errMsg")) {
				List<String> msgs = new java.util.ArrayList<>();
				steps.forEach(s -> msgs.add((String) s.get("msg")));
				if (null != last.get("errMsg")) {
					msgs.add("ERROR: " + last.get("errMsg"));
				}
				return msgs;
			}
		}
		throw new AssertionError("task did not end: " + taskId);
	}
}
