/*
 * Handles HTTP requests for managing users; the class carries LOCAL_ADMIN auth, and list carries
 * its own USER10. Each handler reads a form or request parameters, validates them, and delegates
 * to UserAdminService, passing the caller's own user type along. A BaseException becomes an error
 * Ajax result with its message; any other exception is logged first and reported the same way.
 * Passwords are set to null on returned users before they are put in the response.
 */
package com.lorrilio.saas.servo.center.admin.user.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.user.service.UserAdminService;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;
import com.lorrilio.saas.servo.center.domain.model.login.form.SvUsersVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/basesetup/users/*")
@RequestAuth(Auth.LOCAL_ADMIN)
public class UserAdminAction extends BaseOpenAction {

	@Autowired
	private UserAdminService userAdminService;

	@Autowired
	private BillNoComps billNoComps;
	
	@RequestAuth(Auth.USER10)
	@RequestMapping("list.htm")
	public String list() {
		SvUsersVo form = this.getForm(SvUsersVo.class);
		List<SvUsers>list = userAdminService.findPage(form);
		//安全起见 密码设置为空
		list.forEach(item->item.setPassword(null));
		this.setBean("list", list);
		return mobileAjaxReturn();
	}
	
	@RequestMapping("saveUserInfo.htm")
	public String saveUserInfo() {
		SvUsersVo form = this.getForm(SvUsersVo.class);
		try {
			// An empty userId marks a new user: isNew is set to 1 and an ID is taken from
			// BillNoComps before saving.
			if(StringUtil.isNull(form.getUserId())) {
				//新增
				form.setIsNew(1);
				form.setUserId(billNoComps.getAdminUserId());
			}
			SvUsers user = userAdminService.saveUserInfo(form);
			user.setPassword(null);//密码置为空
			this.setBean("user", user);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return this.errAjaxResult(e.getMessage());
		}
	}
	
	/**变更用户权限**/
	@RequestMapping("changeUserAuth.htm")
	public String changeUserAuth() {
		// getUser() runs outside the try, so a failure there is not turned into an error result.
		User user = getUser();
		String userId = this.getParameter("userId");
		String userType = this.getParameter("userType");
		try {
			StringUtil.checkInput(userId, "请选择需要操作的用户");
			StringUtil.checkInput(userType, "请选择需要操作的权限类型");
			// Self-targeting is refused, and so is granting a type above the caller's own: caller
			// type 50 asking for 100 fails, while 100 granting 100 passes.
			if(StringUtil.equals(userId, user.getUserId())) {
				BaseException.throwException("您不可以对自己进行操作");
			}
			// A non-numeric userType throws NumberFormatException, which the generic catch logs
			// and returns as an error.
			int ut = Integer.parseInt(userType);
			if(user.getUserType()<ut) {
				BaseException.throwException("您没有权限赋予用户更高权限");
			}
			userAdminService.changeUserAuth(userId,ut,user.getUserType());
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return this.errAjaxResult(e.getMessage());
		}
	}
	
	/**变更用户状态**/
	@RequestMapping("changeUserStatus.htm")
	public String changeUserStatus() {
		User user = getUser();
		String userId = this.getParameter("userId");
		String status = this.getParameter("status");
		try {
			StringUtil.checkInput(userId, "请选择需要操作的用户");
			StringUtil.checkInput(status, "请选择需要操作的状态");
			// Changing one's own status is refused; a non-numeric status fails in parseInt and
			// lands in the generic catch.
			if(StringUtil.equals(userId, user.getUserId())) {
				BaseException.throwException("您不可以对自己进行操作");
			}
			int s = Integer.parseInt(status);
			userAdminService.changeUserStatus(userId,s,user.getUserType());
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return this.errAjaxResult(e.getMessage());
		}
	}
	
	/**变更用户密码**/
	@RequestMapping("changeUserPass.htm")
	public String changeUserPass() {
		User user = getUser();
		String userId = this.getParameter("userId");
		String pass = this.getParameter("pass");
		try {
			StringUtil.checkInput(userId, "请选择需要操作的用户");
			StringUtil.checkInput(pass, "请填写新密码");
			// No self check is made here, unlike the other change handlers.
			if(pass.length()!=32) { //32位密文
				BaseException.throwException("密码必须为密文");
			}
			userAdminService.changeUserPass(userId,pass,user.getUserType());
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return this.errAjaxResult(e.getMessage());
		}
	}
	
	/**删除用户**/
	@RequestMapping("removeUser.htm")
	public String removeUser() {
		User user = getUser();
		String userId = this.getParameter("userId");
		try {
			StringUtil.checkInput(userId, "请选择需要操作的用户");
			// Removing the caller's own account is refused before the service is called.
			if(StringUtil.equals(userId, user.getUserId())) {
				BaseException.throwException("您不可以对自己进行操作");
			}
			userAdminService.removeUser(userId,user.getUserType());
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return this.errAjaxResult(e.getMessage());
		}
	}
}
