/*
 * Checks the interceptor's access rules on three groups of paths with real HTTP calls. Admin paths
 * depend on the method's auth level and on the logged-in user's type, client paths need a
 * registered client's token header, and the remaining center paths stay closed while SaaS is off.
 * State the tests change is undone in finally blocks: an added client row is deleted and the SaaS
 * flag is switched back off. Refusals are recognised by the reply's message text.
 */
package com.lorrilio.saas.servo.center.common.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class ServoCenterInterceptorTest extends CenterTestBase {

	private static final String DENIED = "未登录或登录已失效", NO_RIGHT = "没有访问权限";

	@Autowired
	private ClientServoService clientService;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Parses a reply body and returns its message field, which is used for refused calls whose
	 * code is not checked.
	 */
	private Object message(String body) {
		return json(body).get("message");
	}

	/** /servo/admin: @RequestAuth 0 is open, 5 needs a login, 10/30/100 need that user type. */
	@Test
	void adminPathsFollowRequestAuthAndUserType() throws Exception {
		assertEquals(0, codeOf(json(get("/servo/admin/login/ask.htm"))));
		assertEquals(DENIED, message(get("/servo/admin/home/ask.htm")));
		loginAdmin();
		// A type-10 user may list users but is refused on removeUser, and the same call goes
		// through once the admin logs in again.
		addUser("user-lvl10", ADMIN_PASS, 10);
		assertEquals(0, codeOf(login("user-lvl10", ADMIN_PASS)));
		assertEquals(0, codeOf(json(get("/servo/admin/home/ask.htm"))));
		assertEquals(0, codeOf(json(get("/servo/admin/basesetup/users/list.htm"))));
		assertEquals(NO_RIGHT, message(post("/servo/admin/basesetup/users/removeUser.htm", "userId", "U9999")));
		loginAdmin();
		// U9999 need not exist; the assertion only shows that the call is let through.
		assertEquals(0, codeOf(json(post("/servo/admin/basesetup/users/removeUser.htm", "userId", "U9999"))));
	}

	/**
	 * Sends token-id only when one is given, plus at most one extra header taken from the first
	 * two values.
	 */
	private String clientCall(String tokenId, String... header) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(uri("/servo/center/client/netTest.htm"));
		if (null != tokenId) {
			b.header("token-id", tokenId);
		}
		if (header.length > 0) {
			b.header(header[0], header[1]);
		}
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** /servo/center/client: the caller must be a registered client sending md5(tranMac), not through nginx. */
	@Test
	void clientCallsNeedTheClientToken() throws Exception {
		SvClient client = clientService.getClient("127.0.0.1");
		boolean added = null == client;
		if (added) {
			assertEquals(DENIED, message(clientCall("x")));
			client = new SvClient();
			client.setIp("127.0.0.1");
			client.setPort(1);
			client.setTranMac(StringUtil.GUID());
			clientService.saveEntity(client);
		}
		try {
			// The expected token is the lowercase MD5 of the client's tranMac.
			String token = StringUtil.getMd5(client.getTranMac()).toLowerCase();
			assertEquals(0, codeOf(json(clientCall(token))));
			assertEquals(DENIED, message(clientCall(null)));
			assertEquals(DENIED, message(clientCall(token + "0")));
			// A correct token is still refused when an X-Real-IP header is present, since that
			// marks a call that came through nginx.
			assertEquals(DENIED, message(clientCall(token, "X-Real-IP", "10.1.1.1")));
		} finally {
			if (added) {
				jdbc.update("delete from SV_CLIENT where IP=?", "127.0.0.1");
			}
		}
	}

	/** Other /servo/center paths are closed while SaaS is off; sign/getTime opens once it is on. */
	@Test
	void saasPathsAreClosedWhileSaasIsOff() throws Exception {
		// getTime is refused while IS_ENABLE_SAAS is off, which is the state this test expects on
		// entry and restores in finally.
		assertEquals(DENIED, message(get("/servo/center/saas/sign/getTime.htm")));
		SvVar.IS_ENABLE_SAAS = true;
		try {
			assertEquals(0, codeOf(json(get("/servo/center/saas/sign/getTime.htm"))));
		} finally {
			SvVar.IS_ENABLE_SAAS = false;
		}
	}
}
