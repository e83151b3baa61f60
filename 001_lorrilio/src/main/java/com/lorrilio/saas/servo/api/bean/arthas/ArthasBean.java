/*
 * Pairs a target IP with a telnet port, stored unchecked; the port is a primitive int, so a bean
 * whose port was never set reports 0.
 */
package com.lorrilio.saas.servo.api.bean.arthas;

/**
 * arthas连接地址
 */
public class ArthasBean {

	private String targetIp;
	private int telnetPort;

	public String getTargetIp() {
		return targetIp;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}

	public int getTelnetPort() {
		return telnetPort;
	}

	public void setTelnetPort(int telnetPort) {
		this.telnetPort = telnetPort;
	}
}
