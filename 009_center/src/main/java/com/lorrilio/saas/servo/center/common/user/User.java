/*
 * Logged-in center user: BaseOpenUser plus a userName field with its own getter and setter.
 */
package com.lorrilio.saas.servo.center.common.user;

import com.lorrilio.faas.open.base.common.bean.user.BaseOpenUser;

/**
 * 中心登录用户（由 SvUsers 复制而来）
 */
public class User extends BaseOpenUser {

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
