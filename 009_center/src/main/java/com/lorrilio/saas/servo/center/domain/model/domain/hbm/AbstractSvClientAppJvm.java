/*
 * Mapped base class for an SV_CLIENT_APP_JVM row, keyed by a numeric guid. Each row holds the ip,
 * path and appId of an application with a time, total and free memory, two memory-use figures,
 * processor count, Java version and Java home. Every value is stored as passed in; only the String
 * setters alter input, by trimming it. No figure is computed from another here.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_CLIENT_APP_JVM 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClientAppJvm extends BaseModel {

	/**
	 * 主键
	 */
	private Long guid;
	private Date createTime;
	private String ip;
	private String path;
	private String appId;
	/**
	 * Application-side time, a separate Date from createTime. Both are stored unchanged.
	 */
	private Date appTime;
	/**
	 * Long totals, so byte-sized values beyond the Integer range fit.
	 */
	private Long memoryTotal;
	private Long memoryFree;
	/**
	 * Both used-memory figures are set independently and are not computed from memoryTotal and
	 * memoryFree. Keeping them consistent is up to whoever fills the record.
	 */
	private Double memoryUsedRate;
	private Double memoryUsedPercent;
	/**
	 * Integer count stored as given. Null is possible, since it is a wrapper type.
	 */
	private Integer processors;
	private String javaVersion;
	private String javaHome;
	public Long getGuid() {
		return guid;
	}

	public void setGuid(Long guid) {
		this.guid = guid;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip == null ? null : ip.trim();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path == null ? null : path.trim();
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId == null ? null : appId.trim();
	}

	public Date getAppTime() {
		return appTime;
	}

	public void setAppTime(Date appTime) {
		this.appTime = appTime;
	}

	public Long getMemoryTotal() {
		return memoryTotal;
	}

	public void setMemoryTotal(Long memoryTotal) {
		this.memoryTotal = memoryTotal;
	}

	public Long getMemoryFree() {
		return memoryFree;
	}

	public void setMemoryFree(Long memoryFree) {
		this.memoryFree = memoryFree;
	}

	public Double getMemoryUsedRate() {
		return memoryUsedRate;
	}

	public void setMemoryUsedRate(Double memoryUsedRate) {
		this.memoryUsedRate = memoryUsedRate;
	}

	public Double getMemoryUsedPercent() {
		return memoryUsedPercent;
	}

	public void setMemoryUsedPercent(Double memoryUsedPercent) {
		this.memoryUsedPercent = memoryUsedPercent;
	}

	public Integer getProcessors() {
		return processors;
	}

	public void setProcessors(Integer processors) {
		this.processors = processors;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		// Trimmed, so a version string read with a trailing newline is stored without it.
		this.javaVersion = javaVersion == null ? null : javaVersion.trim();
	}

	public String getJavaHome() {
		return javaHome;
	}

	public void setJavaHome(String javaHome) {
		this.javaHome = javaHome == null ? null : javaHome.trim();
	}
}
