/*
 * Checks the state left by first-run setup: the admin user of type 100, the unit name in config,
 * the DEFAULT project named after the unit, and registration data for the same unit. A second
 * initSystem.htm is refused, and ask.htm reports isInitRestart 0. The other test sends a database
 * form with a wrong password to initSystemLogin. It expects a refusal,
 * libs/application-db.properties unchanged byte for byte, and no libs/init-user.json written.
 */
package com.lorrilio.saas.servo.center.admin.init;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.init.bean.InitDataForm;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class InitSystemActionTest extends CenterTestBase {

	@Autowired
	private LoginService loginService;
	@Autowired
	private SvConfigService svConfigService;
	@Autowired
	private GuthonProjectService projectService;

	/** First-run setup on the built-in DB: the admin (type 100), the unit, the DEFAULT project; a second setup is refused. */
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

	/** First-run setup with MySQL refuses a database it cannot reach and writes nothing (the setup that works: servo-center's ServoCenterIT). */
	@Test
	void refusesADatabaseItCannotReach() throws Exception {
		loginAdmin();
		// The database user comes from SERVO_MYSQL_USER, or "servo" when unset; the password
		// "wrong" makes the connection fail.
		String user = System.getenv().getOrDefault("SERVO_MYSQL_USER", "servo");
		File dbf = new File(RUN_DIR, "libs/application-db.properties");
		// Captured before the call so that any write to the file would show up in the byte
		// comparison.
		byte[] kept = Files.readAllBytes(dbf.toPath());
		InitDataForm form = StringUtil.fromJson("{\"dbType\":1,\"sysType\":0,\"unitName\":\"My\",\"userName\":\"root2\",\"pass\":\""
				+ ADMIN_PASS + "\",\"db\":{\"ip\":\"127.0.0.1\",\"port\":\"3306\",\"name\":\"servo_center_test\",\"userName\":\""
				+ user + "\",\"pass\":\"wrong\"}}", InitDataForm.class);
		assertEquals("数据库连接失败，请检查参数。", assertThrows(BaseException.class, () -> loginService.initSystemLogin(form)).getMessage());
		assertArrayEquals(kept, Files.readAllBytes(dbf.toPath()));
		assertFalse(new File(RUN_DIR, "libs/init-user.json").exists());
	}
}
