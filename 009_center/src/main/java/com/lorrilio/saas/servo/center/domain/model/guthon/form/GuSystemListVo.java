/*
 * Form object for one system within a group: the group-system key, display name, namespace,
 * servlet path, and database user, driver and URL. It mirrors part of the GU_SYSTEM_LIST entity
 * but has no database password field, and unlike that entity's setters these setters store strings
 * untrimmed.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 分组系统表单
 */
public class GuSystemListVo extends BaseVo {

	private String sysGroupId;
	private String systemName;
	private String namespace;
	private String servletPath;
	private String dbUser;
	private String dbDriver;
	private String dbUrl;

	public String getSysGroupId() {
		return sysGroupId;
	}

	public void setSysGroupId(String sysGroupId) {
		this.sysGroupId = sysGroupId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getServletPath() {
		return servletPath;
	}

	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}
}
