/*
 * Adds an installStatus to the upgrade pack file record; because it is a primitive int, it reads 0
 * until set.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuUpgradePackFile;

/**
 * 升级包文件
 * 
 * 
 */
public class GuUpgradePackFile extends AbstractGuUpgradePackFile{

	private int installStatus;
	
	public int getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(int installStatus) {
		this.installStatus = installStatus;
	}
}
