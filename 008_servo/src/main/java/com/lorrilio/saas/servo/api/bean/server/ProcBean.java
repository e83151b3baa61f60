/*
 * Snapshot of one operating-system process: identity (pid, parent pid, name, state), scheduling
 * (threads, priority, start time), CPU use, memory sizes, open-file count, owning user and group,
 * and executable location. It is a plain holder with independent setters; nothing here computes or
 * validates a value, so numeric fields read 0 and object fields null until assigned.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.util.Date;

public class ProcBean {

	private long pid;
	private long ppid;
	private String name;
	private String state;
	private long threads;
	private int priority;

	private Date startTime;
	/**
	 * cpuPercent and cpuPercentFormat are set separately, so the formatted string only matches the
	 * number if the caller writes both.
	 */
	private double cpuPercent;
	private String cpuPercentFormat;

	/**
	 * Three memory sizes stored as long; the unit is whatever the filling code supplies, since the
	 * class does no conversion.
	 */
	private long virtualMemory;
	private long residentMemory;
	private long shareMemory;

	/**
	 * Count of files the process holds open.
	 */
	private long fileOpen;

	private String group;
	private String user;

	/**
	 * Directory and file name of the executable are stored apart; joining them into a full path is
	 * left to callers.
	 */
	private String exeDir;
	private String exeName;


	public long getPid() {
		return pid;
	}

	public long getPpid() {
		return ppid;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public long getThreads() {
		return threads;
	}

	public int getPriority() {
		return priority;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setPpid(long ppid) {
		this.ppid = ppid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setThreads(long threads) {
		this.threads = threads;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getStartTime() {
		return startTime;
	}

	public double getCpuPercent() {
		return cpuPercent;
	}

	public String getCpuPercentFormat() {
		return cpuPercentFormat;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setCpuPercent(double cpuPercent) {
		this.cpuPercent = cpuPercent;
	}

	public void setCpuPercentFormat(String cpuPercentFormat) {
		this.cpuPercentFormat = cpuPercentFormat;
	}

	public long getVirtualMemory() {
		return virtualMemory;
	}

	public long getResidentMemory() {
		return residentMemory;
	}

	public long getShareMemory() {
		return shareMemory;
	}

	public void setVirtualMemory(long virtualMemory) {
		this.virtualMemory = virtualMemory;
	}

	public void setResidentMemory(long residentMemory) {
		this.residentMemory = residentMemory;
	}

	public void setShareMemory(long shareMemory) {
		this.shareMemory = shareMemory;
	}

	public long getFileOpen() {
		return fileOpen;
	}

	public void setFileOpen(long fileOpen) {
		this.fileOpen = fileOpen;
	}

	public String getGroup() {
		return group;
	}

	public String getUser() {
		return user;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getExeDir() {
		return exeDir;
	}

	public String getExeName() {
    	return exeName;
    }

	public void setExeDir(String exeDir) {
		this.exeDir = exeDir;
	}

	public void setExeName(String exeName) {
    	this.exeName = exeName;
    }
}
