package com.lorrilio.saas.servo.center.admin.guthon.packs.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.admin.guthon.packs.dao.UpgradePackFileDao;
import com.lorrilio.saas.servo.center.admin.guthon.packs.service.UpgradePackFileService;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuUpgradePackFileVo;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import dm.jdbc.util.StringUtil;

import java.io.File;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统升级包上传记录表 ServiceImpl类
 */
@Service("upgradePackFileService")
public class UpgradePackFileServiceImpl extends BaseService implements UpgradePackFileService {
	@Autowired
	private UpgradePackFileDao upgradePackFileDao;
	@Autowired
	private GuthonProjectService guthonProjectService;
	@Autowired
	private SvConfigService svConfigService;

	@Override
	protected EntityDao getEntityDao() {
		return upgradePackFileDao;
	}

	@Override
	public List<GuUpgradePackFile> getPackFiles(String projectId) {
		return upgradePackFileDao.getPackFiles(projectId);
	}

	@Override
	public List<GuUpgradePackFile> findPage(GuUpgradePackFileVo form) {
		return upgradePackFileDao.findPage(form);
	}

	@Override
	public int getPackCount(String projectId, String packId) {
		return upgradePackFileDao.getPackCount(projectId, packId);
	}

	@Override
	public void savePackFileInfo(GuUpgradePackFile result) {
		save(result);
	}

	@Override
	public int getInstallPackCount(String projectId, String packTaskId) {
		return upgradePackFileDao.getInstallPackCount(projectId, packTaskId);
	}

	@Override
	public GuUpgradePackFile getPackFile(long pkid) {
		return upgradePackFileDao.getPackFiles(pkid);
	}

	@Override
	public void removePackFile(String userId, long pkid) {
		GuUpgradePackFile pack = getPackFile(pkid);
		if (null == pack) {
			return;
		}
		// The uploader may always delete. Anyone else needs project admin rights on the pack's
		// project, or the error is raised before anything is removed.
		if (!StringUtil.equals(userId, pack.getUserId())) {
			boolean b = guthonProjectService.isHaveProjectAdminAuth(userId, pack.getProjectId());
			if (!b) {
				BaseException.throwException("您没有权限删除别人上传的升级包文件");
			}
		}
		// The disk path is the configured root plus the stored relative savePath. The file is
		// removed before the record changes, even when the record is only marked deleted.
		String file = GdFilePath.getFilePath();
		file += pack.getSavePath();
		File f = new File(file);
		if (f.exists()) {
			f.delete();
		}
		// Set before the branch so that the update path persists it. On the physical delete path
		// the flag has no effect.
		pack.setIsDelete(1);
		// 已被升级日志引用的只做逻辑删除
		int c = upgradePackFileDao.getPackUseCount(pkid);
		// No log entry refers to the pack, so the row can be removed outright. Otherwise it stays
		// with isDelete=1 so that the log's packFileId still resolves.
		if (c == 0) {
			delete(pack);
		}else {
			update(pack);
		}
	}

	/**
	 * Marks the pack as installed on ip:port by writing an upgrade log entry (optType 5, status 1)
	 * without running an install. That entry counts in getPackUseCount, so this pack can
	 * afterwards only be logically deleted.
	 */
	@Override
	public void ignorePack(User user, String sysGroupId, long packId, String ip, Integer port) {
		GuUpgradePackFile pack = getPackFile(packId);
		GuSystemUpgradeLog item = new GuSystemUpgradeLog();
		// 主键
		long pkid = svConfigService.createMaxSeqCode("GU_SYSTEM_UPGRADE_LOG");
		item.setPkid(pkid);
		item.setSysGroupId(sysGroupId);
		// 操作日期
		item.setOptDate(getDate());
		// 操作类型
		item.setOptType(GuSystemUpgradeLog.OPT_TYPE.VER_IGNORE);
		// 包类型
		item.setPackType(pack.getPackType());
		// 主版本
		item.setMainVersion(pack.getMainVersion());
		// 日期版本
		item.setDateVersion(pack.getDateVersion());
		// 使用的部署包
		item.setPackFileId(pack.getPkid());
		// IP地址
		item.setIp(ip);
		// 端口号
		item.setPort(port);
		item.setProcName(pack.getProcName());
		item.setConfName(pack.getConfName());
		// 用户主键
		item.setUserId(user.getUserId());
		// 用户名
		item.setUserName(user.getUserName());
		// 准生产版本
		item.setPrdVersion(pack.getPrdVersion());
		// 运行版本
		item.setRunVersion(pack.getRunVersion());
		/**
		 * 升级类型
		 */
		item.setUpgradeType(0);
		/**
		 * 部署状态
		 */
		item.setStatus(1);
		item.setNamespace(pack.getNamespace());

		save(item);
	}

}
