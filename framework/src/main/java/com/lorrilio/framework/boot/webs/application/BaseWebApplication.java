/*
 * Base class for the web application's main class; its run hands startup to CoreApplication.
 */
package com.lorrilio.framework.boot.webs.application;

import com.lorrilio.framework.boot.core.application.CoreApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web 程序启动基类（拦截器注册见 webs.mvc.interceptor.BaseInterceptorConfig）
 */
public abstract class BaseWebApplication extends CoreApplication {

	protected static Logger logger = LoggerFactory.getLogger(BaseWebApplication.class);

	/**
	 * Delegates with the same class and arguments, so a subclass main method can call run
	 * directly.
	 */
	protected static void run(Class<?> clazz, String[] args) {
		CoreApplication.run(clazz, args);
	}
}
