/*
 * Mapped base for SV_INSTALL_PACK rows, one per package type, holding the uploaded file's name,
 * stored path, lengths and version pair. String setters trim their input and pass null through;
 * packType and lastDate are stored as given.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_INSTALL_PACK 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvInstallPack extends BaseModel {

	/**
	 * 安装包类型(AgentInstallFileType), 主键
	 */
	private Integer packType;

	/**
	 * 标记日期
	 */
	private Date lastDate;

	/**
	 * 包名
	 */
	private String packName;

	/**
	 * 存放地址
	 */
	private String filePath;

	/**
	 * 文件长度
	 */
	private String fileLength;

	/**
	 * 文件链接长度
	 */
	private String fileDisLength;

	/**
	 * 版本号
	 */
	private String version;

	/**
	 * 上传版本号(时间戳)
	 */
	private String dateVersion;
	public Integer getPackType() {
		return packType;
	}

	/**
	 * As the primary key, each type has at most one row, so a lookup by type such as 6 yields one
	 * pack or none.
	 */
	public void setPackType(Integer packType) {
		this.packType = packType;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName == null ? null : packName.trim();
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * UpgradeServoClientComp appends this directly to GdFilePath.getFilePath(), so the stored
	 * value must carry whatever separator the join needs.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath == null ? null : filePath.trim();
	}

	public String getFileLength() {
		return fileLength;
	}

	/**
	 * Lengths are strings, so any arithmetic on them needs parsing first.
	 */
	public void setFileLength(String fileLength) {
		this.fileLength = fileLength == null ? null : fileLength.trim();
	}

	public String getFileDisLength() {
		return fileDisLength;
	}

	public void setFileDisLength(String fileDisLength) {
		this.fileDisLength = fileDisLength == null ? null : fileDisLength.trim();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version == null ? null : version.trim();
	}

	public String getDateVersion() {
		return dateVersion;
	}

	/**
	 * Compared as a string with the agent's publish date after an upgrade; trimming keeps stray
	 * whitespace from failing that match.
	 */
	public void setDateVersion(String dateVersion) {
		this.dateVersion = dateVersion == null ? null : dateVersion.trim();
	}
}
