/*
 * Lists and ends processes on a managed server. Both handlers resolve the ip to a stored client
 * record and open a ServerApi on it. list returns the process list and the netstat list, and kill
 * sends one pid to be terminated.
 */
package com.lorrilio.saas.servo.center.admin.client.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.NetstatBean;
import com.lorrilio.saas.servo.api.bean.server.ProcessBean;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/servers/process/*")
@RequestAuth(Auth.USER10)
public class ServoProcessAction extends BaseOpenAction{
	
	@Autowired
	private ClientServoService servoService;
	
	@RequestMapping("list.htm")
	public String list(String ip) {
		
		try {
			if (StringUtil.isBlank(ip)) {
				BaseException.throwException("参数缺失！");
			}
			
			SvClient client = servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			ServerApi serverApi = ServerApi.init(client);
			
			// The two lists are fetched from the server in turn; if either call throws, nothing is
			// returned and the exception text becomes the error.
			List<ProcessBean> processes = serverApi.getProcessBeanList();
			List<NetstatBean> netstatList = serverApi.getNetstatList();
			
			setBean("processes", processes);
			setBean("netstatList", netstatList);
			
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("kill.htm")
	public String list(String ip, Integer pid) {
		try {
			if (StringUtil.isBlank(ip) || pid == null) {
				BaseException.throwException("参数缺失！");
			}
			if (pid < 1024) {
				BaseException.throwException("禁止结束系统进程！");
			}
			SvClient client = servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			ServerApi serverApi = ServerApi.init(client);
			
			serverApi.killProcess(pid);
			
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}	
}
