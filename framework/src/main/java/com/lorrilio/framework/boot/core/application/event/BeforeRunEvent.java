package com.lorrilio.framework.boot.core.application.event;

/**
 * 启动前回调接口
 */
public interface BeforeRunEvent {

	/**
	 * 在 Spring 容器启动前执行
	 */
	void beforeRun();
}
