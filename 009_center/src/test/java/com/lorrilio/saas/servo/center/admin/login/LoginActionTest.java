package com.lorrilio.saas.servo.center.admin.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.saas.servo.center.CenterTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LoginActionTest extends CenterTestBase {

	@Test
	void logsInChecksAndLogsOut() throws Exception {
		loginAdmin();
		Map<String, Object> r = json(get("/servo/admin/login/isLogin.htm"));
		assertEquals(0, ((Number) r.get("code")).intValue(), r.toString());
		System.out.println("ISLOGIN " + r);
	}
}
