/*
 * Mapped base class for an SV_CLIENT_NET_CHECK row, keyed by a numeric guid. Each row records a
 * source ip, target ip and port, an Integer result, an elapsed time, a message and a check time.
 * String setters trim and pass null through. All other values are stored as given.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_CLIENT_NET_CHECK 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClientNetCheck extends BaseModel {

	/**
	 * 主键
	 */
	private Long guid;
	/**
	 * Both ip fields are trimmed on set.
	 */
	private String startIp;
	private String targetIp;
	private Integer targetPort;
	/**
	 * Integer result code, stored without validation.
	 */
	private Integer result;
	/**
	 * An Integer, so it holds at most Integer.MAX_VALUE.
	 */
	private Integer useTime;
	private String message;
	/**
	 * Stored unchanged.
	 */
	private Date checkTime;
	public Long getGuid() {
		return guid;
	}

	public void setGuid(Long guid) {
		this.guid = guid;
	}

	public String getStartIp() {
		return startIp;
	}

	public void setStartIp(String startIp) {
		this.startIp = startIp == null ? null : startIp.trim();
	}

	public String getTargetIp() {
		return targetIp;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp == null ? null : targetIp.trim();
	}

	public Integer getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(Integer targetPort) {
		this.targetPort = targetPort;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public Integer getUseTime() {
		return useTime;
	}

	public void setUseTime(Integer useTime) {
		this.useTime = useTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message == null ? null : message.trim();
	}

	public Date getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}
}
