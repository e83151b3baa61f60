/*
 * Holds a container description read from the container.json at the root of a container package.
 * ClientContainerComp fills it by JSON mapping, with keys matching the field names, and then
 * overwrites type with the caller's container type.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.container;

/**
 * 容器配置
 */
public class ContainerConfig {

	private String containerName;
	private Integer port;
	private Integer shutdownPort;
	/**
	 * Kept as a string, unlike port and shutdownPort, so its format is left to whoever reads it.
	 */
	private String otherPort;
	/**
	 * Always replaced by parseContainerConfig with the container type passed in, whatever the JSON
	 * held.
	 */
	private Integer type;
	private String version;
	private String appBase;
	/**
	 * Relative to the install directory and joined to it by plain string concatenation. With
	 * install path /opt/tomcat/ and bin/startup.sh this gives /opt/tomcat/bin/startup.sh; without
	 * the trailing separator it would give /opt/tomcatbin/startup.sh.
	 */
	private String startShell;
	private String shutdownShell;
	private String logPath;
	private String remark;

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getShutdownPort() {
		return shutdownPort;
	}

	public void setShutdownPort(Integer shutdownPort) {
		this.shutdownPort = shutdownPort;
	}

	public String getOtherPort() {
		return otherPort;
	}

	public void setOtherPort(String otherPort) {
		this.otherPort = otherPort;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppBase() {
		return appBase;
	}

	public void setAppBase(String appBase) {
		this.appBase = appBase;
	}

	public String getStartShell() {
		return startShell;
	}

	public void setStartShell(String startShell) {
		this.startShell = startShell;
	}

	public String getShutdownShell() {
		return shutdownShell;
	}

	public void setShutdownShell(String shutdownShell) {
		this.shutdownShell = shutdownShell;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
