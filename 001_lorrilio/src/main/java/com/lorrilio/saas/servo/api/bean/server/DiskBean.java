/*
 * Carries one disk's name, path, type, capacity figures and I/O counters as a mutable bean, and
 * each of its seventeen fields has a plain getter and setter. The capacity values total, free,
 * avail and used and the ratio usedRate are stored exactly as given. No method derives one from
 * another, so the code that fills the bean must keep them consistent. A physical disk can nest its
 * partitions as further DiskBean objects in the partitions list, which forms a tree of the same
 * type.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.util.List;

/***********************************************************************
 * 磁盘实体
 */
public class DiskBean {
	//磁盘名称
		private String name;
		//磁盘路径
		private String path;
		//磁盘类型
		private int type;
		//最大值
		private long total;
		//剩余
		private long free;
		//可用
		private long avail;
		//已用
		private long used;
		//使用率
		private double usedRate;
		//磁盘已读取字节数
		private long readBytes;
		//磁盘已写入字节数
		private long writeBytes;
		/**
		 * Stored apart from readBytes and writeBytes; no method here derives a rate from the
		 * cumulative counters, so the code that fills the bean decides the interval and the unit.
		 */
		private long readBytesSpeed;
		private long writeBytesSpeed;
		/**
		 * Plain counters set by the caller, kept apart from the readTimesSpeed and writeTimesSpeed
		 * values below with no link between them.
		 */
		private long readTimes;
		private long writeTimes;
		private long readTimesSpeed;
		private long writeTimesSpeed;
		//如果当前磁盘为物理磁盘，里面保留磁盘的分区情况
		private List<DiskBean> partitions;
		public String getName() {
			return name;
		}
		public String getPath() {
			return path;
		}
		public long getTotal() {
			return total;
		}
		public long getFree() {
			return free;
		}
		public long getAvail() {
			return avail;
		}
		public long getUsed() {
			return used;
		}
		public double getUsedRate() {
			return usedRate;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public void setTotal(long total) {
			this.total = total;
		}
		public void setFree(long free) {
			this.free = free;
		}
		public void setAvail(long avail) {
			this.avail = avail;
		}
		public void setUsed(long used) {
			this.used = used;
		}
		public void setUsedRate(double usedRate) {
			this.usedRate = usedRate;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public long getReadBytes() {
			return readBytes;
		}
		public void setReadBytes(long readBytes) {
			this.readBytes = readBytes;
		}
		public long getWriteBytes() {
			return writeBytes;
		}
		public void setWriteBytes(long writeBytes) {
			this.writeBytes = writeBytes;
		}
		/**
		 * Returns the held list reference as is; it stays null until setPartitions is called.
		 */
		public List<DiskBean> getPartitions() {
			return partitions;
		}
		public void setPartitions(List<DiskBean> partitions) {
			this.partitions = partitions;
		}
		public long getReadBytesSpeed() {
			return readBytesSpeed;
		}
		public void setReadBytesSpeed(long readBytesSpeed) {
			this.readBytesSpeed = readBytesSpeed;
		}
		public long getWriteBytesSpeed() {
			return writeBytesSpeed;
		}
		public void setWriteBytesSpeed(long writeBytesSpeed) {
			this.writeBytesSpeed = writeBytesSpeed;
		}
		public long getReadTimes() {
			return readTimes;
		}
		public void setReadTimes(long readTimes) {
			this.readTimes = readTimes;
		}
		public long getWriteTimes() {
			return writeTimes;
		}
		public void setWriteTimes(long writeTimes) {
			this.writeTimes = writeTimes;
		}
		public long getReadTimesSpeed() {
			return readTimesSpeed;
		}
		public void setReadTimesSpeed(long readTimesSpeed) {
			this.readTimesSpeed = readTimesSpeed;
		}
		public long getWriteTimesSpeed() {
			return writeTimesSpeed;
		}
		public void setWriteTimesSpeed(long writeTimesSpeed) {
			this.writeTimesSpeed = writeTimesSpeed;
		}
		
}
