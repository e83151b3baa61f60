/*
 * Describes one process: its ids, name, state, thread count, priority, start time, CPU rate,
 * memory sizes, open file count, owning user and group, and executable location. It is a mutable
 * bean with a getter and setter for each of its sixteen fields and no logic of its own, so values
 * keep whatever units and ranges the filling code gives them. ppid links a process to its parent
 * by id only, and no object reference or tree is kept.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.util.Date;

/***********************************************************************
 * 进程对象
 */
public class ProcBean {
	//进程Id
		private long pid;
		//父进程编号
		private long ppid;
		//进程名称
		private String name;
		//进程状态
		private String state;
		//线程数量
		private long threads;
		//优先级
		private int priority;
		
		
		//启动时间
		private Date startTime;
		/**
		 * Stored as the caller supplies it; nothing here bounds or scales it, so its range depends
		 * on how the filling code computes the rate.
		 */
		private double cpuUsedRate;
		//虚拟内存
		private long virtualMemory;
		//常驻内存
		private long residentMemory;
		//共享内存
		private long shareMemory;
		//打开文件数
		private long fileOpen;
		//所属组
		private String group;
		//所属用户
		private String user;
		//所属可执行程序地址
		private String exeDir;
		//所属可执行程序名称
		private String exeName;
		/**
		 * Primitive fields such as pid and ppid read as 0 until set, and that cannot be told apart
		 * from a real value of 0.
		 */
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
		public void setStartTime(Date startTime) {
			this.startTime = startTime;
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
		public double getCpuUsedRate() {
			return cpuUsedRate;
		}
		public void setCpuUsedRate(double cpuUsedRate) {
			this.cpuUsedRate = cpuUsedRate;
		}
}
