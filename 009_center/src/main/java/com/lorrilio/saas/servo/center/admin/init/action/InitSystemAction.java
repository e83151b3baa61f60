/*
 * Handles first-time system setup over unauthenticated endpoints. initSystem parses the JSON form
 * and refuses if SystemInitInfoComps already reports a non-zero state. Otherwise it creates the
 * admin login and records the new state. For state 2 it restarts the service on a background
 * thread and sets a flag that ask.htm reports, so the client can poll for the restart.
 */
package com.lorrilio.saas.servo.center.admin.init.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.os.OsInfo;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.init.bean.InitDataForm;
import com.lorrilio.saas.servo.center.admin.init.comps.SystemInitInfoComps;
import com.lorrilio.saas.servo.center.admin.installpack.OsServerTools;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/init/*")
@RequestAuth(Auth.NO_AUTH)
public class InitSystemAction extends BaseOpenAction {

	@Autowired
	private LoginService loginService;

	@Autowired
	private BillNoComps billNoComps;

	@Autowired
	private SystemInitInfoComps systemInitInfoComps;

	/**
	 * Set once a restart has been started; ask reads it, and nothing in this class resets it.
	 */
	private boolean isInitRestart = false;

	/**
	 * Synchronized so that two concurrent requests cannot both pass the already-initialized check
	 * and run setup twice.
	 */
	@RequestMapping("initSystem.htm")
	public synchronized String initSystem() {
		// 存放json数据进行分析。
		String json = this.getParameter("json");
		InitDataForm form = StringUtil.fromJson(json, InitDataForm.class);
		if (null == form) {
			return errAjaxResult("参数错误");
		}
		if (0 != this.systemInitInfoComps.isDbInit()) {
			return errAjaxResult("系统已初始化");
		}
		try {
			String userId = this.billNoComps.getAdminUserId();
			form.setUserId(userId);
			this.loginService.initSystemLogin(form);
			this.systemInitInfoComps.setDbInitOkStatus(form.getDbType());
			// Re-read after setting: a dbType of 0 yields 1, and any other type yields 2.
			int isInit = this.systemInitInfoComps.isDbInit();
			this.setBean("isInit", isInit);
			// No restart follows on the built-in DB, so the new unit and system type are read now.
			if (1 == isInit) {
				RegistUtil.init();
			}
			if (2 == isInit) {
				this.isInitRestart = true;
				// Runs the restart off the request thread so that mobileAjaxReturn can still
				// answer; an IOException is only logged.
				new Thread(new Runnable() {
					@Override
					public void run() {
						OsInfo os = new OsInfo();
						try {
							InitSystemAction.this.log.info("开始尝试重启服务....");
							if (os.isWindows()) {
								OsServerTools.restartWinService();
							} else {
								OsServerTools.restartLinuxService();
							}
						} catch (IOException e) {
							log.error(e.getMessage(), e);
						}
					}
				}).start();
			}
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * Reports 1 once a restart has been started and 0 otherwise, for polling clients.
	 */
	@RequestMapping("ask.htm")
	public String ask() {
		this.setBean("isInitRestart", this.isInitRestart ? 1 : 0);
		return mobileAjaxReturn();
	}

}
