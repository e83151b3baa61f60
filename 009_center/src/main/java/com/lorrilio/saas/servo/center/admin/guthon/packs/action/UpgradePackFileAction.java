/*
 * Spring MVC controller for the upgrade pack endpoints of one project, reached under the mapped
 * path and guarded by the USER10 auth level. The list endpoints read a form, query packs through
 * the pack service and, when host or system group details are given, match each pack against
 * system log entries by pack id to set an install status or drop the pack. Upload saves a zip to a
 * temporary directory, hands it to the parsing component and always deletes it afterwards. The
 * ignore and remove endpoints pass parsed ids to the service. Results go out as beans through
 * mobileAjaxReturn, and failures as messages through errAjaxResult.
 */
package com.lorrilio.saas.servo.center.admin.guthon.packs.action;

import com.lorrilio.faas.open.base.common.OpenFilePath;
import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.webs.utils.upload.FileUploadTools;
import com.lorrilio.framework.boot.webs.utils.upload.bean.UploadFileBean;
import com.lorrilio.saas.servo.center.admin.guthon.packs.comps.UpgradePackFileComps;
import com.lorrilio.saas.servo.center.admin.guthon.packs.service.UpgradePackFileService;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemLogService;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuUpgradePackFileVo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 升级包
 */
@Controller
@RequestMapping(value = "/servo/admin/guthon/project/packfile/*")
@RequestAuth(Auth.USER10)
public class UpgradePackFileAction extends BaseOpenAction {

	/**
	 * Service used here for paged pack queries, ignoring a pack and removing packs.
	 */
	@Autowired
	private UpgradePackFileService upgradePackFileService;

	/**
	 * Component that turns a saved pack file into a pack record.
	 */
	@Autowired
	private UpgradePackFileComps upgradePackFileComps;

	/**
	 * Source of the install and upgrade log entries matched against packs by pack id.
	 */
	@Autowired
	private GuthonSystemLogService guthonSystemLogService;

	/**
	 * 升级包列表
	 */
	@RequestMapping(value = "list.htm")
	public String list() {

		GuUpgradePackFileVo form = getForm(GuUpgradePackFileVo.class);
		// With no project id, no query runs and the response carries no "list" bean.
		if (StringUtil.isNull(form.getProjectId())) {
			return mobileAjaxReturn();
		}

		List<GuUpgradePackFile> list = upgradePackFileService.findPage(form);
		setBean("list", list);
		return mobileAjaxReturn();
	}

	/**
	 * 可安装包列表
	 */
	@RequestMapping(value = "getInstallPack.htm")
	public String getInstallPack() {

		GuUpgradePackFileVo form = getForm(GuUpgradePackFileVo.class);
		String ip = getParameter("ip");
		String sysGroupId = getParameter("sysGroupId");

		if (StringUtil.isNull(form.getProjectId())) {
			return mobileAjaxReturn();
		}

		List<GuUpgradePackFile> list = upgradePackFileService.findPage(form);

		setBean("list", list);

		//更新安装状态
		if (StringUtil.isBlankOne(ip, sysGroupId) || !NumberTools.isNotZero(form.getWebPort())) {
			// The list is still returned, without statuses, when ip or sysGroupId is blank or the
			// web port fails NumberTools.isNotZero.
			return mobileAjaxReturn();
		}

		List<GuSystemUpgradeLog> logs = guthonSystemLogService.getInstallLogs(sysGroupId, ip, form.getWebPort(), 1);
		Map<Long, GuSystemUpgradeLog> maps = new HashMap<>();
		for (GuSystemUpgradeLog item : logs) {
			// Only the first log seen for each pack id is kept, so the order getInstallLogs
			// returns decides the status. For logs [A(pack 5, ignore), B(pack 5, other)], pack 5
			// maps to A and gets status 2.
			if (maps.containsKey(item.getPackFileId())) {
				continue;
			}
			maps.put(item.getPackFileId(), item);
		}

		list.forEach(item -> {

			// Packs with no matching log keep whatever install status they already had.
			GuSystemUpgradeLog log = maps.get(item.getPkid());
			if (null == log) {
				return;
			}
			// Status 2 marks an ignored pack; any other logged operation type gives 1.
			if (log.getOptType() == GuSystemUpgradeLog.OPT_TYPE.VER_IGNORE) {
				item.setInstallStatus(2);
			} else {
				item.setInstallStatus(1);
			}

		});

		return mobileAjaxReturn();
	}

