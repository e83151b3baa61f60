/*
 * Extends the install record with an OS type, a state, an OS name, a docker flag and an
 * upgrade-pack value, each a plain field with a getter and setter.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuSystemInstall;

/**
 * 系统安装记录信息
 * 
 * 
 */
public class GuSystemInstall extends AbstractGuSystemInstall {
	
	private java.lang.Integer osType;
	
	private java.lang.Integer state;
	
	private java.lang.String osName;
	
	private Integer isDocker;
	
	/**
	 * A primitive int, unlike the boxed fields above, so it reads 0 rather than null when it was
	 * never set.
	 */
	private int haveUpgradePack;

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

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public Integer getIsDocker() {
		return isDocker;
	}

	public void setIsDocker(Integer isDocker) {
		this.isDocker = isDocker;
	}
	
	public int getHaveUpgradePack() {
		return haveUpgradePack;
	}

	public void setHaveUpgradePack(int haveUpgradePack) {
		this.haveUpgradePack = haveUpgradePack;
	}

}
