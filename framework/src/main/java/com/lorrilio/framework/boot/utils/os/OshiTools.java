/*
 * Holds one OSHI SystemInfo for the process and exposes its hardware and operating-system views,
 * so callers share a single instance rather than creating their own.
 */
package com.lorrilio.framework.boot.utils.os;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

/**
 * 共享的oshi系统信息
 */
public class OshiTools {

	private static final SystemInfo systemInfo = new SystemInfo();

	public static HardwareAbstractionLayer getHardware() {
		return systemInfo.getHardware();
	}

	public static OperatingSystem getOs() {
		return systemInfo.getOperatingSystem();
	}
}
