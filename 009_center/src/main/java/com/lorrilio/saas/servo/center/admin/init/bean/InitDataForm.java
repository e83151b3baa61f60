/*
 * Holds the answers of the first-run setup: database kind and connection, edition and unit name,
 * and the administrator account.
 */
package com.lorrilio.saas.servo.center.admin.init.bean;

import com.lorrilio.tools.db.bean.DbConfig;

import java.io.Serializable;

/**
 * 系统初始化表单（dbType≠0 时序列化到 libs/init-user.json，重启后创建管理员）
 */
public class InitDataForm implements Serializable {

	private static final long serialVersionUID = 1L;

	// 0:内置SQLite 1:MySQL 2:Oracle 3:SQLServer
	private int dbType;

	private DbConfig db;

	// 0:单位版（需填写使用单位名称）
	private Integer sysType;

	private String unitName;

	// 管理员登录名
	private String userName;

	// 管理员密码（md5，32位）
	private String pass;

	/**
	 * Only unitName and userId have setters; the other fields can be filled only by binding or
	 * deserialisation that writes fields directly, and are otherwise read through their getters.
	 */
	private String userId;

	public int getDbType() {
		return dbType;
	}

	public DbConfig getDb() {
		return db;
	}

	public Integer getSysType() {
		return sysType;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUserName() {
		return userName;
	}

	public String getPass() {
		return pass;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
