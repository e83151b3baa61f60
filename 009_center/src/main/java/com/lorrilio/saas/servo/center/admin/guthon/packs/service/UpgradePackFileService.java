package com.lorrilio.saas.servo.center.admin.guthon.packs.service;

import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuUpgradePackFileVo;

import java.util.List;

/**
 * 系统升级包上传记录表 Service接口类
 */
public interface UpgradePackFileService {
	/**
	 * 获取项目下所有的部署包信息
	 * 
	 * @return
	 */
	List<GuUpgradePackFile> getPackFiles(String projectId);

	/**
	 * 分页搜索
	 * 
	 * @param form
	 * @return
	 */
	List<GuUpgradePackFile> findPage(GuUpgradePackFileVo form);

	/**
	 * 获取任务下面升级包的数量
	 * 
	 * @param projectId
	 * @param packId
	 * @return
	 */
	int getPackCount(String projectId, String packId);

	/**
	 * 获取任务下面启动包的数量
	 * 
	 * @param projectId
	 * @param packTaskId
	 * @return
	 */
	int getInstallPackCount(String projectId, String packTaskId);

	/**
	 * 保存部署包文件信息
	 * 
	 * @param bean
	 */
	void savePackFileInfo(GuUpgradePackFile bean);

	/**
	 * 获取升级包文件信息
	 * 
	 * @param pkid
	 * @return
	 */
	GuUpgradePackFile getPackFile(long pkid);

	/**
	 * 删除部署文件包
	 * 
	 * @param userId
	 * @param pkid
	 */
	void removePackFile(String userId, long pkid);

	/**
	 * 标注为已安装
	 * 
	 * @param packId
	 * @param ip
	 * @param port
	 */
	void ignorePack(User user, String sysGroupId, long packId, String ip, Integer port);
}
