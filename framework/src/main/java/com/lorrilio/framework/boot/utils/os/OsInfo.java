/*
 * Reports the operating system name and a Windows check from commons-lang3 SystemUtils.
 */
package com.lorrilio.framework.boot.utils.os;

import org.apache.commons.lang3.SystemUtils;

/**
 * 操作系统信息
 */
public class OsInfo {

	public String getName() {
		return SystemUtils.OS_NAME;
	}

	public boolean isWindows() {
		return SystemUtils.IS_OS_WINDOWS;
	}
}
