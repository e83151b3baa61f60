/*
 * Keeps install-package records in step across three tables: a per-type summary row (OpRunPack)
 * and a per-version row (OpRunPackVersions), both read through RunPackDao, and a per-build detail
 * row (OpRunPackDetail) read through RunPackAdminDao. Each write method looks a row up by its key.
 * It then either copies the input into a new entity and saves it, or copies the input onto the
 * loaded entity and updates it, stamping lastDate each time. Removal and listing only touch the
 * detail rows.
 */
package com.lorrilio.saas.servo.center.apis.saas.runpack.service.impl;

import com.lorrilio.faas.open.base.apps.runpack.dao.RunPackDao;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.faas.open.base.domain.model.runpack.form.OpRunPackVo;
import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.apis.saas.runpack.dao.RunPackAdminDao;
import com.lorrilio.saas.servo.center.apis.saas.runpack.service.RunPackAdminService;
import com.lorrilio.saas.servo.center.domain.model.basesetup.OpRunPackDetail;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("runPackAdminService") 
public class RunPackAdminServiceImpl extends BaseService implements RunPackAdminService {

	@Autowired
	private RunPackDao runPackDao;
	@Autowired
	private RunPackAdminDao runPackAdminDao;
	
	/* 
	 * (non-Javadoc)
	 * @see com.lorrilio.framework.boot.services.base.service.BaseService#getEntityDao()
	 */
	@Override
	protected EntityDao getEntityDao() {
		// Hands BaseService the admin DAO as its entity DAO.
		return runPackAdminDao;
	}

	
	/**
	 * 保存支持离线安装包信息
	 * @param form
	 */
	@Override
	public void saveRunPackInfo(OpRunPackVo form) {
		OpRunPack pack = runPackDao.getRunPack(form.getPackType());
		if(null == pack) {
			/*当前无纪录，新增一条到OP_RUN_PACK表中*/
			pack = copyProperties(OpRunPack.class, form);
			pack.setLastDate(getDate());
			save(pack);
		}else {
			// Both versions are turned into numbers by StringUtil.getVersionNumber so they compare
			// as longs; e.g. stored 5 and uploaded 4 leave the summary row unchanged, while stored
			// 5 and uploaded 5 overwrite it.
			long dbv =StringUtil.getVersionNumber(pack.getVersion());
			long nwv =StringUtil.getVersionNumber(form.getVersion());
			if(nwv >= dbv) {
				/** 只更改高版本：上传的版本号不低于数据库中的版本时才更新 */
				copyProperties(pack, form);
				pack.setLastDate(getDate());
				update(pack);
			}
		}
		// The per-version row is written whatever happened above, so an older upload still gets
		// its own row.
		OpRunPackVersions vpack = runPackDao.getPackVersions(form.getPackType(), form.getVersion());
		if(null == vpack) {
			vpack = copyProperties(OpRunPackVersions.class, form);
			vpack.setLastDate(getDate());
			// Status 1 is set only on insert; the update branch does not set it.
			vpack.setStatus(1);
			save(vpack);
			
			runPackDao.flush();
		}else {
			copyProperties(vpack, form);
			vpack.setLastDate(getDate());
			update(vpack);
		}
	}

	/**
	 * 更新发布包信息
	 * @param pack
	 */
	@Override
	public void updatePackInfo(OpRunPack pack) {
		// Unlike saveRunPackInfo, this path never touches the OpRunPack summary row.
		OpRunPackVersions vpack = getPackVersions(pack.getPackType(), pack.getVersion());
		if(null == vpack) {
			vpack = copyProperties(OpRunPackVersions.class, pack);
			vpack.setLastDate(getDate());
			vpack.setStatus(1);
			save(vpack);
						
			runPackDao.flush();
		}else {
			copyProperties(vpack, pack);
			vpack.setLastDate(getDate());
			update(vpack);
		}
		
		/** 保存到客户端发布包信息 */
		Integer packType = pack.getPackType();
		String mainVersion = pack.getVersion();
		// Long.parseLong throws NumberFormatException for null or non-numeric text, so dateVersion
		// must be all digits.
		long dateVersion = Long.parseLong(pack.getDateVersion());
		// The detail key is (packType, mainVersion, dateVersion), so several builds of one version
		// each get their own row.
		OpRunPackDetail detail = runPackAdminDao.getPackDetail(packType, mainVersion, dateVersion);
		if(null == detail) {
			detail = new OpRunPackDetail();
			detail.setPackType(packType);
			detail.setDateVersion(dateVersion);
			detail.setVersion(mainVersion);
			detail.setLastDate(getDate());
			detail.setPackName(pack.getPackName());
			detail.setFilePath(pack.getFilePath());
			detail.setFileLength(pack.getFileLength());
			detail.setFileDisLength(pack.getFileDisLength());
			save(detail);
		}else {
			detail.setLastDate(getDate());
			detail.setPackName(pack.getPackName());
			detail.setFilePath(pack.getFilePath());
			detail.setFileLength(pack.getFileLength());
			detail.setFileDisLength(pack.getFileDisLength());
			update(detail);
		}
	}

	/**
	 * 获取指定的版本安装包信息
	 * @param packType
	 * @param version
	 * @return
	 */
	@Override
	public OpRunPackVersions getPackVersions(Integer packType, String version) {
		return runPackDao.getPackVersions(packType, version);
	}

	/**
	 * 获取所有发布包
	 * @return
	 */
	@Override
	public List<OpRunPackDetail> getAllPackDetails() {
		return runPackAdminDao.getAllPackDetails();
	}

	/**
	 * 删除指定的安装包
	 * @param packType
	 * @param mainVersion
	 * @param _dateVersion
	 */
	@Override
	public void removePackDetail(int packType, String mainVersion, String _dateVersion) {
		// A blank version or date version makes the call a silent no-op rather than an error.
		if(StringUtil.isBlankOne(mainVersion, _dateVersion)) {
			return;
		}
		long dateVersion = Long.parseLong(_dateVersion);
		runPackAdminDao.removePackDetail(packType, mainVersion, dateVersion);
	}
}
