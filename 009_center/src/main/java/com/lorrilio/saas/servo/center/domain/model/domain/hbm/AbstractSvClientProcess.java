/*
 * Mapped base class for an SV_CLIENT_PROCESS row, keyed by a composite SvClientProcessId whose ip
 * and pid are mirrored in separate fields. setId copies both parts out of the key, while setIp and
 * setPid write into the key, first creating an empty one when none is set. Setting ip and pid in
 * either order therefore leaves the key holding both. The other String setters trim and pass null
 * through.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientProcessId;

import java.util.Date;

/**
 * SV_CLIENT_PROCESS 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClientProcess extends BaseModel {

	/**
	 * 联合主键, ip, pid 与之同步
	 */
	private SvClientProcessId id;
	private String ip;
	private Long pid;
	/**
	 * Time of the last update, stored as given.
	 */
	private Date updateTime;
	private String name;
	private Long ppid;
	private String state;
	private Long threads;
	private Integer priority;
	private Date starttime;
	/**
	 * The raw and percent CPU figures are set independently. Neither is computed from the other
	 * here.
	 */
	private Double cpuUsed;
	private Double cpuUsedPercent;
	private Long memoryUsed;
	private Long fileOpen;
	private String procGroup;
	private String procUser;
	private String exeDir;
	private String exePath;
	public SvClientProcessId getId() {
		return id;
	}

	/**
	 * The key is stored by reference, not copied. setId(null) also clears ip and pid.
	 */
	public void setId(SvClientProcessId id) {
		this.id = id;
		// Changes made later on the key through its own setters do not reach these two mirror
		// fields.
		this.ip = null == id ? null : id.getIp();
		this.pid = null == id ? null : id.getPid();
	}

	public String getIp() {
		return ip;
	}

	/**
	 * Unlike the other String setters here, ip is not trimmed, so " h " and "h" give different
	 * keys.
	 */
	public void setIp(String ip) {
		this.ip = ip;
		// Creating the key lazily means setIp("h") followed by setPid(7L) on a new object leaves
		// one key with ip h and pid 7.
		if (null == this.id) {
			this.id = new SvClientProcessId();
		}
		// The key is changed in place, so another instance given the same key through setId sees
		// its key change but not its own ip field.
		this.id.setIp(ip);
	}

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
		if (null == this.id) {
			this.id = new SvClientProcessId();
		}
		// Same in-place write as setIp. A null pid is copied into the key unchanged.
		this.id.setPid(pid);
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? null : name.trim();
	}

	public Long getPpid() {
		return ppid;
	}

	public void setPpid(Long ppid) {
		this.ppid = ppid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state == null ? null : state.trim();
	}

	public Long getThreads() {
		return threads;
	}

	public void setThreads(Long threads) {
		this.threads = threads;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Date getStarttime() {
		return starttime;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}

	public Double getCpuUsed() {
		return cpuUsed;
	}

	public void setCpuUsed(Double cpuUsed) {
		this.cpuUsed = cpuUsed;
	}

	public Double getCpuUsedPercent() {
		return cpuUsedPercent;
	}

	public void setCpuUsedPercent(Double cpuUsedPercent) {
		this.cpuUsedPercent = cpuUsedPercent;
	}

	public Long getMemoryUsed() {
		return memoryUsed;
	}

	public void setMemoryUsed(Long memoryUsed) {
		this.memoryUsed = memoryUsed;
	}

	public Long getFileOpen() {
		return fileOpen;
	}

	public void setFileOpen(Long fileOpen) {
		this.fileOpen = fileOpen;
	}

	public String getProcGroup() {
		return procGroup;
	}

	public void setProcGroup(String procGroup) {
		this.procGroup = procGroup == null ? null : procGroup.trim();
	}

	public String getProcUser() {
		return procUser;
	}

	public void setProcUser(String procUser) {
		this.procUser = procUser == null ? null : procUser.trim();
	}

	public String getExeDir() {
		return exeDir;
	}

	public void setExeDir(String exeDir) {
		this.exeDir = exeDir == null ? null : exeDir.trim();
	}

	public String getExePath() {
		return exePath;
	}

	public void setExePath(String exePath) {
		this.exePath = exePath == null ? null : exePath.trim();
	}
}
