/*
 * Describes one process: ids, name, command, user, state, start time, CPU use, memory use in two
 * forms and thread count. It has only plain fields and accessors, and nothing is parsed or
 * derived.
 */
package com.lorrilio.saas.servo.api.bean.server;

/**
 * 进程信息
 */
public class ProcessBean {

	private Integer pid;
	/**
	 * Boxed like pid, so an unknown parent can be null.
	 */
	private Integer ppid;
	private String name;
	private String command;
	private String user;
	private String state;
	/**
	 * Text, not a Date, so its format is whatever the filler wrote.
	 */
	private String startTime;
	private double cpuUsedPercent;
	private String memoryUsed;
	/**
	 * Set independently of memoryUsed; an int holds at most 2,147,483,647 KB, about 2 TiB.
	 */
	private int memoryUsedKB;
	/**
	 * Primitive, so an unset count reads 0.
	 */
	private int threads;

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public Integer getPpid() {
		return ppid;
	}

	public void setPpid(Integer ppid) {
		this.ppid = ppid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public double getCpuUsedPercent() {
		return cpuUsedPercent;
	}

	public void setCpuUsedPercent(double cpuUsedPercent) {
		this.cpuUsedPercent = cpuUsedPercent;
	}

	public String getMemoryUsed() {
		return memoryUsed;
	}

	public void setMemoryUsed(String memoryUsed) {
		this.memoryUsed = memoryUsed;
	}

	public int getMemoryUsedKB() {
		return memoryUsedKB;
	}

	public void setMemoryUsedKB(int memoryUsedKB) {
		this.memoryUsedKB = memoryUsedKB;
	}

	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}
}
