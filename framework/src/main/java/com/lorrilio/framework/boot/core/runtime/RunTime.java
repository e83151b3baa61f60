/*
 * Holds process-wide run information in static fields, so a value set once through a setter is
 * seen by every caller in the process.
 */
package com.lorrilio.framework.boot.core.runtime;

/**
 * 进程级运行信息
 */
public class RunTime {

	private static String systemId;

	private static String masterSystemId;

	/**
	 * A boxed Integer, so it stays null until something assigns it.
	 */
	private static Integer systemRunType;

	private static String tableShortName;

	public static String getSystemId() {
		return systemId;
	}

	public static void setSystemId(String systemId) {
		RunTime.systemId = systemId;
	}

	public static void setMasterSystemId(String masterSystemId) {
		RunTime.masterSystemId = masterSystemId;
	}

	public static Integer getSystemRunType() {
		return systemRunType;
	}

	public static String getTableShortName() {
		return tableShortName;
	}
}
