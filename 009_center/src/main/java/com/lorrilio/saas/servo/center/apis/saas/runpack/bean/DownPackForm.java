/*
 * Carries one download request: the source url, the pack type, and the main and date versions that
 * make up the cache name. fileLength is text that may contain commas, which download strips before
 * comparing the value with the size on disk.
 */
package com.lorrilio.saas.servo.center.apis.saas.runpack.bean;

import java.io.Serializable;

public class DownPackForm implements Serializable {
	private String url;
	private String mainVersion;
	private String dateVersion;
	private String fileLength;
	private Integer packType;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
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
	public String getFileLength() {
		return fileLength;
	}
	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}
	public Integer getPackType() {
		return packType;
	}
	public void setPackType(Integer packType) {
		this.packType = packType;
	}

}
