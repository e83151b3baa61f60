/*
 * Serves the admin login endpoints: sign-in, a login-status check, logout and password change.
 * Sign-in first checks the captcha from BaseValidCodeAction, then validates the credentials
 * through LoginService. It copies the stored user into a User with a fresh GUID token, writes a
 * cookie built from the user id and that token, and registers the user with loginSessionTools. The
 * sign-in and status replies carry the same flags: product type, database initialisation and
 * outbound internet access.
 */
package com.lorrilio.saas.servo.center.admin.login.action;

import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.cache.comps.LoginSessionTools;
import com.lorrilio.framework.boot.forms.user.BaseUserForm;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.CookieTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.utils.HttpUtils;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.init.comps.SystemInitInfoComps;
import com.lorrilio.saas.servo.center.admin.login.action.base.BaseValidCodeAction;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.common.InstallAppUtils;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value={"/servo/admin/login/*"})
@RequestAuth(value=0)
public class LoginAction extends BaseValidCodeAction{

	@Autowired
	protected LoginService loginService;

	@Autowired
	protected SystemInitInfoComps systemInfo;	
	
	@RequestMapping(value={"doLogin.htm"})
	public String doLogin() {
		
		try {
			
			//1.验证随机数
			this.checkRandCode();

			String userId=getParameter("userId");
			
			String password=getParameter("pwd");
			
			User user=this.doLogin(userId, password);
			
			if(null==user)
				return this.errAjaxResult("用户名或者密码错误");
			
			//2.判断能否访问外网
			
			boolean isCanAccess=InstallAppUtils.isCanAccessInternate();
			
			this.setBean("isCanAccess", isCanAccess);
			
			//3.设置产品类型
			this.setBean("sysType", RegistUtil.getSysType());
			
			this.writeCookie(user, getRequest(), getResponse());
			
			this.setBean("user", user);
			
			this.setBean("isInit", systemInfo.isDbInit());
			
			return this.mobileAjaxReturn();		
		} catch (BaseException e) {

			return this.errAjaxResult(e.getMessage());
		} catch (Exception e) {

			this.log.error(e.getMessage(), e);
			
			return this.errAjaxResult("服务发生不可预知的内部错误，请联系您的系统管理员帮您看看吧！");
		}
	}
	
	protected User doLogin(String userId,String password) 
	{
		if(StringUtil.isNull(userId))
			BaseException.throwException("请输入登录名!");
		
		if(StringUtil.isNull(password))
			BaseException.throwException("请输入密码!");			
		
		// 登陆者IP
		String userip = HttpUtils.getIpAddr();

		try {

			SvUsers dsuser = loginService.checkUserLogin(userId, password, userip);
			
			this.checkUserLogin(dsuser);
			
			// A user record with no type gets 10, and that value is also copied into the
			// permission type below.
			if(null==dsuser.getUserType())
				dsuser.setUserType(10);
			
			User user=copyProperties(User.class, dsuser);
			
			// 设置当前登录sessionId
			user.setTokenId(StringUtil.GUID());
			
			// 设置权限类型
			user.setAuthType(user.getUserType());
			
			return user;
		} catch (BaseException e) {

			throw e;
		} catch (Exception e) {

			this.log.error(e.getMessage(), e);
			
			BaseException.throwException("服务发生不可预知的内部错误，请联系您的系统管理员帮您看看吧！");

			return null;
		}
	}	
	
	protected void writeCookie(BaseUserForm user,HttpServletRequest request,HttpServletResponse response) {

		String sessionId = user.getTokenId();

		// The cookie value is userId@token; for example, user admin with token abc gives
		// admin@abc.
		sessionId = user.getUserId() + "@" + sessionId;

		Cookie cookie = new Cookie(LoginSessionTools.LOGIN_COOKIE_NAME, sessionId);

		// A negative max age makes this a browser-session cookie, and path / sends it with every
		// request to the site.
		cookie.setMaxAge(-1);
		
		cookie.setPath("/");
		
		boolean isHttps = CookieTools.isHttps(request);

		// HTTPS responses pass the extra None argument to CookieTools; plain HTTP uses the
		// three-argument call.
		if (isHttps) 
			CookieTools.addCookie(response, cookie, true, "None");
		else
			CookieTools.addCookie(response, cookie, true);

		// Registers the user with loginSessionTools after the cookie has been added to the
		// response.
		loginSessionTools.putUser(user);
	}
		
	protected void delCookie(BaseUserForm user, HttpServletRequest request,HttpServletResponse response) {

		// 清除session中的用户session
		loginSessionTools.removeUser(user);

		// 清除cookie
		CookieTools.removeCookie(response, LoginSessionTools.LOGIN_COOKIE_NAME, "/");

		Cookie newcookie = request.getCookies()[0];
		
		newcookie.setMaxAge(0x0);
	}
	
	protected void checkUserLogin(SvUsers user) 
	{
		//1.判断用户名和密码
		if(null==user)
			BaseException.throwException("用户名或密码错误");
		
		//2.判断状态
		if(user.getStatus()==null||user.getStatus().intValue()==0)
			BaseException.throwException("该账号已停用，请联系管理员");
		
		//3.判断登录
		if(user.getStatus().intValue()==2)
			BaseException.throwException("该账号不允许登录，请联系管理员");
	}

	@RequestMapping(value={"ask.htm"})
	public String ask()
	{
		return this.mobileAjaxReturn();
	}
	
	//判断管理员是否登陆中
	@RequestMapping(value={"isLogin.htm"})
	public String isLogin()
	{
		// The user is null when no one is logged in, and the reply still carries the same flags as
		// a successful sign-in.
		User user=(User)getUser();
		
		this.setBean("user", user);
		
		this.setBean("sysType", RegistUtil.getSysType());
		
		this.setBean("isInit", systemInfo.isDbInit());
		
		boolean isCanAccess=InstallAppUtils.isCanAccessInternate();
		
		this.setBean("isCanAccess", isCanAccess);
		
		return this.mobileAjaxReturn();
	}
	
	@RequestMapping(value={"doLoginOut.htm"})
	public String doLoginOut() {

		User user = (User) getUser();
		
		// Logout with no current user still answers success.
		if (null == user) 
			return this.okAjaxResult("");

		this.delCookie(user, getRequest(), getResponse());

		// The logout is logged under the user's id after the session entry and cookie are cleared.
		this.writeLog(user.getUserId(), "用户登出", false);

		return this.okAjaxResult("");
	}
	
	@RequestMapping(value={"updatePassword.htm"})
	public String updatePassword() {
		User user = (User) getUser();
		
		if (null == user) 
			return this.errAjaxResult("请登录后再操作");
		
		String oldpwd=this.getParameter("oldpwd");
		
		String newpwd=this.getParameter("newpwd");

		try {

			// A BaseException from the service has its message returned; other exceptions are
			// logged and their message is returned as well.
			loginService.updateUserPassword(user.getUserId(), oldpwd, newpwd);
			
			return mobileAjaxReturn();

		} catch (BaseException e) {

			return this.errAjaxResult(e.getMessage());
		} catch (Exception e) {

			this.log.error(e.getMessage(), e);

			return this.errAjaxResult(e.getMessage());
		}
	}
}
