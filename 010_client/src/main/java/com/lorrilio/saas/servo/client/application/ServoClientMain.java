/*
 * Starts the servo client web application by passing this class and the command-line arguments to
 * BaseWebApplication.run.
 */
package com.lorrilio.saas.servo.client.application;

import com.lorrilio.framework.boot.webs.application.BaseWebApplication;

/**
 * 伺服客户端启动入口
 */
public class ServoClientMain extends BaseWebApplication {

	public static void main(String[] args) {
		run(ServoClientMain.class, args);
	}
}
