/*
 * A Spring controller that exposes HTTP endpoints under /servo/client/gusen/ for managing an
 * application installed in a directory. It covers installing and upgrading it, reading and writing
 * its config, setting its memory, starting and stopping it, and checking its state. It also offers
 * file-manager operations inside the install tree and creates an admin account on a locally
 * running instance. Each handler reads request parameters or a JSON body and hands the work to
 * GusenTools, PackFileUtil or an HTTP post. It then turns the outcome into a result string through
 * the inherited mobileAjaxReturn, okAjaxResult or errAjaxResult. A BaseException returns its
 * message without logging, while any other exception is logged with its stack trace before its
 * message is returned.
 */
package com.lorrilio.saas.servo.client.apps.gusen.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.framework.boot.utils.utils.tools.bean.FileInfo;
import com.lorrilio.saas.servo.api.bean.gusen.InstallGusenBean;
import com.lorrilio.saas.servo.api.bean.pack.GusenSystemInfo;
import com.lorrilio.saas.servo.client.apps.gusen.tools.GusenTools;
import com.lorrilio.servo.base.comon.utils.PackFileUtil;
import com.lorrilio.servo.core.common.action.BaseServoAction;
import com.lorrilio.servo.core.common.beans.BaseResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 网站相关API
 *
 */
@Controller
@ResponseBody
@RequestMapping("/servo/client/gusen/*")
public class GusenAction extends BaseServoAction {
	/**
	 * Used only in the generic Exception branches, so errors raised as BaseException never reach
	 * the log.
	 */
	private static Logger log = LoggerFactory.getLogger(GusenAction.class);

