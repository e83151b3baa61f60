/*
 * A FileInfo list entry with a lock flag; as a primitive int it defaults to 0, not the locked
 * value 1, when never set.
 */
package com.lorrilio.saas.servo.center.admin.guthon.files.bean;

import com.lorrilio.framework.boot.utils.utils.tools.bean.FileInfo;

/**
 * 系统文件列表项，isLock=1 的文件不可修改
 */
public class SaasFileInfo extends FileInfo {

	private int isLock;

	public int getIsLock() {
		return isLock;
	}

	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}
}
