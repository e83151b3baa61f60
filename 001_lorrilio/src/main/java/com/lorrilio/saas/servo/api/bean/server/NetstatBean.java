/*
 * One network connection row: pid, program name, protocol, local and remote address, and state,
 * each stored as given.
 */
package com.lorrilio.saas.servo.api.bean.server;

/**
 * 网络连接（netstat）
 */
public class NetstatBean {

	/**
	 * Integer, so a connection without a known process can carry null.
	 */
	private Integer pid;
	private String programName;
	private String protocol;
	/**
	 * Address strings are not split into host and port here.
	 */
	private String localAddress;
	private String remoteAddress;
	/**
	 * State is free text; no set of values is enforced.
	 */
	private String state;

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
