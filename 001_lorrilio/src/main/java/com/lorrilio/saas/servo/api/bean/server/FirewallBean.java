/*
 * Describes one firewall rule: name, local port, protocol, remote and local IP, and state. All
 * values except state are text stored as given.
 */
package com.lorrilio.saas.servo.api.bean.server;

/**
 * 防火墙规则：state 1启用 0禁用
 */
public class FirewallBean {

	private String ruleName;
	/**
	 * A string, so it is stored without any parse or range check.
	 */
	private String localPort;
	private String protocol;
	private String remoteIp;
	private String localIp;
	/**
	 * A new bean holds 0, so it reads as disabled until set to 1; other ints are not refused.
	 */
	private int state;

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getLocalPort() {
		return localPort;
	}

	public void setLocalPort(String localPort) {
		this.localPort = localPort;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public String getLocalIp() {
		return localIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
