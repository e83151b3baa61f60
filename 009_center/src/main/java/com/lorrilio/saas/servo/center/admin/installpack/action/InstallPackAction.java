/*
 * Serves the admin install-pack pages behind a login check: listing stored packs, accepting an
 * uploaded jar, starting a background download, and upgrading the running center service. Each
 * handler puts its result into the response bean and returns mobileAjaxReturn, or returns
 * errAjaxResult with a message. Upload writes the jar into a fresh temporary directory and hands
 * it to UpgradePackComps, which records it. Download only returns a task id, and the work goes on
 * elsewhere. The center upgrade acts on whatever pack of type 8 is stored.
 */
package com.lorrilio.saas.servo.center.admin.installpack.action;

import com.lorrilio.faas.open.base.common.OpenFilePath;
import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.webs.utils.upload.FileUploadTools;
import com.lorrilio.framework.boot.webs.utils.upload.bean.UploadFileBean;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.installpack.comps.DownloadPackComps;
import com.lorrilio.saas.servo.center.admin.installpack.comps.UpgradePackComps;
import com.lorrilio.saas.servo.center.admin.installpack.comps.UpgradeServoCenterComps;
import com.lorrilio.saas.servo.center.admin.installpack.service.InstallPackService;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;

import java.io.File;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 安装包相关操作
 */
@Controller
@RequestMapping("/servo/admin/basesetup/install-pack/*")
@RequestAuth(Auth.LOGIN)
public class InstallPackAction extends BaseOpenAction {

	@Autowired
	private InstallPackService installPackService;

	@Autowired
	private DownloadPackComps downloadPackComps;

	@Autowired
	private UpgradeServoCenterComps upgradeServoCenterComps;
	
	@Autowired
	private UpgradePackComps upgradePackComps;
	
	/**
	 * 安装包列表
	 */
	@RequestMapping(value = "list.htm")
	public String list() {
		List<SvInstallPack> packs = installPackService.getInstallPacks();
		setBean("list", packs);
		return mobileAjaxReturn();
	}

	/**
	 * 上传升级包
	 */
	@RequestMapping(value = "upload.htm")
	public String upload() {
		// The pack type comes in parameter v and must be numeric; a non-numeric value fails in
		// parseInt below and is reported through the generic exception branch.
		String packType = getParameter("v");
		if (StringUtil.isNull(packType)) {
			return errAjaxResult("项目编码缺失");
		}
		File f = null;
		try {
			// The registration check runs before the upload is read, so a failing check returns
			// its BaseException message without touching the file system.
			RegistUtil.checkNormal();
			UploadFileBean file = FileUploadTools.loadWebUploadFile(getRequest(), "*.jar");
			if (null == file) {
				return errAjaxResult("读取文件失败");
			}
			String temp = OpenFilePath.getRandTempPath();
			// 只取文件名部分，防止上传文件名带路径
			f = new File(temp, new File(file.getOldFileName()).getName());
			f.getParentFile().mkdirs();
			FileUtil.saveFile(f.getPath(), file.getBuf());
			int pt = Integer.parseInt(packType);
			SvInstallPack pack = upgradePackComps.parsePackFile(pt, f);
			setBean("pack", pack);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}finally{
			// Runs on every outcome so the random temporary directory does not linger, including
			// when parsing fails before the file is moved.
			FileUtil.deleteFileAndEmptyDir(f);
		}
	}

	/**
	 * 下载升级包
	 */
	@RequestMapping(value = "downloadPack.htm")
	public String downloadPack() {
		String packType = getParameter("packType");
		if (StringUtil.isNull(packType)) {
			return errAjaxResult("包类型丢失");
		}
		// Returns at once with the id of a background task; the download itself continues on
		// another thread and reports its progress and result into that task.
		String taskId = downloadPackComps.downloadPack(packType);
		setBean("taskId", taskId);
		return mobileAjaxReturn();
	}
	
	/**
	 * 升级管理中心服务
	 */
	@RequestMapping(value = "upgradeServoCenter.htm")
	public String upgradeServoCenter(){
		try{
			// Failures such as a missing pack or a failed service restart come back as
			// BaseException messages; other errors are logged first.
			upgradeServoCenterComps.upgradeServoCenter();
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
}
