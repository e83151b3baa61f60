/*
 * Minimal server entry of ip, name and OS type, fixed at construction because no setters exist.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.server;

/**
 * 服务器简要信息（下拉选择用）
 */
public class ServerSimple {

	private String ip;

	private String name;

	private Integer osType;

	public ServerSimple(String ip, String name, Integer osType) {
		this.ip = ip;
		this.name = name;
		this.osType = osType;
	}
}
