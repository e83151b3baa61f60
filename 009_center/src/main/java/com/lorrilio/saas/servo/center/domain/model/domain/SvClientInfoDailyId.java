package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;
import java.util.Objects;

/**
 * Composite key of ip and time (the day); equality and hashing use both parts.
 */
@SuppressWarnings("serial")
public class SvClientInfoDailyId extends BaseModel {

	private String ip;

	private Date time;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	@Override
	public int hashCode() {
		return Objects.hash(ip, ms());
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof SvClientInfoDailyId)) return false;
		SvClientInfoDailyId o = (SvClientInfoDailyId) other;
		return Objects.equals(ip, o.ip) && Objects.equals(ms(), o.ms());
	}

	/**
	 * Compared by milliseconds, so a loaded Timestamp equals the Date it was saved from.
	 */
	private Long ms() {
		return null == time ? null : time.getTime();
	}
}
