/*
 * Carries a database dialect fixed at construction, plus major and minor version numbers that stay
 * 0 until their setters are called; the class implements Serializable.
 */
package com.lorrilio.framework.boot.services.sql.bean;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

import java.io.Serializable;

/**
 * 数据库类型及版本
 */
public class DbVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	private DBDialect dbDialect;
	private int majorVersion;
	private int minorVersion;

	public DbVersion(DBDialect dbDialect) {
		this.dbDialect = dbDialect;
	}

	public DBDialect getDbDialect() {
		return dbDialect;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}
}
