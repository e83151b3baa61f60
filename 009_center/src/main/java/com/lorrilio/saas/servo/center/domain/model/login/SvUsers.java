package com.lorrilio.saas.servo.center.domain.model.login;

import com.lorrilio.saas.servo.center.domain.model.login.hbm.AbstractSvUsers;

/**
 * SvUsers 实体
 * 说明：用户信息
 */
public class SvUsers extends AbstractSvUsers {

	public SvUsers() {
		super();
	}
	
	/**
	 * @param userId PK , USER_ID (userId)
	 * @param userName 用户name , USER_NAME (userName)
	 * @param userType user_type(必填) , USER_TYPE (userType)
	 */
	public SvUsers(String userId, String userName, Integer userType) {
		// Values go through the setters, so any normalising in them applies. Status, loginId and
		// all other columns stay unset.
		setUserId(userId);
		setUserName(userName);
		setUserType(userType);
	}
	
	/**
	 * @param userId PK , USER_ID (userId)
	 * @param loginId login_id , LOGIN_ID (loginId)
	 * @param userName user_name , USER_NAME (userName)
	 * @param userType user_type(必填) , USER_TYPE (userType)
	 * @param status status , STATUS (status)
	 */
	public SvUsers(String userId, String loginId, String userName, Integer userType, Integer status) {
		setUserId(userId);
		setLoginId(loginId);
		setUserName(userName);
		setUserType(userType);
		setStatus(status);
	}
}
