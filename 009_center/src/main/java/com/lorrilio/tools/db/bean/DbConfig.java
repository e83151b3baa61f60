/*
 * Serializable settings for one database connection. JdbcToolsRunner reads device, url, userName
 * and pass from it. ip, port and instName have getters but no setters here, so they start as null.
 */
package com.lorrilio.tools.db.bean;

import java.io.Serializable;

/**
 * 数据库连接配置
 */
public class DbConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ip;

	private String port;

	// 数据库名
	private String name;

	// 实例名（Oracle 服务名）
	private String instName;

	private String userName;

	private String pass;

	// JDBC URL
	private String url;

	// 驱动类
	private String device;

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInstName() {
		return instName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDevice() {
		return device;
	}

	/**
	 * JdbcToolsRunner.getDialect finds the dialect by an exact equals against DbUtil.getDbDriver,
	 * so this must be that exact driver class name, such as "oracle.jdbc.OracleDriver".
	 */
	public void setDevice(String device) {
		this.device = device;
	}
}
