/*
 * Checks the login session life cycle against the local cache. A user is stored, found from a
 * request whose login cookie is userId@tokenId, and then removed, after which the same request
 * finds nobody. The storage check is a protected method so the Redis subclass can run this test
 * unchanged against its own store.
 */
package com.lorrilio.faas.open.base.common.cache.comps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.faas.open.base.OpenBaseTestApp;
import com.lorrilio.faas.open.base.common.bean.user.BaseOpenUser;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;

/** Sessions in the local cache; LoginSessionRedisTest runs the same in Redis. */
@SpringBootTest(classes = OpenBaseTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LoginSessionToolsTest {

	/**
	 * Both fields are protected so the Redis subclass uses the same beans.
	 */
	@Autowired
	protected LoginSessionTools loginSessionTools;

	@Autowired
	protected SessionCacheTools sessionCacheTools;

	@Test
	void keepsFindsAndRemovesAUserByCookie() {
		BaseOpenUser user = new BaseOpenUser();
		user.setUserId("u1");
		user.setTokenId(StringUtil.GUID());
		loginSessionTools.putUser(user);
		assertTrue(stored(user));

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie(LoginSessionTools.LOGIN_COOKIE_NAME, "u1@" + user.getTokenId()));
		BaseOpenUser found = loginSessionTools.getUser(request);
		assertEquals(user.getTokenId(), found.getTokenId());

		loginSessionTools.removeUser(user);
		assertFalse(stored(user));
		// After removal, the same cookie must resolve to null.
		assertNull(loginSessionTools.getUser(request));
	}

	/** Whether the user's session is in the local cache. */
	protected boolean stored(BaseOpenUser user) {
		// The key is users:, then the user id, then the token. The id part is fixed as u1, so it
		// matches only users created with that id, as this test does.
		return null != sessionCacheTools.getLocal("users:u1:" + user.getTokenId());
	}
}
