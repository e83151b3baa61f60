package com.lorrilio.saas.servo.center.admin.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SerializableUtil;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.init.bean.InitDataForm;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.tools.db.tools.DbUtil;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class InitSystemActionTest extends CenterTestBase {

	@Autowired
	private LoginService loginService;
	@Autowired
	private SvConfigService svConfigService;
	@Autowired
	private GuthonProjectService projectService;

	/** A2 on the built-in DB: the admin (type 100), the unit, the DEFAULT project; a second setup is refused. */
	@Test
	void setsUpTheBuiltInDatabaseOnce() throws Exception {
		loginAdmin();
		assertEquals(100, loginService.getUsers().stream().filter(u -> ADMIN.equals(u.getLoginId())).findFirst().get().getUserType());
		assertEquals("Test", svConfigService.getConfig("regist.unit.name"));
		assertEquals("Test", projectService.getProject("DEFAULT").getProjectName());
		assertEquals("Test", RegistUtil.getRegistData().getUseUnit());
		Map<String, Object> r = json(post("/servo/admin/init/initSystem.htm", "json", "{\"dbType\":0}"));
		assertEquals("系统已初始化", r.get("message"));
		assertEquals(0, ((Number) dataOf(json(get("/servo/admin/init/ask.htm"))).get("isInitRestart")).intValue());
	}

	/**
	 * A2 with MySQL (the local MariaDB): the action would restart the center through OsServerTools, which exits
	 * the JVM, so the service it calls is run: it writes libs/application-db.properties and libs/init-user.json.
	 */
	@Test
	void writesTheDbConfigForMysql() throws Exception {
		loginAdmin();
		String user = System.getenv().getOrDefault("SERVO_MYSQL_USER", "servo"), pass = System.getenv().getOrDefault("SERVO_MYSQL_PASS", "servo");
		try (Connection c = DbUtil.getConnection("org.mariadb.jdbc.Driver", "jdbc:mariadb://127.0.0.1:3306/", user, pass)) {
			c.createStatement().execute("CREATE DATABASE IF NOT EXISTS servo_center_t5");
		}
		File dbf = new File(RUN_DIR, "libs/application-db.properties"), userf = new File(RUN_DIR, "libs/init-user.json");
		byte[] kept = Files.readAllBytes(dbf.toPath());
		InitDataForm form = StringUtil.fromJson("{\"dbType\":1,\"sysType\":0,\"unitName\":\"My\",\"userName\":\"root2\",\"pass\":\""
				+ ADMIN_PASS + "\",\"db\":{\"ip\":\"127.0.0.1\",\"port\":\"3306\",\"name\":\"servo_center_t5\",\"userName\":\""
				+ user + "\",\"pass\":\"" + pass + "\"}}", InitDataForm.class);
		form.setUserId("U9999");
		try {
			loginService.initSystemLogin(form);
			Properties p = new Properties();
			try (Reader in = new FileReader(dbf)) {
				p.load(in);
			}
			assertEquals("jdbc:mariadb://127.0.0.1:3306/servo_center_t5", p.get("spring.datasource.url"));
			assertEquals(user, p.get("spring.datasource.username"));
			assertEquals("org.mariadb.jdbc.Driver", p.get("spring.datasource.driver-class-name"));
			assertNotNull(p.get("hibernate.dialect"));
			assertEquals("root2", ((InitDataForm) SerializableUtil.GetObject(Files.readAllBytes(userf.toPath()))).getUserName());
			assertFalse(loginService.getUsers().stream().anyMatch(u -> "root2".equals(u.getLoginId())));

			form.getDb().setPass(pass + "-wrong");
			assertEquals("数据库连接失败，请检查参数。", assertThrows(BaseException.class, () -> loginService.initSystemLogin(form)).getMessage());
		} finally {
			Files.write(dbf.toPath(), kept);
			userf.delete();
		}
	}
}
