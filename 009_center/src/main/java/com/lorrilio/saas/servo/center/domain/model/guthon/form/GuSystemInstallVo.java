/*
 * Form object for installing or changing one instance of a group system, naming the sysGroupId,
 * host IP, install path and a configUpgrade value. It holds both the new port and the current
 * port, so one request can describe moving an instance from oldPort to port; nothing here checks
 * that they differ or lie in the valid port range.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 安装实例表单
 */
public class GuSystemInstallVo extends BaseVo {

	private String sysGroupId;
	private String ip;
	// 新端口
	private Integer port;
	// 当前端口
	private Integer oldPort;
	private String installPath;
	private Integer configUpgrade;

	public String getSysGroupId() {
		return sysGroupId;
	}

	public void setSysGroupId(String sysGroupId) {
		this.sysGroupId = sysGroupId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getOldPort() {
		return oldPort;
	}

	public void setOldPort(Integer oldPort) {
		this.oldPort = oldPort;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public Integer getConfigUpgrade() {
		return configUpgrade;
	}

	public void setConfigUpgrade(Integer configUpgrade) {
		this.configUpgrade = configUpgrade;
	}
}
