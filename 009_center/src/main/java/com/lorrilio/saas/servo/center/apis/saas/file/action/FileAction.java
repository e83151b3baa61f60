/*
 * HTTP endpoints that move files to registered client servers and inspect files there. Uploads
 * send the raw request body, with the file name and length in headers, to
 * FileUploadUtils.receiveFile. putFileToClient then forwards the received temporary file to the
 * client found by the ip header and deletes that file afterwards. The query endpoints find the
 * client by the ip parameter, delegate to FileCmdApi and put the result into the bean that
 * mobileAjaxReturn returns. An unknown client gives an error result.
 */
package com.lorrilio.saas.servo.center.apis.saas.file.action;

import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.common.FileUploadUtils;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/center/file/*")
public class FileAction extends BaseMobileAction {

	@Autowired
	private ClientServoService clientService;
	
	@RequestMapping("receive.htm")
	public String receive(HttpServletRequest request){
		try{
			String fileName = request.getHeader("FileName");
			if(StringUtil.isBlank(fileName)) {BaseException.throwException("请传值文件保存路径");}
			String fileLength = request.getHeader("FileLength");
			if(StringUtil.isBlank(fileLength)) {BaseException.throwException("请传值文件大小");}
			FileUploadUtils.receiveFile(request.getInputStream(), fileName, Long.parseLong(fileLength));
			return mobileAjaxReturn();
		}catch(Exception e){
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("putFileToClient.htm")
	public String putFileToClient(HttpServletRequest request){
		File tmpfile = null;
		try{
			String fileName = request.getHeader("FileName");
			if(StringUtil.isBlank(fileName)) {BaseException.throwException("请传值文件保存路径");}
			String fileLength = request.getHeader("FileLength");
			if(StringUtil.isBlank(fileLength)) {BaseException.throwException("请传值文件大小");}
			String ip = request.getHeader("ip");
			if(StringUtil.isBlank(ip)) {BaseException.throwException("请传值客户端IP");}
			// The client is checked before the body is read, so an unknown server returns without
			// taking in the upload.
			SvClient client = this.clientService.getClient(ip);
			if(null == client) {return this.errAjaxResult("服务器["+ip+"]不存在");}
			tmpfile = FileUploadUtils.receiveFile(request.getInputStream(), fileName, Long.parseLong(fileLength));
			String path = request.getHeader("path");
			// The values FileUtil.getFileExtName gives for the uploaded name and the target path
			// must match, ignoring case. Otherwise the request fails with a message that the
			// target must include a file name.
			String ext1 = FileUtil.getFileExtName(fileName);
			String ext2 = FileUtil.getFileExtName(path);
			if(!StringUtil.equalsIgnoreCase(ext1, ext2)) {BaseException.throwException("目标地址[{}]必须包含文件名", path);}
			FileApi.init(client).sendFileToDir(tmpfile.getPath(), path, null);
			return mobileAjaxReturn();
		}
		catch(Exception e){
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		finally {
			// This runs on success and on failure. tmpfile is still null when the request fails
			// before receiveFile returns, so the null check is needed.
			if(null != tmpfile) {
				tmpfile.delete();
			}
		}
	}
	
	@RequestMapping("isFileExists.htm")
	public String isFileExists(){
		String ip = getParameter("ip");
		String path = getParameter("path");
		SvClient client = this.clientService.getClient(ip);
		if(null == client) {return this.errAjaxResult("服务器["+ip+"]不存在");}
		boolean isExist = FileCmdApi.init(client).isFileExists(path);
		this.setBean("isExist", isExist?1:0);
		return mobileAjaxReturn();
	}

	@RequestMapping("readFileLine.htm")
	public String readFileLine(){
		String ip = getParameter("ip");
		String path = getParameter("path");
		String strStart = getParameter("start");
		String strEnd = getParameter("end");
		// start and end are passed to readFileLine exactly as NumberTools.toInteger converts them.
		Integer start = NumberTools.toInteger(strStart);
		Integer end = NumberTools.toInteger(strEnd);
		
		SvClient client = this.clientService.getClient(ip);
		if(null == client) {return this.errAjaxResult("服务器["+ip+"]不存在");}
		List<String> list = FileCmdApi.init(client).readFileLine(path, start, end);
		this.setBean("list", list);
		return mobileAjaxReturn();
	}
	
	@RequestMapping("removeDir.htm")
	public String removeDir(){
		String ip = getParameter("ip");
		String path = getParameter("path");
		SvClient client = this.clientService.getClient(ip);
		if(null == client) {return this.errAjaxResult("服务器["+ip+"]不存在");}
		boolean isRemoved = FileCmdApi.init(client).removeDir(path);
		this.setBean("status", isRemoved?1:0);
		return this.mobileAjaxReturn();
	}
	
}
