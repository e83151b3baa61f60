package com.lorrilio.saas.servo.center.apis.saas.runpack.service;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.faas.open.base.domain.model.runpack.form.OpRunPackVo;
import com.lorrilio.saas.servo.center.domain.model.basesetup.OpRunPackDetail;

import java.util.List;

public interface RunPackAdminService {
	/**
	 * 保存支持离线安装包信息
	 * @param form
	 */
	public void saveRunPackInfo(OpRunPackVo form);

	/**
	 * 更新发布包信息
	 * @param pack
	 */
	public void updatePackInfo(OpRunPack pack);

	/**
	 * 获取指定的版本安装包信息
	 * @param packType
	 * @param version
	 * @return
	 */
	public OpRunPackVersions getPackVersions(Integer packType, String version);

	/**
	 * 获取所有发布包
	 * @return
	 */
	public List<OpRunPackDetail> getAllPackDetails();

	/**
	 * 删除指定的安装包
	 * @param packType
	 * @param mainVersion
	 * @param dateVersion
	 */
	public void removePackDetail(int packType, String mainVersion, String dateVersion);

}
