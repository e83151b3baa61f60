/*
 * Declares the account operations: listing, fetching and counting users, checking a login,
 * changing a password, and first-time setup of system configuration and the admin account.
 */
package com.lorrilio.saas.servo.center.admin.login.service;

import com.lorrilio.saas.servo.center.admin.init.bean.InitDataForm;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;

import java.util.List;

public interface LoginService {
	
	public List<SvUsers> getUsers();

	/**
	 * 验证用户是否存在并返回用户信息
	 */
	public SvUsers checkUserLogin(String userId, String password, String loginIp);

	/**
	 * 更新用户密码
	 */
	public void updateUserPassword(String userId, String oldPwd, String newPwd);

	/**
	 * 初始化系统
	 */
	public void initSystemLogin(InitDataForm form);

	public int getUserCount();

	public void initAdminUser(InitDataForm form);
	
	public SvUsers getUser(String userId);
}
