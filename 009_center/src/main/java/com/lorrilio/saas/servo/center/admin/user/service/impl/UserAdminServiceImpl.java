/*
 * Carries out user administration on SvUsers. Listing goes straight to UserAdminDao. The create,
 * update, type, status, password and removal calls validate their input, load the user through
 * LoginService, and persist through BaseService save, update or delete on the DAO that
 * getEntityDao returns. The type, status, password and removal calls first compare the target's
 * user type with the given level.
 */
package com.lorrilio.saas.servo.center.admin.user.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.PassTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.admin.user.dao.UserAdminDao;
import com.lorrilio.saas.servo.center.admin.user.service.UserAdminService;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;
import com.lorrilio.saas.servo.center.domain.model.login.form.SvUsersVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userAdminService")
public class UserAdminServiceImpl extends BaseService implements UserAdminService {
	@Autowired
	private UserAdminDao userAdminDao;
	@Autowired
	private LoginService loginService;

	protected EntityDao getEntityDao() {
		return userAdminDao;
	}

	@Override
	public List<SvUsers> findPage(SvUsersVo form) {
		return userAdminDao.findPage(form);
	}

	@Override
	public SvUsers saveUserInfo(SvUsersVo form) {
		StringUtil.checkInput(form.getUserName(), "请填写用户姓名");
		// isNew equal to 1 creates a user; any other value updates an existing one, changing only
		// its name and mobile.
		if (form.getIsNew() == 1) {
			StringUtil.checkInput(form.getLoginId(), "请填写用户登录名");
			// A count above zero means the login id is taken, so a duplicate is refused before
			// anything is copied.
			int c = userAdminDao.getUserLoginIdCount(form.getLoginId());
			if (c > 0) {
				BaseException.throwException("登录名[{}]已存在，不可重复", form.getLoginId());
			}
			SvUsers user = this.copyProperties(SvUsers.class, form);
			// A password given with the form is stored the way login checks it.
			if (StringUtil.isNotNull(user.getPassword())) {
				user.setPassword(PassTools.createPassword(user.getUserId(), user.getPassword()));
			}
			// New accounts start with status 1, user type 10 and isNeedReset 0, whatever the form
			// carried.
			user.setStatus(1);
			user.setUserType(10);
			user.setAddDate(this.getDate());
			user.setIsNeedReset(0);
			this.save(user);
			return user;
		} else {
			SvUsers user = loginService.getUser(form.getUserId());
			if (null == user) {
				BaseException.throwException("用户[{}]已不存在", form.getUserId());
			}
			user.setUserName(form.getUserName());
			user.setMobile(form.getMobile());
			this.update(user);
			return user;
		}
	}

	@Override
	public void changeUserAuth(String userId, int ut, int cut) {
		// Only the three user types 10, 30 and 100 are accepted.
		if (ut != 10 && ut != 30 && ut != 100) {
			BaseException.throwException("无法识别权限类型[{}]", ut);
		}
		SvUsers user = loginService.getUser(userId);
		if (null == user) {
			BaseException.throwException("用户[{}]已不存在", userId);
		}
		// A target whose type is above cut is refused: with cut 30, users of type 10 or 30 can be
		// changed, but a type 100 user cannot.
		if (user.getUserType() > cut) {
			BaseException.throwException("不可操作账户权限级别高于您的权限的账户");
		}
		user.setUserType(ut);
		this.update(user);
	}

	@Override
	public void changeUserStatus(String userId, int s, int cut) {
		if (s != 0 && s != 1) {
			BaseException.throwException("无法识别状态类型[{}]", s);
		}
		SvUsers user = loginService.getUser(userId);
		if (null == user) {
			BaseException.throwException("用户[{}]已不存在", userId);
		}
		if (user.getUserType() > cut) {
			BaseException.throwException("不可操作账户权限级别高于您的权限的账户");
		}
		user.setStatus(s);
		this.update(user);
	}

	@Override
	public void changeUserPass(String userId, String pass, int cut) {
		SvUsers user = loginService.getUser(userId);
		if (null == user) {
			BaseException.throwException("用户[{}]已不存在", userId);
		}
		if (user.getUserType() > cut) {
			BaseException.throwException("不可操作账户权限级别高于您的权限的账户");
		}
		if (StringUtil.isNull(pass)) {
			BaseException.throwException("请传值密码");
		}
		// The incoming password must be exactly 32 characters. It is then combined with userId by
		// PassTools before storing, the same call used when creating users.
		if (pass.length() != 32) {
			BaseException.throwException("密码必须是密文");
		}
		pass = PassTools.createPassword(userId, pass);
		user.setPassword(pass);
		user.setLastUpPass(this.getDate());
		// A new password clears the error date and error count and stamps lastUpPass with the
		// current date.
		user.setErrDate(null);
		user.setErrTimes(0);
		this.update(user);
	}

	@Override
	public void removeUser(String userId, int userType) {
		SvUsers user = loginService.getUser(userId);
		// Removing a user that no longer exists is a silent no-op rather than an error.
		if (null == user) {
			return;
		}
		if (user.getUserType() > userType) {
			BaseException.throwException("不可删除账户权限级别高于您的权限的账户");
		}
		// The GuProjectAuth rows are deleted before the user row itself.
		userAdminDao.clearUserBussinessData(userId);
		this.delete(user);
	}
}
