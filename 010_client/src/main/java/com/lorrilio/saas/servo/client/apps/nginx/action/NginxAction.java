/*
 * Exposes nginx control over HTTP under /servo/client/nginx/, with each handler calling one static
 * NginxTools operation. Any exception is logged and turned into an error result carrying its
 * message; otherwise the inherited success result is returned.
 */
package com.lorrilio.saas.servo.client.apps.nginx.action;

import com.lorrilio.saas.servo.api.bean.nginx.NginxServer;
import com.lorrilio.saas.servo.client.apps.nginx.tools.NginxTools;
import com.lorrilio.servo.core.common.action.BaseServoAction;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ResponseBody
@RequestMapping("/servo/client/nginx/*")
public class NginxAction extends BaseServoAction {

	/**
	 * Start, stop and restart take no input, so failures of the Windows or config checks in
	 * NginxTools come back here as the error result.
	 */
	@RequestMapping(value = "start.htm")
	public String start() {
		try {
			NginxTools.start();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}
	
	@RequestMapping(value = "stop.htm")
	public String stop() {
		try {
			NginxTools.stop();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}
	
	@RequestMapping(value = "restart.htm")
	public String restart() {
		try {
			NginxTools.restart();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}
	
	/**
	 * The request body is the complete server block to add, or to replace when its server name
	 * already exists.
	 */
	@RequestMapping(value = "update.htm")
	public String update(@RequestBody NginxServer server) {
		try {
			NginxTools.updateHost(server);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}
	
	@RequestMapping(value = "remove.htm")
	public String remove() {
		// The host parameter is compared with server_name; an unknown host leaves the file
		// untouched and still returns success.
		String host = getParameter("host");
		try {
			NginxTools.removeHost(host);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}
}
