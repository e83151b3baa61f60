/*
 * Request form for creating a database: connection details of an existing server (ip, port, user,
 * pass, dbName), the new database name with its own user and password, and a JSON string of
 * further settings.
 */
package com.lorrilio.saas.servo.center.apis.saas.db.form;

/**
 * 数据库创建表单
 */
public class DbForm {

	// 1:MySQL
	private int dbType;
	private String dbName;
	private String ip;
	/**
	 * Primitive int as well: a missing port reads as 0, and callers cannot tell it from an
	 * explicit zero.
	 */
	private int port;
	private String user;
	private String pass;
	/**
	 * newUser, newPass and newDbName describe what is to be created; user, pass and dbName
	 * describe the existing connection.
	 */
	private String newUser;
	private String newPass;
	private String newDbName;
	// InitDbForm 的 json
	private String json;

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getNewUser() {
		return newUser;
	}

	public void setNewUser(String newUser) {
		this.newUser = newUser;
	}

	public String getNewPass() {
		return newPass;
	}

	public void setNewPass(String newPass) {
		this.newPass = newPass;
	}

	public String getNewDbName() {
		return newDbName;
	}

	public void setNewDbName(String newDbName) {
		this.newDbName = newDbName;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
