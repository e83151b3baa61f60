/*
 * Spring MVC endpoints under /servo/center/db/ that test a database connection and create, drop or
 * initialize a database together with its user. Each endpoint first runs checkAndGetForm to bind
 * and validate the connection fields, then delegates to DbTools. Any exception is logged and
 * turned into an error AJAX result carrying its message; otherwise an empty success result is
 * returned.
 */
package com.lorrilio.saas.servo.center.apis.saas.db.action;

import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.lorrilio.saas.servo.center.apis.saas.db.form.DbForm;
import com.lorrilio.saas.servo.center.apis.saas.db.tools.DbTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/center/db/*")
public class DbAction extends BaseMobileAction {

	private static Logger log = LoggerFactory.getLogger(DbAction.class);
	
	
	@RequestMapping("connectTest.htm")
	public String connectTest() {
		try {
			DbForm form = checkAndGetForm();
			// Uses the form's dbName as given; only the create, drop and init endpoints default a
			// database name.
			DbTools.connectTest(form.getDbType(), form.getDbName(), form.getIp(), form.getPort(), form.getUser(), form.getPass());
		}catch (Exception e) {
			log.error(e.getMessage());
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * pass and newPass are read from the raw request after binding, so an absent parameter leaves
	 * them null. Missing ip, user or pass, or a zero port, throws a BaseException with the prompt
	 * text, which the calling endpoint catches.
	 */
	private DbForm checkAndGetForm() {
		DbForm form = super.getForm(DbForm.class);
		form.setPass(this.getRequest().getParameter("pass"));
		form.setNewPass(this.getRequest().getParameter("newPass"));
		StringUtil.checkInput(form.getIp(), "请填写数据库IP");
		if(NumberTools.isZero(form.getPort())) {
			BaseException.throwException("请填写数据库端口");
		}
		StringUtil.checkInput(form.getUser(), "请填写数据库登录用户");
		StringUtil.checkInput(form.getPass(), "请填写数据库登录密码");
		return form;
	}
	
	@RequestMapping("createDb.htm")
	public String createDb() {
		DbForm form;
		try {
			form = checkAndGetForm();
			// A blank target name falls back to the new user's name, e.g. newUser app1 with no
			// newDbName passes app1 as the database name.
			if(StringUtil.isBlank(form.getNewDbName())) {
				form.setNewDbName(form.getNewUser());
			}
			DbTools.createDbAndUser(form);
			return mobileAjaxReturn(); 
		}catch (Exception e) {
			log.error(e.getMessage());
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("dropDbAndUser.htm")
	public String dropDbAndUser() {
		DbForm form;
		try {
			form = checkAndGetForm();
			// 与 createDb 相同：未传库名时库名即用户名
			if(StringUtil.isBlank(form.getNewDbName())) {
				form.setNewDbName(form.getNewUser());
			}
			DbTools.dropDbAndUser(form);
			return mobileAjaxReturn();
		}catch (Exception e) {
			log.error(e.getMessage());
			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping("initDatabase.htm")
	public String initDatabase() {
		DbForm form;
		try {
			form = checkAndGetForm();
			if(StringUtil.isBlank(form.getNewDbName())) {
				form.setNewDbName(form.getNewUser());
			}
			DbTools.initDatabase(form);
			return mobileAjaxReturn();
		}catch (Exception e) {
			// Only this endpoint logs the full stack trace; the others log just the message.
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
}
