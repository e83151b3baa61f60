/*
 * Query form for monitoring history: a server ip, which metric group to return, and a time window.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.monitor;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

public class MonitorSearch {

	private String ip;
	// all|cpu|memory|load|io|network
	private String param;
	/**
	 * Request values are parsed with this pattern, so they must include hours, minutes and
	 * seconds; a value with only a date part fails to bind.
	 */
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date startTime;
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date endTime;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
