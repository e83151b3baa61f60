/*
 * Reply body of an OS command; result can be read but not set here.
 */
package com.lorrilio.saas.servo.center.common.client.result;

public class OsCmdResult {
	// 1:成功
	private int result;

	public int getResult() {
		return result;
	}
}
