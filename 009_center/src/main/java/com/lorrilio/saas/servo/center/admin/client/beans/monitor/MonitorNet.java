/*
 * Carries one network sample of upload and download speed as integers, with only setters.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.monitor;

public class MonitorNet {

	private Integer netUpSpeed;
	private Integer netDownSpeed;

	public void setNetUpSpeed(Integer netUpSpeed) {
		this.netUpSpeed = netUpSpeed;
	}

	public void setNetDownSpeed(Integer netDownSpeed) {
		this.netDownSpeed = netDownSpeed;
	}
}
