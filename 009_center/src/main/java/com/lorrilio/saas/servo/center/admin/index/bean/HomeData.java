/*
 * Carries the home page summary built by getHomeInfo: host and service counts, the main and date
 * version strings, and the registration data. It has plain fields with getters and setters and no
 * logic.
 */
package com.lorrilio.saas.servo.center.admin.index.bean;

import com.lorrilio.saas.servo.center.admin.index.regist.bean.RegistData;

public class HomeData {
	
	/**
	 * Both counts stay 0 until their setters are called.
	 */
	private int hostNum;
	
	private int serviceNum;
	
	private String mainVersion;
	
	private String dateVersion;
	
	private RegistData regist;
	
	public int getHostNum() {
		return hostNum;
	}
	
	public void setHostNum(int hostNum) {
		this.hostNum = hostNum;
	}
	
	public int getServiceNum() {
		return serviceNum;
	}
	
	public void setServiceNum(int serviceNum) {
		this.serviceNum = serviceNum;
	}
	
	public String getMainVersion() {
		return mainVersion;
	}
	
	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}
	
	public String getDateVersion() {
		return dateVersion;
	}
	
	public void setDateVersion(String dateVersion) {
		this.dateVersion = dateVersion;
	}
	
	public RegistData getRegist() {
		return regist;
	}
	
	public void setRegist(RegistData regist) {
		this.regist = regist;
	}
}
