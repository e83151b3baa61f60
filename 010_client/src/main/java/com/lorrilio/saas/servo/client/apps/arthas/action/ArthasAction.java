/*
 * Exposes attach.htm, which hands the target ip and install path to ArthasTools.attach and returns
 * the resulting ArthasBean under data.arthas; any failure is logged with its stack trace and sent
 * back as an error reply carrying the exception message.
 */
package com.lorrilio.saas.servo.client.apps.arthas.action;

import com.lorrilio.saas.servo.client.apps.arthas.tools.ArthasTools;
import com.lorrilio.servo.core.common.action.BaseServoAction;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Arthas 诊断(ArthasApi)
 */
@Controller
@ResponseBody
@RequestMapping("/servo/client/arthas/*")
public class ArthasAction extends BaseServoAction {

	/**
	 * 附加到本机 path 安装的应用，data.arthas 为控制台地址
	 */
	@RequestMapping("attach.htm")
	public String attach(String ip, String path) {
		try {
			setBean("arthas", ArthasTools.attach(ip, path));
			return mobileAjaxReturn();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
}
