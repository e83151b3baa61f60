/*
 * Serves HTTP endpoints under /servo/client/file/ for receiving uploaded bytes, listing a
 * directory's children, creating and deleting files, moving an uploaded temp file into place and
 * downloading. Every handler catches any exception, logs it and returns errAjaxResult with the
 * message, while success returns mobileAjaxReturn (download returns null). Uploads can run in two
 * steps: receive writes the stream to the path named in a header, and convertTempFile later
 * resolves tempFileName through FileUploadUtils.getTempFilePath and renames that file into the
 * target directory.
 */
package com.lorrilio.saas.servo.client.apps.file.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.client.apps.gusen.tools.GusenTools;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.LinuxTools;
import com.lorrilio.saas.servo.common.FileUploadUtils;
import com.lorrilio.servo.core.common.action.BaseServoAction;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * <br>
 * <b>功能：</b>文件的增删改查<br>
 */
@Controller
@ResponseBody
@RequestMapping("/servo/client/file/*")
public class FileAction extends BaseServoAction {

	/**
	 * 接收上传的文件
	 * @param request
	 * @return
	 */
	@RequestMapping("receive.htm")
	public String receive(HttpServletRequest request) {
		// The target path and the byte count come from the FileName and FileLength headers, and
		// the request body is read as the raw file content.
		try {
			/** 从请求头中获取文件上传地址 */
			String fileName = request.getHeader("FileName");
			if (StringUtil.isBlank(fileName)) {
				BaseException.throwException("请传值文件保存路径");
			}
			/** 从请求头中获取要上传的文件大小 */
			String fileLength = request.getHeader("FileLength");
			if (StringUtil.isBlank(fileLength)) {
				BaseException.throwException("请传值文件大小");
			}
			// A non-numeric FileLength makes Long.parseLong throw NumberFormatException, which the
			// outer catch turns into an error reply.
			FileUploadUtils.receiveFile(request.getInputStream(), fileName, Long.parseLong(fileLength));
			// Ownership is changed only on non-Windows hosts when the process runs as root; a name
			// such as "@abc" is stripped to "abc" and resolved to its temp file path first.
			if (!ServerInfo.isWindows() && ServerTools.isRootUser) {
				if(fileName.startsWith("@")) {
					fileName = fileName.substring(1);
					fileName = FileUploadUtils.getTempFilePath(fileName);
				}
				/** 对该文件进行用户赋值 */
				try {
					// A chown failure is only logged, so the upload is still reported as
					// successful.
					LinuxTools.chown(fileName, ServerTools.runUserName);
				} catch (Exception e) {
					log.error("赋予文件用户权限失败：{}", e.getMessage());
				}
			}
		} catch (Exception e) {
			// This handler logs the full stack trace, while the others log only the message.
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 
	 * 获取path下的子一级目录列表<br>
	 * 
	 * @param path
	 * @return
	 */
	@RequestMapping("getSubFileList.htm")
	public String getSubFileList(String path) {
		try {
			setBean("files", ServerInfo.getSubFileList(path));
		} catch (Exception e) {
			log.error(e.getMessage());
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 
	 * 创建文件<br>
	 * 
	 * @param parentPath
	 * @param name
	 * @param type
	 * @return
	 */
	@RequestMapping("createFile.htm")
	public String createFile(String parentPath, String name, int type) {
		try {
			ServerTools.createFile(parentPath, name, type);
		} catch (Exception e) {
			log.error(e.getMessage());
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	@RequestMapping("deleteFile.htm")
	public String deleteFile(String path) {
		try {
			// delFile reports failure by returning false, which is turned into an error naming the
			// path.
			boolean del = ServerTools.delFile(path);
			if (!del) {
				BaseException.throwException("删除失败：{}", path);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}
	
	@RequestMapping("convertTempFile.htm")
	public String convertTempFile(String targetDir, String fileName, String tempFileName) {
		try {
			/** 伺服中心对这三个参数做了URL编码（isEncode） */
			targetDir = URLDecoder.decode(targetDir, StandardCharsets.UTF_8);
			fileName = URLDecoder.decode(fileName, StandardCharsets.UTF_8);
			tempFileName = URLDecoder.decode(tempFileName, StandardCharsets.UTF_8);
			/** 组装当前上传的文件应该存放的位置 */
			String tempFilePath = FileUploadUtils.getTempFilePath(tempFileName);
			File tempFile = new File(tempFilePath);
			// The checks run in order: the temp file exists, the target exists, the target is a
			// directory, and the target name is free.
			if(!tempFile.exists()) {
				BaseException.throwException("临时文件[{}]不存在", tempFilePath);
			}
			File targetDirFile = new File(targetDir);
			if(!targetDirFile.exists()) {
				BaseException.throwException("目标目录[{}]不存在，不允许上传文件", targetDirFile);
			}
			if(!targetDirFile.isDirectory()) {
				BaseException.throwException("目标目录[{}]非文件夹，不允许上传文件", targetDirFile);
			}
			File target = new File(targetDirFile, fileName);
			// An existing target is never overwritten, and the temp file is deleted first, so a
			// retry needs a fresh upload.
			if(target.exists()) {
				/** 将建立的临时文件删除，已经传完的临时文件无用了 */
				tempFile.delete();
				BaseException.throwException("目标路径文件已存在，{}/{}", targetDirFile, fileName);
			}
			/** 使用重命名将临时文件转换为服务器上的文件 */
			boolean success = tempFile.renameTo(target);
			if(!success) {
				/** 移动临时文件到目标路径失败 */
				tempFile.delete();
				BaseException.throwException("移动临时文件到目标路径失败");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 
	 * 下载文件<br>
	 * 
	 * @param fileName
	 * @param response
	 */
	@RequestMapping("download.htm")
	public String download(String parentDir, String fileName, Boolean isZip, HttpServletResponse response) {
		try {
			GusenTools.downloadFile(parentDir, fileName, isZip, response);
		} catch (Exception e) {
			log.error(e.getMessage());
			// The failure is signalled both by the 404 status and by the error body.
			response.setStatus(404);
			return errAjaxResult(e.getMessage());
		}
		// downloadFile writes the content straight into the response, so no body is returned here.
		return null;
	}
}
