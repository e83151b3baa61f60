/*
 * Holds one CPU reading as a serializable value object: descriptive fields such as vendor, model
 * and cache size, core and clock figures, and usage percentages that each pair a number with a
 * display string. Every accessor reads or writes a single field directly, with no validation,
 * range check or cross-field calculation, so setters may be called in any order and a getter
 * returns whatever was last stored.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.io.Serializable;

/**
 * CPU details plus usage percentages. Numeric fields read 0 until set.
 */
public class CpuBean implements Serializable {

	private int num;
	private int mhz;
	/**
	 * The two String fields are null until set, unlike the primitive numeric fields around them.
	 */
	private String vendor;
	private String model;
	private long cacheSize;
	// 物理核数、逻辑处理器数、主频（MHz）、使用率（0~1）
	private Integer cores;
	private Integer logicalProcessors;
	private Double maxClockSpeed;
	private Double currentClockSpeed;
	/**
	 * Unlike the percent fields, this stays primitive in both its getter and setter, so no boxing
	 * happens. Nothing here keeps it inside the 0 to 1 range given above.
	 */
	private double usedRate;

	/**
	 * Independent of num. Both read 0 until set.
	 */
	private int count;
	/**
	 * The percent fields are primitive double, but their getters and setters use Double. Getters
	 * never return null, and passing null to a setter throws NullPointerException on unboxing.
	 */
	private double userPercent;
	/**
	 * Each *Format string is set on its own. Nothing here derives it from its double, so the two
	 * can disagree.
	 */
	private String userPercentFormat;
	private double sysPercent;
	private String sysPercentFormat;
	private double waitPercent;
	private String waitPercentFormat;
	private double nicePercent;
	private String nicePercentFormat;
	private double idlePercent;
	private String idlePercentFormat;
	/**
	 * Set directly. No code here sums the other percentages into it.
	 */
	private double combinedPercent;
	private String combinedPercentFormat;


	public int getNum() {
		return num;
	}

	public int getMhz() {
		return mhz;
	}

	public String getVendor() {
		return vendor;
	}

	public String getModel() {
		return model;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	/**
	 * Each call boxes the primitive into a new Double, so two calls that both return 12.5 are
	 * equal by equals() but not by ==.
	 */
	public Double getUserPercent() {
		return userPercent;
	}

	public String getUserPercentFormat() {
		return userPercentFormat;
	}

	public Double getSysPercent() {
		return sysPercent;
	}

	public String getSysPercentFormat() {
		return sysPercentFormat;
	}

	public Double getWaitPercent() {
		return waitPercent;
	}

	public String getWaitPercentFormat() {
		return waitPercentFormat;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setMhz(int mhz) {
		this.mhz = mhz;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	/**
	 * Unboxes on store, so after setUserPercent(12.5) a later getUserPercent() returns a new
	 * Double holding 12.5, not the caller's object; the other percent setters work the same way.
	 */
	public void setUserPercent(Double userPercent) {
		this.userPercent = userPercent;
	}

	public int getCount() {
    	return count;
    }

	public void setCount(int count) {
    	this.count = count;
    }

	public void setUserPercentFormat(String userPercentFormat) {
		this.userPercentFormat = userPercentFormat;
	}

	public void setSysPercent(Double sysPercent) {
		this.sysPercent = sysPercent;
	}

	public void setSysPercentFormat(String sysPercentFormat) {
		this.sysPercentFormat = sysPercentFormat;
	}

	public void setWaitPercent(Double waitPercent) {
		this.waitPercent = waitPercent;
	}

	public void setWaitPercentFormat(String waitPercentFormat) {
		this.waitPercentFormat = waitPercentFormat;
	}

	public void setNicePercent(Double nicePercent) {
		this.nicePercent = nicePercent;
	}

	public void setNicePercentFormat(String nicePercentFormat) {
		this.nicePercentFormat = nicePercentFormat;
	}

	public void setIdlePercent(Double idlePercent) {
		this.idlePercent = idlePercent;
	}

	public void setIdlePercentFormat(String idlePercentFormat) {
		this.idlePercentFormat = idlePercentFormat;
	}

	public void setCombinedPercent(Double combinedPercent) {
		this.combinedPercent = combinedPercent;
	}

	public void setCombinedPercentFormat(String combinedPercentFormat) {
		this.combinedPercentFormat = combinedPercentFormat;
	}

	public Double getNicePercent() {
		return nicePercent;
	}

	public String getNicePercentFormat() {
		return nicePercentFormat;
	}

	public Double getIdlePercent() {
		return idlePercent;
	}

	public String getIdlePercentFormat() {
		return idlePercentFormat;
	}

	public Double getCombinedPercent() {
		return combinedPercent;
	}

	public String getCombinedPercentFormat() {
		return combinedPercentFormat;
	}

	/**
	 * Returns the stored Integer itself, which is null if setCores was never called.
	 */
	public Integer getCores() {
		return cores;
	}

	public void setCores(Integer cores) {
		this.cores = cores;
	}

	public Integer getLogicalProcessors() {
		return logicalProcessors;
	}

	public void setLogicalProcessors(Integer logicalProcessors) {
		this.logicalProcessors = logicalProcessors;
	}

	public Double getMaxClockSpeed() {
		return maxClockSpeed;
	}

	public void setMaxClockSpeed(Double maxClockSpeed) {
		this.maxClockSpeed = maxClockSpeed;
	}

	public Double getCurrentClockSpeed() {
		return currentClockSpeed;
	}

	public void setCurrentClockSpeed(Double currentClockSpeed) {
		this.currentClockSpeed = currentClockSpeed;
	}

	/**
	 * Reads 0.0 before any setUsedRate call, so a caller cannot tell an unset rate from a measured
	 * rate of 0.
	 */
	public double getUsedRate() {
		return usedRate;
	}

	public void setUsedRate(double usedRate) {
		this.usedRate = usedRate;
	}
}
