/*
 * Query form for listing servers by ip, operating system type, state and isDocker. Its setters
 * store values as given, without trimming.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 服务器查询表单
 */
public class SvClientVo extends BaseVo {

	private String ip;
	private Integer osType;
	/**
	 * Compared against the entity state codes 1 online and 2 offline.
	 */
	private Integer state;
	private Integer isDocker;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getOsType() {
		return osType;
	}

	public void setOsType(Integer osType) {
		this.osType = osType;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getIsDocker() {
		return isDocker;
	}

	public void setIsDocker(Integer isDocker) {
		this.isDocker = isDocker;
	}
}
