/*
 * Declares the user administration operations; the int cut argument is a level that the target
 * user's type must not exceed for the change to go ahead.
 */
package com.lorrilio.saas.servo.center.admin.user.service;

import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;
import com.lorrilio.saas.servo.center.domain.model.login.form.SvUsersVo;

import java.util.List;

public interface UserAdminService {
	public List<SvUsers> findPage(SvUsersVo form);

	public SvUsers saveUserInfo(SvUsersVo form);

	public void changeUserAuth(String userId, int ut, int cut);

	public void changeUserStatus(String userId, int s, int cut);

	public void changeUserPass(String userId, String pass, int cut);

	public void removeUser(String userId, int userType);
}
