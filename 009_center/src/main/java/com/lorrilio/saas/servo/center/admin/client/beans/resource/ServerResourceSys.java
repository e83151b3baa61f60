/*
 * System level of the resource tree: identifies a system inside a group by sysGroupId and
 * systemId, and carries its namespace, an integer isBasic flag and a version pair.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.resource;

import java.util.List;

/**
 * 服务器资源：系统
 */
public class ServerResourceSys {

	private String sysGroupId;
	private String systemId;
	private String systemName;
	private String namespace;
	private Integer isBasic;
	/**
	 * mainVersion and dateVersion are the same pair of fields that each ServerResourceApp carries.
	 */
	private String mainVersion;
	private String dateVersion;
	/**
	 * Installed instances of this system, kept as the list reference passed to the setter.
	 */
	private List<ServerResourceApp> appList;

	public void setSysGroupId(String sysGroupId) {
		this.sysGroupId = sysGroupId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setIsBasic(Integer isBasic) {
		this.isBasic = isBasic;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}

	public void setDateVersion(String dateVersion) {
		this.dateVersion = dateVersion;
	}

	public void setAppList(List<ServerResourceApp> appList) {
		this.appList = appList;
	}
}