	/**
	 * 安装网站
	 * 
	 * @param conf
	 * @return
	 */
	@RequestMapping("install.htm")
	public String install(@RequestBody InstallGusenBean conf) {
		String path = conf.getPath();
		// A null path leaves root null, which makes existed false below.
		File root = null == path ? null : new File(path);
		// 已有内容的目录或文件会被安装拒绝，失败时不能删除
		boolean existed = null != root && root.exists() && (!root.isDirectory() || root.listFiles().length > 0);
		// existed is worked out before install runs, so cleanup depends on the directory's state
		// before this call. For example, an empty directory or a path that does not exist yet
		// gives existed false, and a failed install then deletes it.
		try {
			GusenTools.install(conf);
			return mobileAjaxReturn();
		}catch (BaseException e) {
			if (!existed) {
				FileUtil.deleteDir(path);
			}
			// Both failure branches run the same cleanup; only the generic branch also logs.
			return errAjaxResult(e.getMessage());
		}  catch (Exception e) {
			log.error(e.getMessage(), e);
			if (!existed) {
				FileUtil.deleteDir(path);
			}

			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 更新gusen配置文件
	 * 
	 * @return
	 */
	@RequestMapping("updateConfig.htm")
	public String updateConfig(@RequestBody InstallGusenBean installConf) {
		try {
			GusenTools.updateConfig(installConf);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 读取gusen配置文件
	 * 
	 * @return
	 */
	@RequestMapping("getConfig.htm")
	public String getConfig() {
		// path is passed on without a check here, so any handling of a missing value is left to
		// GusenTools.getConfig.
		String path = this.getParameter("path");

		try {
			List<String> list = GusenTools.getConfig(path);
			// The lines are stored under the key "list" before the response is built, so callers
			// read them from that key.
			this.setBean("list", list);

			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 读取安装目录信息
	 * 
	 * @return
	 */
	@RequestMapping("getInstallPackInfo.htm")
	public String getInstallPackInfo() {
		String path = this.getParameter("path");

		try {
			// The text given to checkInput is the message meant for the caller when path is
			// missing.
			StringUtil.checkInput(path, "请传值安装目录");

			GusenSystemInfo result = PackFileUtil.loadInstallPathInfo(path);

			return this.okAjaxResult(result);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping("updateShellMem.htm")
	public String updateShellMem() {

		String path = this.getParameter("path");
		String mem = this.getParameter("mem");
		String jarFileName = this.getParameter("jarFileName");

		try {
			// Only a missing value is rejected here. A non-numeric value such as "2g" makes
			// Double.parseDouble throw NumberFormatException, which goes to the generic branch and
			// is logged. A fractional value such as "1.5" is accepted as is.
			if (StringUtil.isNull(mem)) {
				BaseException.throwException("请传值内存大小");
			}

			GusenTools.updateShellMem(path, jarFileName, Double.parseDouble(mem));

			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 升级
	 * 
	 * @return
	 */
	@RequestMapping("upgrade.htm")
	public String upgrade() {
		String path = this.getParameter("path");
		// The request's "fileName" is passed as the third argument, after jarFileName, even though
		// it is read before it.
		String tempName = this.getParameter("fileName");
		String jarFileName = this.getParameter("jarFileName");

		try {
			GusenTools.upgrade(path, jarFileName, tempName);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}

	}

	/**
	 * 判断是否运行
	 * 
	 * @return
	 */
	@RequestMapping("isRun.htm")
	public String isRun() {
		String path = this.getParameter("path");
		String jarFileName = this.getParameter("jarFileName");

		// Both parameters are checked before the try, so these errors return directly and never
		// pass through the exception branches.
		if (StringUtil.isNull(path)) {
			return this.errAjaxResult("请指定安装路径");
		}

		if (StringUtil.isNull(jarFileName)) {
			return this.errAjaxResult("请指定运行包名称");
		}

		try {
			boolean b = GusenTools.isGusenStart(path, jarFileName);

			// The running state is reported as 1 or 0 rather than as a boolean.
			if (b) {
				return okAjaxResult(1);
			} else {
				return okAjaxResult(0);
			}
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 判断建站文件完整性
	 * 
	 * @return
	 */
	@RequestMapping("isInstall.htm")
	public String isInstall() {
		String path = this.getParameter("path");
		String jarFileName = this.getParameter("jarFileName");

		// Missing parameters count as "not installed" and give 0 rather than an error, so callers
		// get the same answer as for an incomplete install.
		if (StringUtil.isNull(path) || StringUtil.isNull(jarFileName)) {
			return okAjaxResult(0);
		}

		// The suffix check ignores case, so "app" becomes "app.jar" while "APP.JAR" is left
		// unchanged.
		if (!jarFileName.toLowerCase().endsWith(".jar")) {
			jarFileName += ".jar";
		}

		try {
			// An install counts as complete only when the directory, the jar and service.sh all
			// exist in that directory. Only their existence is checked, not their contents.
			File dir = new File(path);
			if (!dir.exists()) {
				return okAjaxResult(0);
			}

			File jar = new File(path, jarFileName);
			if (!jar.exists()) {
				return okAjaxResult(0);
			}

			File run = new File(path, "service.sh");
			if (!run.exists()) {
				return okAjaxResult(0);
			}

			return okAjaxResult(1);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 启动服务
	 * 
	 * @return
	 */
	@RequestMapping("start.htm")
	public String start() {

		try {
			// Unlike most handlers, the parameters are read inside the try and not checked here;
			// validation is left to GusenTools.start.
			String path = this.getParameter("path");
			String jarFileName = this.getParameter("jarFileName");

			GusenTools.start(path, jarFileName);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}

	}

	/**
	 * 停止服务
	 * 
	 * @return
	 */
	@RequestMapping("stop.htm")
	public String stop() {
		try {
			String path = this.getParameter("path");
			String jarFileName = this.getParameter("jarFileName");

			GusenTools.stop(path, jarFileName);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("getFileList.htm")
	public String getFileList() {
		// rootpath and subpath are required, while path is optional and passed through even when
		// absent.
		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");

			List<FileInfo> list = GusenTools.getFileList(rootpath, subpath, path);

			this.setBean("list", list);

			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	// 创建新目录

	@RequestMapping("newFolder.htm")
	public String newFolder() {
		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");
		String name = this.getParameter("name");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");
			StringUtil.checkInput(name, "请传值新目录名称");

			// The int returned by GusenTools is sent back unchanged as the result value.
			int i = GusenTools.newFolder(rootpath, subpath, path, name);

			return okAjaxResult(i);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping("rename.htm")
	public String rename() {
		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");
		String name = this.getParameter("name");
		String newname = this.getParameter("newname");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");
			// Both the current name and the new name must be present before the rename is
			// attempted.
			StringUtil.checkInput(name, "请传值新目录名称");
			StringUtil.checkInput(newname, "请传值新目录名称");

			int i = GusenTools.rename(rootpath, subpath, path, name, newname);

			return okAjaxResult(i);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 删除目录
	 * 
	 * @return
	 */
	@RequestMapping("rmFile.htm")
	public String rmFile() {
		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");
		String name = this.getParameter("name");
		// force is passed through as the raw string, possibly null, and GusenTools decides how to
		// read it.
		String force = this.getParameter("force");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");
			StringUtil.checkInput(name, "请传值新目录名称");

			int i = GusenTools.rmFile(rootpath, subpath, path, name, force);

			return okAjaxResult(i);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("moveFile.htm")
	public String moveFile() {
		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");
		String name = this.getParameter("name");
		// tarpath is not checked here, so a missing target reaches GusenTools.moveFile as null.
		String tarpath = this.getParameter("tarpath");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");
			StringUtil.checkInput(name, "请传值新目录名称");

			int i = GusenTools.moveFile(rootpath, subpath, path, name, tarpath);

			return okAjaxResult(i);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("cloneFile.htm")
	public String cloneFile() {

		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");
		String name = this.getParameter("name");
		// As with moveFile, tarpath is not checked and is passed through as given.
		String tarpath = this.getParameter("tarpath");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");
			StringUtil.checkInput(name, "请传值新目录名称");

			int i = GusenTools.cloneFile(rootpath, subpath, path, name, tarpath);

			return okAjaxResult(i);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("upload.htm")
	public String upload() {

		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");
		String name = this.getParameter("name");
		// The uploaded content arrives as a temporary file named by this parameter rather than in
		// the request body.
		String tempFile = this.getParameter("tempFile");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");
			StringUtil.checkInput(name, "请传值新目录名称");
			StringUtil.checkInput(tempFile, "请传值临时文件名称");

			int i = GusenTools.upload(rootpath, subpath, path, name, tempFile);

			return okAjaxResult(i);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		} finally {
			// Runs on success, on failure and even when a checkInput call fails, so the temporary
			// file is released whether or not the upload is applied.
			GusenTools.removeTempFile(tempFile);
		}

	}

	@RequestMapping("download.htm")
	public String download() {
		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");
		String name = this.getParameter("name");
		String zip = this.getParameter("zip");
		// Giving "files" switches to batch mode, where name and zip are ignored.
		String files = getParameter("files");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");

			// 未指定files时单个下载，否则批量下载
			if(StringUtil.isNull(files)) {
				StringUtil.checkInput(name, "请传值新目录名称");
				// Only the exact value "1" turns on zipping; any other value, or none, downloads
				// the item as is.
				boolean isZip = StringUtil.equals(zip, "1");
				GusenTools.download(rootpath, subpath, path, name, isZip, this.getResponse());
			} else {
				GusenTools.batchDownload(rootpath,subpath,path,files,this.getResponse());
			}

			// The file is written straight to the response, so null is returned to add no body of
			// its own.
			return null;
		} catch (BaseException e) {
			// The status codes set the two failure kinds apart: 403 for an expected BaseException
			// and 404 for any other error. Both still return the error message.
			this.getResponse().setStatus(403);
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			this.getResponse().setStatus(404);
			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("unzip.htm")
	public String unzip() {

		String rootpath = this.getParameter("rootpath");
		String subpath = this.getParameter("subpath");
		String path = this.getParameter("path");
		String name = this.getParameter("name");

		try {
			StringUtil.checkInput(rootpath, "请传值安装路径");
			StringUtil.checkInput(subpath, "请传值安装路径");
			// name is the item to extract, and it is resolved against rootpath, subpath and path
			// the same way as in the other file operations.
			StringUtil.checkInput(name, "请传值新目录名称");

			int i = GusenTools.unzip(rootpath, subpath, path, name);

			return okAjaxResult(i);
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}
	/**
	 * 创建管理账号
	 * @return
	 */
	@RequestMapping("createAdminUser.htm")
	public String createAdminUser() {
		String userId = this.getParameter("userId");
		String userName = this.getParameter("userName");
		String mobile = this.getParameter("mobile");
		String systemId = this.getParameter("systemId");
		String port = this.getParameter("port");

		try {
			String url = "http://127.0.0.1:%s/develop/saas/createAdminUser.htm";
			// The port is inserted into a loopback URL template, so the account request goes to an
			// instance on this same host. A null port becomes the text "null" in the URL.
			url = String.format(url, port);

			// The four request parameters are forwarded as they are, without checks, so validation
			// is left to the receiving service.
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", userId);
			param.put("userName", userName);
			param.put("mobile", mobile);
			param.put("systemId", systemId);

			byte[] buffer = HttpPost.doPost(url, param);

			// A null reply from HttpPost.doPost is treated as a failed send and goes to the
			// BaseException branch.
			if (null == buffer) {
				BaseException.throwException("发送开户指令失败：服务器返回nul");
			}

			// The reply is decoded as UTF-8 JSON into a BaseResult. Any code other than 0 is
			// treated as a refusal, and its message is re-raised so the caller sees the remote
			// service's own text.
			String json = new String(buffer, "utf-8");
			BaseResult result = StringUtil.fromJson(json, BaseResult.class);

			if (result.getCode() != 0) {
				BaseException.throwException(result.getMessage());
			}

			return mobileAjaxReturn();
		}  catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return errAjaxResult(e.getMessage());
		}
	}
}
