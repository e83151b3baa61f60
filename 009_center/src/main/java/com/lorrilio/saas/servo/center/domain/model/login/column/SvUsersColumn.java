package com.lorrilio.saas.servo.center.domain.model.login.column;

/**
 * SvUsers 表成员字段类
 * 说明：用户信息
 */
public abstract class SvUsersColumn {

	/**
	 * 列名： USER_ID PK
	 * pk 用户id 30
	 */
	public static final String userId = "USER_ID";

	/**
	 * 最大长度： userId 30
	 */
	public static final int userIdLength = 30;

	/**
	 * 列名： USER_NAME
	 * 用户name 30
	 */
	public static final String userName = "USER_NAME";

	/**
	 * 最大长度： userName 30
	 */
	public static final int userNameLength = 30;

	/**
	 * 列名： PASSWORD
	 * password 32
	 */
	public static final String password = "PASSWORD";

	/**
	 * 最大长度： password 32
	 */
	public static final int passwordLength = 32;

	/**
	 * 列名： LOGIN_ID
	 * login_id 30
	 */
	public static final String loginId = "LOGIN_ID";

	/**
	 * 最大长度： loginId 30
	 */
	public static final int loginIdLength = 30;

	/**
	 * 列名： ROLSE_ID
	 * rolse_id 150
	 */
	public static final String rolseId = "ROLSE_ID";

	/**
	 * 最大长度： rolseId 150
	 */
	public static final int rolseIdLength = 150;

	/**
	 * 列名： LAST_UP_PASS
	 */
	public static final String lastUpPass = "LAST_UP_PASS";

	/**
	 * 列名： ERR_DATE
	 */
	public static final String errDate = "ERR_DATE";

	/**
	 * 列名： ERR_TIMES
	 * loginId输错的次数
	 */
	public static final String errTimes = "ERR_TIMES";

	/**
	 * 列名： LAST_VISITE_TIME
	 * 最后一次访问时间
	 */
	public static final String lastVisiteTime = "LAST_VISITE_TIME";

	/**
	 * 列名： LAST_LOGIN_TIME
	 * 最后一次登录时间
	 */
	public static final String lastLoginTime = "LAST_LOGIN_TIME";

	/**
	 * 列名： CUR_IP
	 * 当前的ip 60
	 */
	public static final String curIp = "CUR_IP";

	/**
	 * 最大长度： curIp 60
	 */
	public static final int curIpLength = 60;

	/**
	 * 列名： LAST_IP
	 * 最后一次访问的ip 60
	 */
	public static final String lastIp = "LAST_IP";

	/**
	 * 最大长度： lastIp 60
	 */
	public static final int lastIpLength = 60;

	/**
	 * 列名： STATUS
	 */
	public static final String status = "STATUS";

	/**
	 * 列名： USER_TYPE
	 * user_type(必填)
	 */
	public static final String userType = "USER_TYPE";

	/**
	 * 列名： ADD_DATE
	 */
	public static final String addDate = "ADD_DATE";

	/**
	 * 列名： TOKEN_ID
	 * token_id 32
	 */
	public static final String tokenId = "TOKEN_ID";

	/**
	 * 最大长度： tokenId 32
	 */
	public static final int tokenIdLength = 32;

	/**
	 * 列名： LAST_AREA
	 * last_area 50
	 */
	public static final String lastArea = "LAST_AREA";

	/**
	 * 最大长度： lastArea 50
	 */
	public static final int lastAreaLength = 50;

	/**
	 * 列名： CUR_AREA
	 * cur_area 50
	 */
	public static final String curArea = "CUR_AREA";

	/**
	 * 最大长度： curArea 50
	 */
	public static final int curAreaLength = 50;

	/**
	 * 列名： CUR_LOGIN_TIME
	 */
	public static final String curLoginTime = "CUR_LOGIN_TIME";

	/**
	 * 列名： MOBILE
	 * mobile 32
	 */
	public static final String mobile = "MOBILE";

	/**
	 * 最大长度： mobile 32
	 */
	public static final int mobileLength = 32;

	/**
	 * 列名： IS_NEED_RESET
	 */
	public static final String isNeedReset = "IS_NEED_RESET";

}
