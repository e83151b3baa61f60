/*
 * Exposes two endpoints that install and remove the file service by passing their input to
 * FsTools. install binds the JSON request body to a FileServiceBean, while remove reads a "path"
 * request parameter. Any exception is returned as errAjaxResult with its message, and nothing is
 * logged.
 */
package com.lorrilio.saas.servo.client.apps.fileservice.action;

import com.lorrilio.saas.servo.api.bean.fileservice.FileServiceBean;
import com.lorrilio.saas.servo.client.apps.fileservice.tools.FsTools;
import com.lorrilio.servo.core.common.action.BaseServoAction;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**<br>
 * <b>功能：</b>文件服务操作<br>
 */
@Controller
@ResponseBody
@RequestMapping("/servo/client/fileservice/*")
public class FileServiceAction extends BaseServoAction {
	
	@RequestMapping("install.htm")
	public String install(@RequestBody FileServiceBean config) {
		try {
			FsTools.install(config);
			return mobileAjaxReturn();
		} catch (Exception e) {
			return errAjaxResult(e.getMessage());
		}		
	}
	
	/**
	 * 
	 * 卸载ftp文件服务<br>
	 * 
	 * @return
	 */
	@RequestMapping("remove.htm")
	public String remove() {
		// The value is passed to FsTools.remove without any check.
		String path = getParameter("path");
		try {
			FsTools.remove(path);
			return mobileAjaxReturn();
		}catch(Exception e) {
			return errAjaxResult(e.getMessage());
		}
	}
}
