/*
 * Mapped base class for an SV_CLIENT_APP row, keyed by appId, holding the host ip and port,
 * install path, name, package type, version, package name, install date, status and error text.
 * Every String setter trims its argument and passes null through. Every Integer and Date setter
 * stores its value as given.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_CLIENT_APP 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClientApp extends BaseModel {

	/**
	 * 应用ID, 主键
	 */
	private String appId;
	private String ip;
	private Integer port;
	private String path;
	private String name;
	/**
	 * Integer package-type code, stored without validation.
	 */
	private Integer packType;
	private String version;
	private String packName;
	private Date installDate;

	/**
	 * 状态 1新建 2正常 0错误
	 */
	private Integer status;
	/**
	 * Error text, trimmed on set. It is kept separately from the numeric status.
	 */
	private String errmsg;
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		// Trims the primary key, so " a1 " and "a1" become the same stored id.
		this.appId = appId == null ? null : appId.trim();
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip == null ? null : ip.trim();
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path == null ? null : path.trim();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? null : name.trim();
	}

	public Integer getPackType() {
		return packType;
	}

	public void setPackType(Integer packType) {
		this.packType = packType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version == null ? null : version.trim();
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName == null ? null : packName.trim();
	}

	public Date getInstallDate() {
		return installDate;
	}

	public void setInstallDate(Date installDate) {
		this.installDate = installDate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		// Any Integer is accepted. Nothing checks it against the documented 1, 2 or 0.
		this.status = status;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg == null ? null : errmsg.trim();
	}
}
