/*
 * Implements login checking, password change and first-time setup on top of LoginDao, which
 * getEntityDao hands to BaseService so this.update and this.save persist through it. A login
 * refuses accounts locked for the day, checks the password with PassTools, and records either a
 * failure count with its date or the new login time and IP. Setup validates the form and writes
 * the database config file, and only when no database type is given does it create the admin
 * account and store system or unit configuration.
 */
package com.lorrilio.saas.servo.center.admin.login.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.PassTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.admin.init.bean.InitDataForm;
import com.lorrilio.saas.servo.center.admin.init.comps.SystemInitInfoComps;
import com.lorrilio.saas.servo.center.admin.login.dao.LoginDao;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("loginService")
public class LoginServiceImpl extends BaseService implements LoginService {

	@Autowired
	private LoginDao loginDao;

	@Autowired
	private SystemInitInfoComps systemInitInfoComps;

	@Autowired
	private SvConfigService svConfigService;

	@Autowired
	private GuthonProjectService guthonProjectService;

	@Override
	protected EntityDao getEntityDao() {
		return loginDao;
	}

	@Override
	public List<SvUsers> getUsers() {
		return loginDao.getUsers();
	}

	/**
	 * Returns null both for an unknown user and for a wrong password; a locked account instead
	 * throws BaseException from checkErrTimes.
	 */
	@Override
	public SvUsers checkUserLogin(String userId, String password, String userip) {
		SvUsers bean = loginDao.getUser(userId);
		if (bean == null) {
			return null;
		}
		// 连续5次错误锁定当天无法登陆
		checkErrTimes(bean);
		// 校验密码是否一致
		boolean b = PassTools.checkPassword(bean.getUserId(), password, bean.getPassword());
		if (!b) {
			// A wrong password adds one to the count, with null counted as 0, and stamps today's
			// date, which checkErrTimes compares on the next attempt.
			Integer errtimes = (null == bean.getErrTimes() ? 0 : bean.getErrTimes());
			bean.setErrTimes(++errtimes);
			bean.setErrDate(getDate());
			this.update(bean);
			return null;
		}
		// 上次登录ip
		bean.setLastLoginTime(getDate());
		// Copy the old current IP into lastIp before curIp is overwritten; reversing these two
		// steps would lose the earlier address.
		bean.setLastIp(bean.getCurIp());

		// 更新对象保存
		bean.setCurIp(userip);
		// Clearing both count and date makes checkErrTimes return at once on the next login.
		bean.setErrTimes(0);
		bean.setErrDate(null);
		this.update(bean);
		return bean;
	}

	/**
	 * 检测错误尝试锁定
	 * 
	 * @param bean
	 */
	private void checkErrTimes(SvUsers bean) {
		if (null == bean.getErrDate()) { // 没有开始不做操作
			return;
		}
		Integer errtimes = (null == bean.getErrTimes() ? 0 : bean.getErrTimes());
		int errtime = 5;
		if (errtime == 0 || errtimes < errtime) {
			return;
		}

		// Days are compared as yyyyMMdd strings: errTimes 5 with errDate today throws, while
		// errTimes 5 with errDate yesterday resets the count on the bean, so a wrong password then
		// saves 1 and a right one saves 0.
		Date now = getDate();
		String today = Format.format("yyyyMMdd", now);
		String errdy = Format.format("yyyyMMdd", bean.getErrDate());
		if (today.equals(errdy)) { // 直接锁定
			throw new BaseException("该帐号已被锁定，请到开发者中心重置密码");
		}
		bean.setErrTimes(0);
		return;
	}

