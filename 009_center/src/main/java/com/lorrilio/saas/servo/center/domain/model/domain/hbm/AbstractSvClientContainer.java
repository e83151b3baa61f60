/*
 * Mapped base class for an SV_CLIENT_CONTAINER row, keyed by containerId, with the host ip, main
 * and shutdown ports, extra ports, type, version, app base, start and shutdown commands, install
 * date and paths, status, error text and remark. Every String setter trims its argument and maps
 * null to null. Integer and Date values are stored unchanged, so the documented status codes 1, 2
 * and 9 are not enforced here.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_CLIENT_CONTAINER 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClientContainer extends BaseModel {

	/**
	 * 容器ID, 主键
	 */
	private String containerId;
	private String containerName;
	private String ip;
	private Integer port;
	/**
	 * Separate Integer port next to the main port, stored as given.
	 */
	private Integer shutdownPort;
	/**
	 * Free text rather than a number, so several ports can be listed without parsing.
	 */
	private String otherPort;
	/**
	 * Integer type code, stored without validation.
	 */
	private Integer type;
	private String version;
	/**
	 * Trimmed directory text.
	 */
	private String appBase;
	private String startShell;
	private String shutdownShell;
	private Date installDate;
	private String installPath;
	private String logPath;

	/**
	 * 状态 1新建 2运行 9停止或错误
	 */
	private Integer status;
	private String errMsg;
	private String remark;
	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		// Trimming the key keeps " c1 " and "c1" the same id. The service entity also trims its
		// containerId, so the two match after setting.
		this.containerId = containerId == null ? null : containerId.trim();
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName == null ? null : containerName.trim();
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
		this.otherPort = otherPort == null ? null : otherPort.trim();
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
		this.version = version == null ? null : version.trim();
	}

	public String getAppBase() {
		return appBase;
	}

	public void setAppBase(String appBase) {
		this.appBase = appBase == null ? null : appBase.trim();
	}

	public String getStartShell() {
		return startShell;
	}

	public void setStartShell(String startShell) {
		// The command is trimmed, so "./start.sh\n" is stored as "./start.sh". Leading or trailing
		// whitespace that a command needs would be lost.
		this.startShell = startShell == null ? null : startShell.trim();
	}

	public String getShutdownShell() {
		return shutdownShell;
	}

	public void setShutdownShell(String shutdownShell) {
		this.shutdownShell = shutdownShell == null ? null : shutdownShell.trim();
	}

	public Date getInstallDate() {
		return installDate;
	}

	public void setInstallDate(Date installDate) {
		this.installDate = installDate;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath == null ? null : installPath.trim();
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath == null ? null : logPath.trim();
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		// Any Integer is accepted, not only 1, 2 or 9.
		this.status = status;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		// Trimmed error text, kept separately from status.
		this.errMsg = errMsg == null ? null : errMsg.trim();
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark == null ? null : remark.trim();
	}
}
