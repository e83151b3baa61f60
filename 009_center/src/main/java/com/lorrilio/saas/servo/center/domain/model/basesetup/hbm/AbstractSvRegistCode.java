/*
 * Mapped base for SV_REGIST_CODE rows: a registration code with its kind, expiry, and who added it
 * and when. String setters trim and pass null through; dates and type are stored as given.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_REGIST_CODE 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvRegistCode extends BaseModel {

	/**
	 * 注册码
	 */
	private String regCode;

	/**
	 * 注册码类型 1普通 2高级
	 */
	private Integer type;

	/**
	 * 到期时间
	 */
	private Date endDate;

	/**
	 * 添加时间
	 */
	private Date addTime;

	/**
	 * 添加人ID
	 */
	private String addUserId;

	/**
	 * 添加人姓名
	 */
	private String addUserName;
	public String getRegCode() {
		return regCode;
	}

	public void setRegCode(String regCode) {
		// " ABC " is stored as "ABC", so a code compared elsewhere must be trimmed too.
		this.regCode = regCode == null ? null : regCode.trim();
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		// Stored as given, with no check that it is 1 or 2.
		this.type = type;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		// Dates are stored by reference, so a caller that later changes the Date object also
		// changes this field.
		this.endDate = endDate;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getAddUserId() {
		return addUserId;
	}

	public void setAddUserId(String addUserId) {
		this.addUserId = addUserId == null ? null : addUserId.trim();
	}

	public String getAddUserName() {
		return addUserName;
	}

	public void setAddUserName(String addUserName) {
		this.addUserName = addUserName == null ? null : addUserName.trim();
	}
}
