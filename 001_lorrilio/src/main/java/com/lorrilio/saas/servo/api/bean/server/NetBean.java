/*
 * Describes one network interface: name, display name, MAC, IP, cumulative transmit and receive
 * bytes, and per-second rates. The fields are plain and serializable, and the class computes
 * nothing.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.io.Serializable;

/**
 * 网卡信息：tx/rx为累计字节数，*Second为每秒字节数
 */
public class NetBean implements Serializable {

	private String name;
	/**
	 * Kept apart from name, so a shown name can differ from the interface name.
	 */
	private String disName;
	private String mac;
	private String ip;
	private long txBytes;
	private long rxBytes;
	/**
	 * Set by the caller; the bean does not derive it from txBytes or keep earlier samples.
	 */
	private long txBytesSecond;
	private long rxBytesSecond;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public long getTxBytes() {
		return txBytes;
	}

	public void setTxBytes(long txBytes) {
		this.txBytes = txBytes;
	}

	public long getRxBytes() {
		return rxBytes;
	}

	public void setRxBytes(long rxBytes) {
		this.rxBytes = rxBytes;
	}

	public long getTxBytesSecond() {
		return txBytesSecond;
	}

	public void setTxBytesSecond(long txBytesSecond) {
		this.txBytesSecond = txBytesSecond;
	}

	public long getRxBytesSecond() {
		return rxBytesSecond;
	}

	public void setRxBytesSecond(long rxBytesSecond) {
		this.rxBytesSecond = rxBytesSecond;
	}
}
