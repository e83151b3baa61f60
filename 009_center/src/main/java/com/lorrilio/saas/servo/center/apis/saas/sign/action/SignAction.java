/*
 * Endpoints to replace the transfer key at runtime and to report server time.
 */
package com.lorrilio.saas.servo.center.apis.saas.sign.action;

import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/***
 * /servo/center/saas/sign/change.htm?mac=... -- 修改密钥
 * <br>
 */
@Controller
@RequestMapping("/servo/center/saas/sign/*")
public class SignAction  extends BaseMobileAction {
	
	@Autowired
	private SvConfigService svConfigService;
	
	/** 远程修改TRAN_MAC值，旧值保留到LAST_MAC */
	@RequestMapping("change.htm")
	public String change() {
		String newmac =getParameter("mac");
		if(StringUtil.isNull(newmac)) {
			return errAjaxResult("没有传值新密钥");
		}
		try {
			// The key is persisted first; if saveConfig throws, the in-memory SvVar values stay as
			// they were and the error text is returned.
			svConfigService.saveConfig("TRAN_MAC", newmac);
			// LAST_MAC must be assigned before TRAN_MAC is overwritten, otherwise the old key
			// would be lost.
			SvVar.LAST_MAC = SvVar.TRAN_MAC;
			SvVar.TRAN_MAC = newmac;
			return mobileAjaxReturn();
		}catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch (Exception e) {
			log.error(e.getMessage(),e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	/** 获取服务器时间，允许当前所有人(包括未登录用户可以访问) */
	@RequestMapping("getTime.htm")
	@RequestAuth(Auth.NO_AUTH)
	public String getTime() {
		// Milliseconds since the epoch, sent as a string; NO_AUTH lets callers without a login
		// read it.
		return okAjaxResult(System.currentTimeMillis()+"");
	}
}
