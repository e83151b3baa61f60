/*
 * Captcha check shared by login actions. The randCode parameter is compared, ignoring case, with
 * the value cached under the token read from the USER_LOGIN_RANDOM cookie.
 */
package com.lorrilio.saas.servo.center.admin.login.action.base;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.CookieTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

public class BaseValidCodeAction extends BaseOpenAction {
		
	private static final String LOGIN_RANDOM = "USER_LOGIN_RANDOM";
	
	/**
	 * 验证码校验
	 */
	protected void checkRandCode(){
		
		String randCode= this.getParameter("randCode");
		
		this.checkRandCode(randCode);
	}	
	
	/**
	 * 验证码校验
	 * 
	 * @param randCode
	 */
	protected void checkRandCode(String randCode) {

		if (StringUtil.isNull(randCode)) 
			BaseException.throwException("请输入验证码!");

		// 获取token
		
		String codetoken = CookieTools.getCookie(getRequest(), LOGIN_RANDOM);

		// 获取sessionCache
		Object key = this.sessionCacheTools.get(codetoken);

		// 清除缓存
		this.sessionCacheTools.remove(codetoken);

		// The cache entry is removed before this comparison, so one token allows only one attempt.
		// The cookie is cleared only after a match.
		if (null == key || !randCode.equalsIgnoreCase(key.toString())) 
			BaseException.throwException("验证码错误，请重试!");

		// 清除cookie
		CookieTools.removeCookie(getResponse(),LOGIN_RANDOM, "/");
	}
}
