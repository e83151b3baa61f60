/*
 * One installed application instance in the server resource tree: its ip and port, install path,
 * jar file name, main and date versions, status and last update time. It is the leaf of the tree,
 * held in the appList of ServerResourceSys. Only setters are declared.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.resource;

import java.util.Date;

/**
 * 服务器资源：安装实例
 */
public class ServerResourceApp {

	private String ip;
	private Integer port;
	private String installPath;
	private String mainVersion;
	private String dateVersion;
	private String jarFileName;
	private Integer status;
	private Date lastUpdateTime;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}

	public void setDateVersion(String dateVersion) {
		this.dateVersion = dateVersion;
	}

	public void setJarFileName(String jarFileName) {
		this.jarFileName = jarFileName;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
