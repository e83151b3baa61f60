/*
 * Lets an admin browse and change the file system of a registered server: each endpoint looks up
 * the SvClient by ip through ClientServoService and calls one FileApi operation on it. Missing
 * parameters and unknown ips raise BaseException, whose message is returned as an ajax error; any
 * other exception is logged before its message is returned. Upload is the only step with local
 * state: the file is written to a random local temp directory, sent to the server under a GUID
 * name and then converted into place.
 */
package com.lorrilio.saas.servo.center.admin.client.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.webs.utils.upload.FileUploadTools;
import com.lorrilio.saas.servo.api.bean.server.FileBean;
import com.lorrilio.saas.servo.center.admin.guthon.files.bean.FileForm;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apis.saas.guthon.comps.FileDownloadComps;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

@Controller
@RequestMapping("/servo/admin/servers/file/*")
@RequestAuth(Auth.USER10)
public class ServoFileAction extends BaseOpenAction {
	
	@Autowired
	private ClientServoService servoService;
	
	@Autowired
	private FileDownloadComps fileDownloadComps;
	
	@RequestMapping("list.htm")
	public String list(String ip, String path) {
		try {
			if (StringUtil.isBlank(ip)) {
				BaseException.throwException("参数缺失！");
			}
			SvClient client = this.servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			// path is not checked here, so a blank path is passed on to getSubFileList as it is.
			List<FileBean> subFileList = FileApi.init(client).getSubFileList(path);
			this.setBean("files", subFileList);
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("createFile.htm")
	public String createFile(String ip, String parentPath, String name, int type) {
		try {
			if (StringUtil.isBlankOne(ip, parentPath, name)) {
				BaseException.throwException("参数缺失！");
			}
			SvClient client = this.servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			
			// type is passed through unchanged; only ip, parentPath and name are checked for
			// blank.
			FileApi.init(client).createFile(parentPath, name, type);
			
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("deleteFile.htm")
	public String deleteFile(String ip, String path) {
		try {
			if (StringUtil.isBlankOne(ip, path)) {
				BaseException.throwException("参数缺失！");
			}
			SvClient client = this.servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			
			FileApi.init(client).deleteFile(path);
			
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("upload.htm")
	public String upload() {
		// The form carries the target directory and the server ip; an unknown ip fails at the null
		// check after getClient.
		FileForm form = getForm(FileForm.class);
		try {
			String path = form.getPath();
			if (StringUtil.isBlank(path)) {
				log.error("无效的保存路径");
				return errAjaxResult("无效的保存路径");
			}
			// Only one uploaded file is used; a request that is not multipart gives null and the
			// read-failure message.
			MultipartFile file = parseFileFromRequest();
			if (null == file) {
				return errAjaxResult("读取文件失败");
			}
			
			SvClient client = this.servoService.getClient(form.getIp());
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			
			FileApi fileapi = FileApi.init(client);
			
			// Each upload gets its own random temp path, and the whole directory is removed in
			// finally whether sending succeeded or not.
			String temppath = GdFilePath.getRandTempPath();
			String name = file.getOriginalFilename();
			// 本地临时文件只取文件名部分，防止越出临时目录
			File temp = new File(temppath, new File(name).getName());
			// The copy on the server is sent under a fresh GUID name with a .tmp suffix, so it
			// cannot clash with the final name before convertTempFile is asked to turn it into
			// name under path.
			String tempfile = StringUtil.GUID() + ".tmp";
			try {
				// The random temp directory may not exist yet, so it is created before transferTo
				// writes into it.
				temp.getParentFile().mkdirs();
				file.transferTo(temp);
				fileapi.sendFile(temp.getPath(), tempfile);
			} catch (Exception e) {
				String msg = String.format("接受文件失败：%s", e.getMessage());
				log.error("接受文件失败：{}", e.getMessage(), e);
				// Any local write or send failure is logged and rethrown as BaseException with the
				// cause's message, so the outer catch returns it without logging again.
				BaseException.throwException(msg);
			} finally {
				FileUtil.deleteDir(temp.getParentFile());
			}
			// Runs only after the send succeeded, and receives the upload's original file name,
			// not the stripped local one.
			fileapi.convertTempFile(path, name, tempfile);
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	/**
	 * 解析请求中的第一个上传文件
	 */
	private MultipartFile parseFileFromRequest() throws IOException {
		// Returns null rather than throwing when there is no request, the request is not
		// multipart, or it holds no files.
		HttpServletRequest request = getRequest();
		if (null == request) {
			return null;
		}
		StandardServletMultipartResolver ssmr = new StandardServletMultipartResolver();
		if (!ssmr.isMultipart(request)) {
			return null;
		}
		
		Map<String, MultipartFile> map = FileUploadTools.parseUploadFiles(request);
		// The loop returns on its first key, so with several files the one chosen depends on the
		// map's iteration order.
		for(Iterator iterator = map.keySet().iterator(); iterator.hasNext();){
			String fieldName = (String)iterator.next();// 表单字段name值
			return map.get(fieldName);
		}
		return null;
	}
	
	@RequestMapping("download.htm")
	public String download(String ip, String parentDir, String fileName, Boolean isZip, HttpServletResponse response) {
		try {
			if (StringUtil.isBlankOne(ip, parentDir, fileName, isZip)) {
				BaseException.throwException("参数缺失！");
			}
			SvClient client = this.servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			
			// downloadFile writes the file to the response itself; isZip is passed through as
			// received.
			FileApi.init(client).downloadFile(parentDir, fileName, isZip, response);
			
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
}
