/*
 * Exposes a server's firewall to the admin: list returns the rules from ServerApi for the server
 * found by ip, and modifyPort asks the same API to change a port rule. Both require the USER10
 * level and return BaseException messages as ajax errors, logging any other exception first.
 */
package com.lorrilio.saas.servo.center.admin.client.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.FirewallBean;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/servers/firewall/*")
@RequestAuth(Auth.USER10)
public class ServoFirewallAction extends BaseOpenAction {
	@Autowired
	private ClientServoService servoService;
	
	@RequestMapping("list.htm")
	public String list(String ip) {
		try {
			if (StringUtil.isBlank(ip)) {
				BaseException.throwException("参数缺失！");
			}
			SvClient client = this.servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			// The rules are returned under the key firewalls.
			List<FirewallBean> subFileList = ServerApi.init(client).getFirewallList();
			this.setBean("firewalls", subFileList);
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("modifyPort.htm")
	public String modifyPort(String ip, String name, String port, Integer type, Integer optType) {
		try {
			// name is not among the required values, so it may reach modifyFirewallPort blank; ip,
			// port, type and optType must all be present.
			if (StringUtil.isBlankOne(ip, port, type, optType)) {
				BaseException.throwException("参数缺失！");
			}
			SvClient client = this.servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			
			// port, type and optType are passed as received, with no range check in this method.
			ServerApi.init(client).modifyFirewallPort(name, port, type, optType);

			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		} 
	}
}
