/*
 * Exercises the user admin endpoints under /servo/admin/basesetup/users/, first as the admin and
 * then as a type-30 user. It covers creating, editing and listing a user, changing the auth type,
 * status and password, removing the user, and the rules that stop a lower type from acting on a
 * higher one or on itself. The single test runs in a fixed order, because each step depends on the
 * user created first and on whose session is open.
 */
package com.lorrilio.saas.servo.center.admin.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.CenterTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class UserAdminActionTest extends CenterTestBase {

	private static final String USERS = "/servo/admin/basesetup/users/";
	private static final String PASS = StringUtil.getMd5("tom-pass").toUpperCase();

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * POSTs name/value pairs to a users endpoint and parses the JSON reply.
	 */
	private Map<String, Object> call(String method, String... params) throws Exception {
		return json(post(USERS + method, params));
	}

	/**
	 * The first row that list.htm returns for the login id, or null when the list is empty.
	 */
	private Map<?, ?> find(String loginId) throws Exception {
		List<?> list = (List<?>) dataOf(call("list.htm", "loginId", loginId)).get("list");
		return list.isEmpty() ? null : (Map<?, ?>) list.get(0);
	}

	/** Add, edit, list, type, status, password, remove. */
	@Test
	void managesUsers() throws Exception {
		loginAdmin();
		// Without a userId, saveUserInfo creates a user and returns it with a new id made of U and
		// four digits.
		Map<?, ?> user = (Map<?, ?>) dataOf(call("saveUserInfo.htm", "userName", "Tom", "loginId", "user-tom", "password", PASS)).get("user");
		String userId = (String) user.get("userId");
		assertTrue(userId.matches("U\\d{4}"), userId);
		// A second create with the same login id is refused, even though no password is given.
		assertEquals("登录名[user-tom]已存在，不可重复", call("saveUserInfo.htm", "userName", "Tim", "loginId", "user-tom").get("message"));
		// With a userId, the same call edits that user instead of creating one.
		assertEquals(0, codeOf(call("saveUserInfo.htm", "userId", userId, "userName", "Tom2", "mobile", "123")));
		Map<?, ?> row = find("user-tom");
		assertEquals("Tom2", row.get("userName"));
		// A new user starts at type 10, and the list never carries the password.
		assertEquals(10, ((Number) row.get("userType")).intValue());
		assertNull(row.get("password"));

		// Type 20 is not a known type, while type 30 is accepted.
		assertEquals("无法识别权限类型[20]", call("changeUserAuth.htm", "userId", userId, "userType", "20").get("message"));
		assertEquals(0, codeOf(call("changeUserAuth.htm", "userId", userId, "userType", "30")));
		// The user is disabled and then enabled again, so the login below works.
		assertEquals(0, codeOf(call("changeUserStatus.htm", "userId", userId, "status", "0")));
		assertEquals(0, ((Number) find("user-tom").get("status")).intValue());
		assertEquals(0, codeOf(call("changeUserStatus.htm", "userId", userId, "status", "1")));
		// The pass must already be hashed, so a short plain value is refused.
		assertEquals("密码必须为密文", call("changeUserPass.htm", "userId", userId, "pass", "short").get("message"));

		// the password given at creation logs in; a reset one replaces it
		assertEquals(0, codeOf(login("user-tom", PASS)));
		// Logging in as user-tom replaced the admin session, so the admin logs in again.
		loginAdmin();
		String pass2 = StringUtil.getMd5("tom-pass-2").toUpperCase();
		assertEquals(0, codeOf(call("changeUserPass.htm", "userId", userId, "pass", pass2)));
		assertEquals(0, codeOf(login("user-tom", pass2)));

		// a type-30 user cannot act on a type-100 user, nor on himself
		String adminId = (String) find(ADMIN).get("userId");
		assertEquals("不可操作账户权限级别高于您的权限的账户", call("changeUserStatus.htm", "userId", adminId, "status", "0").get("message"));
		assertEquals("您没有权限赋予用户更高权限", call("changeUserAuth.htm", "userId", adminId, "userType", "100").get("message"));
		assertEquals("不可操作账户权限级别高于您的权限的账户", call("changeUserPass.htm", "userId", adminId, "pass", pass2).get("message"));
		assertEquals("您不可以对自己进行操作", call("removeUser.htm", "userId", userId).get("message"));

		// Back to the admin, since user-tom may not remove himself.
		loginAdmin();
		// A project auth row for the user lets the test check that removal also deletes the user's
		// GU_PROJECT_AUTH rows.
		jdbc.update("insert into GU_PROJECT_AUTH(PROJECT_ID,USER_ID,AUTH_TYPE) values('DEFAULT',?,10)", userId);
		assertEquals(0, codeOf(call("removeUser.htm", "userId", userId)));
		assertNull(find("user-tom"));
		assertEquals(0, jdbc.queryForObject("select count(*) from GU_PROJECT_AUTH where USER_ID=?", Integer.class, userId));
	}
}
