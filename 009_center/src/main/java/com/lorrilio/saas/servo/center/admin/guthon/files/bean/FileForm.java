/*
 * Request form for the system file manager: a root, a system group, a path, and a host given by ip
 * and port.
 */
package com.lorrilio.saas.servo.center.admin.guthon.files.bean;

import com.lorrilio.framework.boot.forms.form.BaseForm;

/**
 * 系统文件管理表单
 */
public class FileForm extends BaseForm {

	private String root;
	private String sysGroupId;
	private String path;
	private String ip;
	/**
	 * Integer rather than int, so an absent port binds as null instead of 0.
	 */
	private Integer port;

	/**
	 * All other fields the form carries come from BaseForm.
	 */
	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getSysGroupId() {
		return sysGroupId;
	}

	public void setSysGroupId(String sysGroupId) {
		this.sysGroupId = sysGroupId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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
}
