package com.lorrilio.framework.boot.services.application;

import com.lorrilio.framework.boot.core.application.CoreApplication;
import com.lorrilio.framework.boot.core.application.event.BeforeRunEvent;

import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * service 服务启动 dao 层的基类
 */
@EnableTransactionManagement	// 默认打开事务
public abstract class BaseServiceApplication extends CoreApplication {

	/**
	 * service dao 层启动
	 * @param clazz 启动类
	 * @param args 启动参数数组
	 */
	protected static void run(Class<?> clazz, String[] args) {
		// Both overloads only delegate to CoreApplication.run, so a service startup class gets the
		// same startup as the core layer plus the transaction management enabled on this base
		// class.
		CoreApplication.run(clazz, args);
	}
		
	/**
	 * service dao 层启动
	 * @param clazz 启动类
	 * @param args 启动参数数组
	 * @param event 启动前回调接口
	 */
	protected static void run(Class<?> clazz, String[] args, BeforeRunEvent event) {
		// The callback is passed through unchanged and is run by CoreApplication before startup.
		CoreApplication.run(clazz, args, event);
	}
}
