/*
 * Holds a snapshot of one server: its address and port, names, architecture, operating system
 * details, start time, logged-in users, load figures, resource use and memory size. Each field has
 * a plain getter and setter. The two-argument constructor sets only ip and port and leaves the
 * rest at Java defaults, which are zero for numbers and null for references. Nothing here computes
 * or checks values, so the load and rate fields hold whatever the filling code measured.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.util.Date;
import java.util.List;

public class ServerBean {

	private String ip;
	
	private int port;

	private String name;

	private String arch;

	// 操作系统类型
	private int osType;

	private String osName;

	// 操作系统版本（字符）
	private String osVersion;

	// 操作系统版本（数字）
	private int osVersionNum;

	private String hostName;

	
	private Date startTime;
	
	
	// 当前登录的用户
	private List<ServerUserBean> users;
	//系统负载一分钟
	private double sysLoadRate1;
	//系统负载五分钟
	private double sysLoadRate5;
	//系统负载十五分钟
	private double sysLoadRate15;
	//资源占用率
	private double resourceUsedRate;
	//总内存大小
	private int memorySize;
	/**
	 * Returns the stored list reference, which stays null until setUsers is called.
	 */
	public List<ServerUserBean> getUsers() {
		return users;
	}
	public void setUsers(List<ServerUserBean> users) {
		this.users = users;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	/**
	 * super() only runs Object's constructor, so every field stays at its default.
	 */
	public ServerBean() {
		super();
	}
	public ServerBean(String ip,int port) {
		this.ip = ip;
		this.port = port;
	}
	public String getIp() {
		return ip;
	}
	public int getPort() {
		return port;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getOsType() {
		return osType;
	}
	public String getName() {
		return name;
	}
	public String getArch() {
		return arch;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public int getOsVersionNum() {
		return osVersionNum;
	}
	public void setOsType(int osType) {
		this.osType = osType;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setArch(String arch) {
		this.arch = arch;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public void setOsVersionNum(int osVersionNum) {
		this.osVersionNum = osVersionNum;
	}
	public String getOsName() {
		return osName;
	}
	public void setOsName(String osName) {
		this.osName = osName;
	}
	/**
	 * memorySize is an int, so in whatever unit the filler uses the total must stay at or below
	 * Integer.MAX_VALUE, 2,147,483,647; a byte count for a machine with more than 2 GB would not
	 * fit.
	 */
	public int getMemorySize() {
		return memorySize;
	}
	public void setMemorySize(int memorySize) {
		this.memorySize = memorySize;
	}
	public double getSysLoadRate1() {
		return sysLoadRate1;
	}
	public void setSysLoadRate1(double sysLoadRate1) {
		this.sysLoadRate1 = sysLoadRate1;
	}
	public double getSysLoadRate5() {
		return sysLoadRate5;
	}
	public void setSysLoadRate5(double sysLoadRate5) {
		this.sysLoadRate5 = sysLoadRate5;
	}
	public double getSysLoadRate15() {
		return sysLoadRate15;
	}
	public void setSysLoadRate15(double sysLoadRate15) {
		this.sysLoadRate15 = sysLoadRate15;
	}
	public double getResourceUsedRate() {
		return resourceUsedRate;
	}
	public void setResourceUsedRate(double resourceUsedRate) {
		this.resourceUsedRate = resourceUsedRate;
	}
	
	
}
