/*
 * Holds the two version parts read from a pack file, a main version and a date version, which the
 * pack components copy into SvInstallPack records.
 */
package com.lorrilio.saas.servo.center.admin.installpack.bean;

/**
 * 包版本
 */
public class PackVersion {

	/**
	 * 主版本
	 */
	private String mainVersion;

	/**
	 * 日期版本
	 */
	private String dateVersion;

	public String getMainVersion() {
		return mainVersion;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}

	public String getDateVersion() {
		return dateVersion;
	}

	public void setDateVersion(String dateVersion) {
		this.dateVersion = dateVersion;
	}

}
