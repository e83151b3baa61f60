/*
 * Memory and swap figures for one host: totals, used and free amounts, and rates. All values are
 * stored as set; none is computed from another here.
 */
package com.lorrilio.saas.servo.api.bean.server;

/**
 * 内存信息（字节），比率为0~1
 */
public class MemoryBean {

	private long total;
	private long used;
	private long free;
	/**
	 * Not derived from used and total; whoever fills it supplies the ratio, e.g. 6,442,450,944
	 * used of 8,589,934,592 gives 0.75 and a freeRate of 0.25.
	 */
	private double usedRate;
	private double freeRate;
	private long swapTotal;
	private long swapUsed;
	private long swapFree;
	/**
	 * Swap has no free rate field; that rate would be 1 minus this value.
	 */
	private double swapUsedRate;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public long getFree() {
		return free;
	}

	public void setFree(long free) {
		this.free = free;
	}

	public double getUsedRate() {
		return usedRate;
	}

	public void setUsedRate(double usedRate) {
		this.usedRate = usedRate;
	}

	public double getFreeRate() {
		return freeRate;
	}

	public void setFreeRate(double freeRate) {
		this.freeRate = freeRate;
	}

	public long getSwapTotal() {
		return swapTotal;
	}

	public void setSwapTotal(long swapTotal) {
		this.swapTotal = swapTotal;
	}

	public long getSwapUsed() {
		return swapUsed;
	}

	public void setSwapUsed(long swapUsed) {
		this.swapUsed = swapUsed;
	}

	public long getSwapFree() {
		return swapFree;
	}

	public void setSwapFree(long swapFree) {
		this.swapFree = swapFree;
	}

	public double getSwapUsedRate() {
		return swapUsedRate;
	}

	public void setSwapUsedRate(double swapUsedRate) {
		this.swapUsedRate = swapUsedRate;
	}
}
