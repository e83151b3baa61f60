/*
 * One logged-in server user: name, login IP as text and login time. It has only fields and
 * accessors; the Date is kept by reference, so changes to it show through.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.util.Date;

/**
 * 当前登录的用户
 */
public class ServerUserBean {

	private String userName;
	private String loginIP;
	private Date loginTime;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}
}
