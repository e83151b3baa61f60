/*
 * Holds the identity of one pack file: pack type, main and date versions, pack name, file name and
 * path. getLocalPackFiles fills it in from file names, and batchRemovePackFile receives it from
 * request JSON. When packType is absent from that JSON it stays 0, and the item is skipped.
 */
package com.lorrilio.saas.servo.center.apis.saas.runpack.bean;

import java.io.Serializable;

public class CachePackBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String packName;
    private String mainVersion;
    /**
     * Kept as text; getLocalPacks turns it into a number with Long.parseLong.
     */
    private String dateVersion;
    private String fileName;
    private String filePath;
    private int packType;
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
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
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getPackType() {
		return packType;
	}
	public void setPackType(int packType) {
		this.packType = packType;
	}
}
