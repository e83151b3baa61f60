package com.lorrilio.faas.open.base;

import com.lorrilio.faas.open.base.application.GdFaasOpenBaseApplication;
import com.lorrilio.faas.open.base.common.interceptor.BaseOpenBaseInterceptor;

import org.springframework.stereotype.Component;

/**
 * Example start of this library: every bean under com.lorrilio plus a login/permission interceptor of its own
 * (004 ships only the abstract one).
 */
public class OpenBaseTestApp extends GdFaasOpenBaseApplication {

	@Component
	static class OpenBaseInterceptor extends BaseOpenBaseInterceptor {
	}
}
