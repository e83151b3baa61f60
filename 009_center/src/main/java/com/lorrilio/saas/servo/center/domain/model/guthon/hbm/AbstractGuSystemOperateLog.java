/*
 * Base entity for a log of operations on one system instance, identified by sysGroupId, IP and
 * port and keyed by a Long pkid. A row records the user id and name, an operation date and an end
 * time, the operation type and status codes listed on their fields, and an error message. String
 * setters pass null through and trim; numbers and dates are stored as given.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * GU_SYSTEM_OPERATE_LOG 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractGuSystemOperateLog extends BaseModel {

	/**
	 * 主键
	 */
	private Long pkid;
	private String sysGroupId;
	private String ip;
	private Integer port;
	private Date optDate;

	/**
	 * 0移除 1安装 2启动 3停止 4卸载 5升级
	 */
	private Integer optType;
	private String userId;
	private String userName;

	/**
	 * 1运行中 2成功 0失败
	 */
	private Integer status;
	/**
	 * String.trim removes every leading or trailing character up to U+0020, so a trailing newline
	 * in an error message is dropped too.
	 */
	private String errMessage;
	/**
	 * endTime is set independently of optDate and status; no setter checks that it is later than
	 * optDate.
	 */
	private Date endTime;
	public Long getPkid() {
		return pkid;
	}

	public void setPkid(Long pkid) {
		this.pkid = pkid;
	}

	public String getSysGroupId() {
		return sysGroupId;
	}

	public void setSysGroupId(String sysGroupId) {
		this.sysGroupId = sysGroupId == null ? null : sysGroupId.trim();
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip == null ? null : ip.trim();
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Date getOptDate() {
		return optDate;
	}

	public void setOptDate(Date optDate) {
		this.optDate = optDate;
	}

	public Integer getOptType() {
		return optType;
	}

	public void setOptType(Integer optType) {
		this.optType = optType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId == null ? null : userId.trim();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? null : userName.trim();
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage == null ? null : errMessage.trim();
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
