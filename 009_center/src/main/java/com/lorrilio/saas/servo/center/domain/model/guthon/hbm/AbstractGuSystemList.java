/*
 * Base entity for one system registered in a group, holding its names, servlet path, master system
 * id, namespace, basic flag, database connection details and two version strings. Every String
 * setter passes null through and otherwise trims; isBasic is stored as given. The key sysGroupId
 * is documented as the group id and system id joined by @, but groupId and systemId are separate
 * fields and no setter builds, splits or checks the key, so nothing in this class keeps the three
 * consistent.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

/**
 * GU_SYSTEM_LIST 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractGuSystemList extends BaseModel {

	/**
	 * 主键, <groupId>@<systemId>
	 */
	private String sysGroupId;
	private String groupId;
	private String systemId;
	private String systemName;
	private String servletPath;
	/**
	 * masterSystemId is only a trimmed string; no link to another row is enforced here.
	 */
	private String masterSystemId;
	private String namespace;
	private Integer isBasic;
	private String dbUser;
	/**
	 * Trimmed like every other string, so leading or trailing spaces in the stored value are
	 * dropped.
	 */
	private String dbPass;
	private String dbUrl;
	private String dbDriver;
	/**
	 * Both versions are plain strings; this class does no parsing or comparing of them.
	 */
	private String mainVersion;
	private String dateVersion;
	public String getSysGroupId() {
		return sysGroupId;
	}

	public void setSysGroupId(String sysGroupId) {
		// Only the ends are trimmed: " g1@s1 " becomes "g1@s1", but spaces around the @ would stay
		// in the key.
		this.sysGroupId = sysGroupId == null ? null : sysGroupId.trim();
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId == null ? null : groupId.trim();
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId == null ? null : systemId.trim();
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName == null ? null : systemName.trim();
	}

	public String getServletPath() {
		return servletPath;
	}

	public void setServletPath(String servletPath) {
		this.servletPath = servletPath == null ? null : servletPath.trim();
	}

	public String getMasterSystemId() {
		return masterSystemId;
	}

	public void setMasterSystemId(String masterSystemId) {
		this.masterSystemId = masterSystemId == null ? null : masterSystemId.trim();
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace == null ? null : namespace.trim();
	}

	public Integer getIsBasic() {
		return isBasic;
	}

	public void setIsBasic(Integer isBasic) {
		this.isBasic = isBasic;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser == null ? null : dbUser.trim();
	}

	public String getDbPass() {
		return dbPass;
	}

	public void setDbPass(String dbPass) {
		this.dbPass = dbPass == null ? null : dbPass.trim();
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl == null ? null : dbUrl.trim();
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver == null ? null : dbDriver.trim();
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
}
