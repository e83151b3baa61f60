/*
 * Checks the home dashboard against direct row counts and the registration endpoints while the
 * system stays unregistered. The second test sends a short code and a 17-character code, and both
 * are refused. No SV_REGIST_CODE row is written, and RegistUtil.checkNormal still throws the
 * not-registered message.
 */
package com.lorrilio.saas.servo.center.admin.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class HomeActionTest extends CenterTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	private int count(String table) {
		// The table name is concatenated into the SQL, so it is only called with the fixed names
		// in this class.
		return jdbc.queryForObject("select count(*) from " + table, Integer.class);
	}

	/** The dashboard counts and the registration state. */
	@Test
	void showsHomeAndServers() throws Exception {
		loginAdmin();
		Map<?, ?> bean = (Map<?, ?>) dataOf(json(get("/servo/admin/home/getHomeInfo.htm"))).get("bean");
		assertEquals(count("SV_CLIENT"), ((Number) bean.get("hostNum")).intValue());
		assertEquals(count("GU_SYSTEM_INSTALL"), ((Number) bean.get("serviceNum")).intValue());
		Map<?, ?> regist = (Map<?, ?>) bean.get("regist");
		// The unique code is derived from the unit name "Test"; useDate is null because no
		// registration has been accepted.
		assertEquals(RegistUtil.createUnique("Test"), regist.get("uniqueCode"));
		assertEquals(null, regist.get("useDate"));
		Map<String, Object> d = dataOf(json(get("/servo/admin/home/getHomeServer.htm")));
		assertEquals(count("SV_CLIENT"), ((List<?>) d.get("clients")).size());
		// An address with no known client is refused with a message.
		assertEquals("无效的ip！", json(get("/servo/admin/home/getHomeServerDetail.htm", "ip", "10.254.0.1")).get("message"));
	}

	/** Registration: the unique code is shown; no code passes the licence check, which stays in force. */
	@Test
	void registrationCodesAreRefused() throws Exception {
		loginAdmin();
		String unique = (String) dataOf(json(get("/servo/admin/home/getRegistUniqueCode.htm", "unitName", "Test"))).get("uniqueCode");
		assertEquals(RegistUtil.createUnique("Test"), unique);
		// The code for "Test" is 23 characters long.
		assertEquals(23, unique.length());
		assertEquals("授权码无效，请核实", json(post("/servo/admin/home/saveRegistCode.htm", "unitName", "Test", "registCode", "ABC")).get("message"));
		assertNotEquals(0, codeOf(json(post("/servo/admin/home/saveRegistCode.htm", "unitName", "Test", "registCode", "0123456789ABCDEFG"))));
		assertEquals(0, count("SV_REGIST_CODE"));
		assertEquals("当前系统还未注册（或者注册已过期）不可继续操作", assertThrows(BaseException.class, RegistUtil::checkNormal).getMessage());
	}
}
