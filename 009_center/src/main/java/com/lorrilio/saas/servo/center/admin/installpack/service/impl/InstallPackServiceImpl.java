/*
 * Spring service that passes install pack reads straight to InstallPackDao. On save, it stamps the
 * pack's last date before choosing between an insert and an update.
 */
package com.lorrilio.saas.servo.center.admin.installpack.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.saas.servo.center.admin.installpack.dao.InstallPackDao;
import com.lorrilio.saas.servo.center.admin.installpack.service.InstallPackService;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("installPackService")
public class InstallPackServiceImpl extends BaseService implements InstallPackService {

	@Autowired
	private InstallPackDao installPackDao;
	
	
	@Override
	protected EntityDao getEntityDao() {
		return installPackDao;
	}

	@Override
	public List<SvInstallPack> getInstallPacks() {
		
		return installPackDao.getInstallPacks();
	}

	@Override
	public SvInstallPack getInstallPack(int packType) {
		
		return installPackDao.getInstallPack(packType);
	}
	
	@Override
	public void savePackInfo(SvInstallPack info,boolean isNew) {
		
		// The timestamp is set on both paths, so an update also refreshes lastDate. When isNew is
		// true the pack is inserted; when false the existing row is updated.
		info.setLastDate(this.getDate());
		
		if(isNew)
			save(info);
		else
			update(info);
	}
	
	
}
