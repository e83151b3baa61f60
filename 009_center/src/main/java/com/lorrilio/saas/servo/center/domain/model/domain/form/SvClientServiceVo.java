/*
 * Query and edit form for a service on a client, with its id, name, ip, status, container link,
 * type, port, paths, start and shutdown commands, extra ports and remark. Its setters store values
 * as given without trimming, unlike AbstractSvClientService, so surrounding whitespace stays here
 * until the value passes through a trimming setter.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 容器服务查询及修改表单
 */
public class SvClientServiceVo extends BaseVo {

	/**
	 * Identifier of the service. It is the primary key in AbstractSvClientService.
	 */
	private String serviceId;
	private String serviceName;
	private String ip;
	private Integer status;
	/**
	 * Container the service belongs to. The type comment below ties types 1 and 2 to deployment in
	 * a container.
	 */
	private String containerId;
	// 1、2:部署在容器内
	private Integer type;
	/**
	 * Main port as an Integer, so it may be null when the form leaves it out. otherPort below is
	 * free text.
	 */
	private Integer port;
	private String installPath;
	private String logPath;
	/**
	 * A String, so it can carry several ports or other text without any parsing here.
	 */
	private String otherPort;
	private String startShell;
	private String shutdownShell;
	private String remark;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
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

	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public String getOtherPort() {
		return otherPort;
	}

	public void setOtherPort(String otherPort) {
		this.otherPort = otherPort;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
