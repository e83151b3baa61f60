/*
 * Snapshot of an application's JVM: a path, a time, total and free memory, processor count, Java
 * home and Java version. It has only plain fields and accessors, and nothing is measured here.
 */
package com.lorrilio.saas.servo.api.bean.gusen.plugin;

import java.util.Date;

/**
 * 应用的jvm信息（字节）
 */
public class JvmInfoBean {

	private String path;
	private Date appTime;
	private long memoryTotal;
	/**
	 * Used memory is not stored; it is memoryTotal minus memoryFree, e.g. 536,870,912 total and
	 * 134,217,728 free leaves 402,653,184 bytes in use.
	 */
	private long memoryFree;
	private int processors;
	private String javaHome;
	private String javaVersion;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getAppTime() {
		return appTime;
	}

	public void setAppTime(Date appTime) {
		this.appTime = appTime;
	}

	public long getMemoryTotal() {
		return memoryTotal;
	}

	public void setMemoryTotal(long memoryTotal) {
		this.memoryTotal = memoryTotal;
	}

	public long getMemoryFree() {
		return memoryFree;
	}

	public void setMemoryFree(long memoryFree) {
		this.memoryFree = memoryFree;
	}

	public int getProcessors() {
		return processors;
	}

	public void setProcessors(int processors) {
		this.processors = processors;
	}

	public String getJavaHome() {
		return javaHome;
	}

	public void setJavaHome(String javaHome) {
		this.javaHome = javaHome;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}
}