	/**
	 * 可升级包列表
	 */
	@RequestMapping(value = "getUpgradePack.htm")
	public String getUpgradePack() {

		GuUpgradePackFileVo form = getForm(GuUpgradePackFileVo.class);
		String sysGroupId = getParameter("sysGroupId");

		if (StringUtil.isNull(form.getProjectId())) {
			return mobileAjaxReturn();
		}

		List<GuUpgradePackFile> list = upgradePackFileService.findPage(form);

		setBean("list", list);

		//系统升级包
		if (StringUtil.isNotNull(sysGroupId)) {

			// Upgrade logs are looked up by system group alone, unlike the install logs, which
			// also use ip and port.
			List<GuSystemUpgradeLog> logs = guthonSystemLogService.getUpgradeLogs(sysGroupId);
			Map<Long, GuSystemUpgradeLog> maps = new HashMap<>();
			for (GuSystemUpgradeLog item : logs) {
				if (maps.containsKey(item.getPackFileId())) {
					continue;
				}
				maps.put(item.getPackFileId(), item);
			}

			// Walking from the end lets list.remove(i) run without shifting entries not yet
			// visited. With three packs, removing index 2 leaves indices 1 and 0 unchanged.
			for (int i = list.size() - 1; i >= 0; i--) {

				GuUpgradePackFile item = list.get(i);
				GuSystemUpgradeLog log = maps.get(item.getPkid());
				if (null != log) {

					// Ignored packs stay in the list marked 2. Packs with any other logged
					// operation are removed. Packs with no log stay unchanged.
					if (log.getOptType() == GuSystemUpgradeLog.OPT_TYPE.VER_IGNORE) {
						item.setInstallStatus(2);
						continue;
					} else {
						list.remove(i);
						continue;
					}

				}

			}

		}

		return mobileAjaxReturn();
	}

	/**
	 * 忽略升级包
	 */
	@RequestMapping(value = "ignorePack.htm")
	public String ignorePack() {

		String pkid = getParameter("packId");
		String sysGroupId = getParameter("sysGroupId");
		String ip = getParameter("ip");
		String sport = getParameter("port");

		try {

			StringUtil.checkInput(pkid, "\u8bf7\u9009\u62e9\u9700\u8981\u5220\u9664\u7684\u5347\u7ea7\u5305\u6587\u4ef6");
			User user = (User) getUser();

			Integer port = NumberTools.toInteger(sport);

			// A non-numeric id throws NumberFormatException, which the generic branch logs before
			// returning its message.
			long packId = Long.parseLong(pkid);
			upgradePackFileService.ignorePack(user, sysGroupId, packId, ip, port);

			return mobileAjaxReturn();

		} catch (BaseException e) {
			// BaseException messages go to the client without logging. Every other exception is
			// also logged with its stack trace.
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	/**
	 * 页面上传文件
	 */
	@RequestMapping(value = "upload.htm")
	public String upload() {

		// The project id arrives in the request parameter "v".
		String projectId = getParameter("v");

		if (StringUtil.isNull(projectId)) {
			return errAjaxResult("\u9879\u76ee\u7f16\u7801\u7f3a\u5931");
		}

		// Declared outside the try so the finally block can reach it. It is still null if an
		// exception comes before it is assigned.
		File f = null;
		try {

			// Runs before the upload is read, so if it throws, the request ends in the catch
			// blocks and nothing is saved.
			RegistUtil.checkNormal();
			//读取上传的文件
			UploadFileBean file = FileUploadTools.loadWebUploadFile(getRequest(), "*.zip");

			if (null == file) {
				return errAjaxResult("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25");
			}

			String temp = OpenFilePath.getRandTempPath();

			// 只取文件名, 防止路径穿越
			f = new File(temp, new File(file.getOldFileName()).getName());
			// Creates the temporary directory so that saveFile has a parent to write into.
			f.getParentFile().mkdirs();

			//保存至缓存目录
			FileUtil.saveFile(f.getPath(), file.getBuf());

			User user = (User) getUser();
			// The parser must finish with the file here, because the finally block deletes it once
			// this method returns.
			GuUpgradePackFile pack = upgradePackFileComps.parsePackFile(user, projectId, f);
			setBean("pack", pack);
			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		} finally {

			// Runs on success and on every error path, so no uploaded file remains in the
			// temporary directory.
			FileUtil.deleteFileAndEmptyDir(f);

		}

	}

	/**
	 * 删除升级包
	 */
	@RequestMapping(value = "removePackFile.htm")
	public String removePackFile() {

		String pkid = getParameter("pkid");

		try {

			StringUtil.checkInput(pkid, "\u8bf7\u9009\u62e9\u9700\u8981\u5220\u9664\u7684\u5347\u7ea7\u5305\u6587\u4ef6");
			String userId = getUserId();

			upgradePackFileService.removePackFile(userId, Long.parseLong(pkid));

			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	/**
	 * 批量删除升级包
	 */
	@RequestMapping(value = "removePackFileBatch.htm")
	public String removePackFileBatch() {

		String pkids = getParameter("pkids");

		try {

			StringUtil.checkInput(pkids, "\u8bf7\u9009\u62e9\u9700\u8981\u5220\u9664\u7684\u5347\u7ea7\u5305\u6587\u4ef6");
			String userId = getUserId();

			// Ids are removed one at a time in input order. A bad or empty entry, such as the
			// middle one in "1,,2", stops the loop, and removals already made before it are not
			// undone here.
			String[] pkidArray = pkids.split(",");
			for (String pkid : pkidArray) {
				upgradePackFileService.removePackFile(userId, Long.parseLong(pkid));
			}

			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

}
