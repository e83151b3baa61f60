/*
 * Base entity for the upgrade history of one system instance, identified by sysGroupId, IP, port
 * and namespace and keyed by a Long pkid. Each row records the operation date and type, the
 * package type and package file id, the main, date, prd and run versions, process and config
 * names, the acting user, an upgrade type, and a status that separates an upgrade still in effect
 * from a rolled-back one. String setters pass null through and trim; numbers and dates are stored
 * as given, with no checks between fields.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * GU_SYSTEM_UPGRADE_LOG 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractGuSystemUpgradeLog extends BaseModel {

	/**
	 * 主键
	 */
	private Long pkid;
	private String sysGroupId;
	private String ip;
	private Integer port;
	private Date optDate;
	/**
	 * optType and upgradeType are bare Integers with no code list in this class, so their values
	 * are not fixed here.
	 */
	private Integer optType;
	private Integer packType;
	/**
	 * The four version fields are plain strings that are not parsed or compared here; the same
	 * four names appear on the upgrade package file entity.
	 */
	private String mainVersion;
	private String dateVersion;
	/**
	 * packFileId has the same Long type as the pkid key of the upgrade package file entity; this
	 * class enforces no link between the two.
	 */
	private Long packFileId;
	private String procName;
	private String confName;
	private String userId;
	private String userName;
	private String prdVersion;
	private String runVersion;
	private Integer upgradeType;

	/**
	 * 1有效 0已回滚
	 */
	private Integer status;
	private String namespace;
	public Long getPkid() {
		return pkid;
	}

	public void setPkid(Long pkid) {
		this.pkid = pkid;
	}

	public String getSysGroupId() {
		return sysGroupId;
	}

	public void setSysGroupId(String sysGroupId) {
		this.sysGroupId = sysGroupId == null ? null : sysGroupId.trim();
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

	public Date getOptDate() {
		return optDate;
	}

	public void setOptDate(Date optDate) {
		this.optDate = optDate;
	}

	public Integer getOptType() {
		return optType;
	}

	public void setOptType(Integer optType) {
		this.optType = optType;
	}

	public Integer getPackType() {
		return packType;
	}

	public void setPackType(Integer packType) {
		this.packType = packType;
	}

	public String getMainVersion() {
		return mainVersion;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion == null ? null : mainVersion.trim();
	}

	public String getDateVersion() {
		return dateVersion;
	}

	public void setDateVersion(String dateVersion) {
		this.dateVersion = dateVersion == null ? null : dateVersion.trim();
	}

	public Long getPackFileId() {
		return packFileId;
	}

	public void setPackFileId(Long packFileId) {
		this.packFileId = packFileId;
	}

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName == null ? null : procName.trim();
	}

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName == null ? null : confName.trim();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId == null ? null : userId.trim();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? null : userName.trim();
	}

	public String getPrdVersion() {
		return prdVersion;
	}

	public void setPrdVersion(String prdVersion) {
		this.prdVersion = prdVersion == null ? null : prdVersion.trim();
	}

	public String getRunVersion() {
		return runVersion;
	}

	public void setRunVersion(String runVersion) {
		this.runVersion = runVersion == null ? null : runVersion.trim();
	}

	public Integer getUpgradeType() {
		return upgradeType;
	}

	public void setUpgradeType(Integer upgradeType) {
		this.upgradeType = upgradeType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace == null ? null : namespace.trim();
	}
}
