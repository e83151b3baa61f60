/*
 * Calls the interceptor's access decision directly, with no Spring context. It uses one class
 * whose methods carry different auth annotations and one class with none. A method annotation
 * overrides the class one, and a user of auth type 0 passes the login rule. The admin method
 * refuses USER20 and accepts LOCAL_ADMIN, and an unannotated handler refuses even a super admin.
 */
package com.lorrilio.faas.open.base.common.interceptor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.faas.open.base.common.bean.user.BaseOpenUser;

import org.junit.jupiter.api.Test;
import org.springframework.web.method.HandlerMethod;

class BaseOpenBaseInterceptorTest {

	@RequestAuth(Auth.USER10)
	public static class Guarded {
		@RequestAuth(Auth.NO_AUTH)
		public void open() {
		}

		@RequestAuth(Auth.LOGIN)
		public void login() {
		}

		@RequestAuth(Auth.LOCAL_ADMIN)
		public void admin() {
		}

		public void classLevel() {
		}
	}

	public static class Bare {
		public void any() {
		}
	}

	/**
	 * An empty anonymous subclass, because the interceptor class is abstract.
	 */
	private final BaseOpenBaseInterceptor interceptor = new BaseOpenBaseInterceptor() {
	};

	@Test
	void authLevels() throws Exception {
		assertTrue(can(new Guarded(), "open", null));
		assertFalse(can(new Guarded(), "login", null));
		assertTrue(can(new Guarded(), "login", 0));
		assertFalse(can(new Guarded(), "admin", null));
		assertFalse(can(new Guarded(), "admin", Auth.USER20));
		assertTrue(can(new Guarded(), "admin", Auth.LOCAL_ADMIN));
		assertTrue(can(new Guarded(), "classLevel", Auth.USER10));
		assertFalse(can(new Guarded(), "classLevel", Auth.LOGIN));
		assertFalse(can(new Bare(), "any", Auth.SUPER_ADMIN));
	}

	/** The access decision for bean.method and a user of this auth type (null: nobody logged in). */
	private boolean can(Object bean, String method, Integer authType) throws Exception {
		BaseOpenUser user = null;
		if (null != authType) {
			user = new BaseOpenUser();
			user.setAuthType(authType);
		}
		// The first two arguments are null, so the decisions checked here cannot depend on them.
		return interceptor.isCanAccess(null, null, "/x", method, user, new HandlerMethod(bean, method));
	}
}
