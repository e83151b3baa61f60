/*
 * Service contract for install packs: list all of them, fetch one by pack type, and save a pack
 * either as new or as an update.
 */
package com.lorrilio.saas.servo.center.admin.installpack.service;

import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;

import java.util.List;

public interface InstallPackService {

	public List<SvInstallPack> getInstallPacks();
	
	public SvInstallPack getInstallPack(int packType);
	
	public void savePackInfo(SvInstallPack info,boolean isNew);
}