	@Override
	public void updateUserPassword(String userId, String oldpwd, String newpwd) {
		// Both passwords must be non-empty, the user must exist and the old password must check
		// out before the new one is passed with the user ID to PassTools.createPassword and saved
		// with the change date.
		if (StringUtil.isNull(oldpwd)) {
			BaseException.throwException("请填写旧密码");
		}
		if (StringUtil.isNull(newpwd)) {
			BaseException.throwException("请填写新密码");
		}
		SvUsers bean = loginDao.getUserFromUserId(userId);
		if (bean == null) {
			BaseException.throwException("用户不存在");
		}
		boolean b = PassTools.checkPassword(bean.getUserId(), oldpwd, bean.getPassword());
		if (!b) {
			BaseException.throwException("原密码错误");
		}
		newpwd = PassTools.createPassword(bean.getUserId(), newpwd);
		bean.setPassword(newpwd);
		bean.setLastUpPass(getDate());
		this.update(bean);
	}

	@Override
	public void initSystemLogin(InitDataForm form) {
		// 数据库配置
		if (NumberTools.isNotZero(form.getDbType())) {
			if (null == form.getDb()) {
				BaseException.throwException("请填写数据库信息");
			}
			StringUtil.checkInput(form.getDb().getPort(), "请填写数据库端口");
			StringUtil.checkInput(form.getDb().getUserName(), "请填写数据库用户");
			StringUtil.checkInput(form.getDb().getPass(), "请填写数据库用户登录密码");
			if(form.getDbType()==2) {
				//oracle 数据库不能缺省
				StringUtil.checkInput(form.getDb().getName(), "请填写Oracle的数据库名");
			}
			if(StringUtil.isNull(form.getDb().getName())) {
				form.getDb().setName(form.getDb().getUserName());
			}
			//测试数据库链接 
			systemInitInfoComps.connectTest(form.getDbType(),form.getDb());
		}
		if (NumberTools.isZero(form.getSysType())) {
			if (StringUtil.isNull(form.getUnitName())) {
				BaseException.throwException("请填写使用单位名称");
			}
		}
		// The config file is written for every db type; an IOException is logged and rethrown as a
		// BaseException carrying its message.
		try {
			systemInitInfoComps.createDbConfigFile(form);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			BaseException.throwException("写配置文件失败，请确认是否磁盘不足：{}", e.getMessage());
		}
		// With a database type set, setup stops here and no admin account is created.
		if (NumberTools.isNotZero(form.getDbType())) {
			return;
		}
		this.initAdminUser(form);
	}

	@Override
	public int getUserCount() {
		return loginDao.getUserCount();
	}

	@Override
	public void initAdminUser(InitDataForm form) {
		StringUtil.checkInput(form.getUserName(), "请填写管理员登录用户名");
		StringUtil.checkInput(form.getPass(), "请填写管理员登录密码");
		// The password must arrive as 32 characters; it is upper-cased before being passed with
		// the user ID to PassTools.createPassword.
		if (form.getPass().length() != 32) {
			BaseException.throwException("登录密码格式错误");
		}
		String userId = form.getUserId();
		SvUsers user = new SvUsers();
		user.setUserId(userId);
		user.setUserName(form.getUserName());
		String password = PassTools.createPassword(userId, form.getPass().toUpperCase());
		user.setLoginId(form.getUserName());
		user.setLastUpPass(getDate());
		// The new admin gets status 1, user type 100, no reset required, a login ID equal to the
		// user name, and an addDate identical to lastUpPass.
		user.setStatus(1);
		user.setAddDate(user.getLastUpPass());
		user.setIsNeedReset(0);
		user.setUserType(100);
		user.setPassword(password);
		this.save(user);
		// Flushing writes the user before the configuration and default project are saved.
		loginDao.flush();

		//系统配置
		if(NumberTools.isNotZero(form.getSysType())) {
			svConfigService.saveConfig("system.type","1");
		}else {
			//使用单位不存在默认为default
			if(StringUtil.isNull(form.getUnitName())) {
				form.setUnitName("Default");
			}
			svConfigService.saveConfig("regist.unit.name",form.getUnitName());
			//默认项目保存
			guthonProjectService.initDefaultProject(form);
		}
		
	}

	@Override
	public SvUsers getUser(String userId) {
		return loginDao.getUserFromUserId(userId);
	}
}
