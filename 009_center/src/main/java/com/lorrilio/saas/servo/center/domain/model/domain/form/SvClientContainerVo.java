/*
 * Query and edit form for a container, holding its id, name, ip, status, log path, start and
 * shutdown commands, extra ports and remark. Its setters store values exactly as given and do not
 * trim them, unlike AbstractSvClientContainer.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 容器查询及修改表单
 */
public class SvClientContainerVo extends BaseVo {

	/**
	 * Identifier of the container. In AbstractSvClientContainer the same field is the primary key.
	 */
	private String containerId;
	private String containerName;
	private String ip;
	/**
	 * Any Integer is accepted. The container entity documents 1 new, 2 running and 9 stopped or
	 * error.
	 */
	private Integer status;
	private String logPath;
	private String startShell;
	private String shutdownShell;
	/**
	 * Held as a String, not a number, so this form never parses or range-checks it.
	 */
	private String otherPort;
	private String remark;

	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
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

	public String getOtherPort() {
		return otherPort;
	}

	public void setOtherPort(String otherPort) {
		this.otherPort = otherPort;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
