/*
 * Drives the admin login endpoints over HTTP against the center set up by CenterTestBase, and
 * judges each reply by its JSON code, where 0 means success, and by its message. Every test opens
 * an admin session first and adds a user where it needs one. It then logs in as that user, which
 * replaces the session, so later calls act as that user. Together the tests pin down the captcha,
 * disabled accounts, changing one's own password, logout, and the lock after five wrong passwords,
 * which a password reset or the passing of a day lifts.
 */
package com.lorrilio.saas.servo.center.admin.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.user.service.UserAdminService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class LoginActionTest extends CenterTestBase {

	/**
	 * Uppercase MD5 hex of a phrase, the hashed form in which these tests send every password.
	 */
	private static final String PASS = StringUtil.getMd5("user-pass").toUpperCase();

	@Autowired
	private UserAdminService userAdminService;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * The message text of a JSON reply, or null when the reply has none.
	 */
	private String message(String body) {
		return (String) json(body).get("message");
	}

	/** Log in with the captcha, check login, change the own password, log out. */
	@Test
	void logsInChangesPasswordAndLogsOut() throws Exception {
		loginAdmin();
		addUser("user-login", PASS, 10);
		Map<String, Object> r = login("user-login", PASS);
		assertEquals(0, codeOf(r), r.toString());
		assertEquals("user-login", ((Map<?, ?>) dataOf(r).get("user")).get("userName"));
		// isLogin now reports the user who just logged in, with type 10 as added, and no longer
		// the admin.
		Map<String, Object> d = dataOf(json(get("/servo/admin/login/isLogin.htm")));
		assertEquals(10, ((Number) ((Map<?, ?>) d.get("user")).get("authType")).intValue());
		assertEquals(1, ((Number) d.get("isInit")).intValue());

		String newPass = StringUtil.getMd5("user-new").toUpperCase();
		// Sending the new password as the old one is refused, so the stored password is still
		// PASS.
		assertEquals("原密码错误", message(post("/servo/admin/login/updatePassword.htm", "oldpwd", newPass, "newpwd", newPass)));
		assertEquals(0, codeOf(json(post("/servo/admin/login/updatePassword.htm", "oldpwd", PASS, "newpwd", newPass))));

		assertEquals(0, codeOf(json(get("/servo/admin/login/doLoginOut.htm"))));
		// After logout the session has no user, so the password change is refused. The old
		// password then fails and the new one logs in, which shows that the change took effect.
		assertNull(dataOf(json(get("/servo/admin/login/isLogin.htm"))).get("user"));
		assertEquals("请登录后再操作", message(post("/servo/admin/login/updatePassword.htm", "oldpwd", newPass, "newpwd", PASS)));
		assertEquals("用户名或密码错误", login("user-login", PASS).get("message"));
		assertEquals(0, codeOf(login("user-login", newPass)));
	}

	@Test
	void captchaIsNeededAndServesOneAttempt() throws Exception {
		loginAdmin();
		// A request with no randCode at all is refused before any password check.
		assertEquals("请输入验证码!", message(post("/servo/admin/login/doLogin.htm", "userId", ADMIN, "pwd", ADMIN_PASS)));
		String code = captcha();
		assertEquals("验证码错误，请重试!", message(post("/servo/admin/login/doLogin.htm", "userId", ADMIN, "pwd", ADMIN_PASS, "randCode", code + "x")));
		// The right code fails once a wrong attempt has used it, so each captcha serves one
		// attempt. The login helper's own attempt then succeeds.
		assertEquals("验证码错误，请重试!", message(post("/servo/admin/login/doLogin.htm", "userId", ADMIN, "pwd", ADMIN_PASS, "randCode", code)));
		assertEquals(0, codeOf(login(ADMIN, ADMIN_PASS)));
	}

	@Test
	void disabledUserIsRefused() throws Exception {
		loginAdmin();
		String userId = addUser("user-off", PASS, 10);
		// Status 0 disables the account, and 100 is the acting user's type.
		userAdminService.changeUserStatus(userId, 0, 100);
		assertEquals("该账号已停用，请联系管理员", login("user-off", PASS).get("message"));
	}

	@Test
	void fiveErrorsLockTheAccountUntilThePasswordIsReset() throws Exception {
		loginAdmin();
		String userId = addUser("user-lock", PASS, 10);
		// Each of five wrong passwords gets only the plain error. The sixth attempt is refused as
		// locked, even with the right password.
		for (int i = 0; i < 5; i++) {
			assertEquals("用户名或密码错误", login("user-lock", ADMIN_PASS).get("message"));
		}
		assertEquals("该帐号已被锁定，请到开发者中心重置密码", login("user-lock", PASS).get("message"));
		// Resetting the password through the service clears the lock.
		userAdminService.changeUserPass(userId, PASS, 100);
		assertEquals(0, codeOf(login("user-lock", PASS)));
	}

	@Test
	void aLockEndsWithItsDay() throws Exception {
		loginAdmin();
		String userId = addUser("user-day", PASS, 10);
		for (int i = 0; i < 5; i++) {
			login("user-day", ADMIN_PASS);
		}
		// Moves the last error time back one day, in SQLite's local-time format with fractional
		// seconds. Because the lock is bound to its day, one more mistake now counts as a plain
		// error and the right password logs in.
		jdbc.update("update SV_USERS set ERR_DATE = strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime', '-1 day') where USER_ID = ?", userId);
		assertEquals("用户名或密码错误", login("user-day", ADMIN_PASS).get("message"), "one mistake the next day");
		assertEquals(0, codeOf(login("user-day", PASS)));
	}
}
