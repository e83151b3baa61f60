/*
 * Starts the center by handing this class and the command-line arguments to the inherited run.
 */
package com.lorrilio.saas.servo.center.application;

/**
 * 服务中心启动入口
 */
public class ServoCenterMain extends ServoCenterApplication {

	public static void main(String[] args) {
		run(ServoCenterMain.class, args);
	}
}
