/*
 * Mapped base class for an SV_CLIENT_SERVICE row, keyed by serviceId, with name, host ip, ports,
 * type, containerId, paths, start and shutdown commands, install date, status, error text and
 * remark. Every String setter trims its argument and maps null to null. Integer and Date setters
 * store values unchanged, so the type codes 1 and 2 described for container deployment are not
 * enforced here.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_CLIENT_SERVICE 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClientService extends BaseModel {

	/**
	 * 服务ID, 主键
	 */
	private String serviceId;
	private String serviceName;
	private String ip;
	private Integer port;
	/**
	 * Free text, so several ports can be listed. Trimmed on set.
	 */
	private String otherPort;

	/**
	 * 类型 1、2部署在容器内
	 */
	private Integer type;
	/**
	 * Container link. It is trimmed on set like the container's own key, so " c1 " on either side
	 * becomes "c1".
	 */
	private String containerId;
	private String installPath;
	private String logPath;
	private String startShell;
	private String shutdownShell;
	/**
	 * Stored unchanged.
	 */
	private Date installDate;
	/**
	 * Any Integer is accepted. No codes are checked here.
	 */
	private Integer status;
	private String errMsg;
	private String remark;
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		// Trims the primary key, so " s1 " and "s1" become the same stored id.
		this.serviceId = serviceId == null ? null : serviceId.trim();
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName == null ? null : serviceName.trim();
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

	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId == null ? null : containerId.trim();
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

	public String getStartShell() {
		return startShell;
	}

	public void setStartShell(String startShell) {
		// The command is trimmed, so trailing newlines or spaces are dropped before storage.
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg == null ? null : errMsg.trim();
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		// Trimmed free text.
		this.remark = remark == null ? null : remark.trim();
	}
}
