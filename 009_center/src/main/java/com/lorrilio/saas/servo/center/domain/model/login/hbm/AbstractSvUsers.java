/*
 * Abstract holder for one user account row, built on BaseModel, with a getter and a setter for
 * each field. Every String setter trims its argument and keeps null as null. Date and Integer
 * setters store what they are given unchanged. Nothing here checks values against a range or
 * against each other.
 */
package com.lorrilio.saas.servo.center.domain.model.login.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_USERS 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvUsers extends BaseModel {

	/**
	 * 用户ID, 主键
	 */
	private String userId;
	private String userName;
	private String password;
	private String loginId;
	private String rolseId;

	/**
	 * 最后修改密码时间
	 */
	private Date lastUpPass;
	private Date errDate;
	/**
	 * A boxed Integer that stays null until set, so code that adds to it must handle null before
	 * unboxing.
	 */
	private Integer errTimes;
	private Date lastVisiteTime;
	private Date lastLoginTime;
	private String curIp;
	private String lastIp;

	/**
	 * 状态 0禁用 1正常 2禁止登录
	 */
	private Integer status;

	/**
	 * 用户类型 10/30/100
	 */
	private Integer userType;
	private Date addDate;
	private String tokenId;
	private String lastArea;
	private String curArea;
	private Date curLoginTime;
	private String mobile;
	/**
	 * Stored as an Integer flag; this class gives its values no meaning.
	 */
	private Integer isNeedReset;
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		// Trimming means " u1 " is stored as "u1", and an all-blank id becomes an empty string,
		// not null.
		this.userId = userId == null ? null : userId.trim();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? null : userName.trim();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// Leading and trailing spaces are dropped here, so "ab " and "ab" end up as the same
		// stored value.
		this.password = password == null ? null : password.trim();
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId == null ? null : loginId.trim();
	}

	public String getRolseId() {
		return rolseId;
	}

	public void setRolseId(String rolseId) {
		this.rolseId = rolseId == null ? null : rolseId.trim();
	}

	public Date getLastUpPass() {
		return lastUpPass;
	}

	public void setLastUpPass(Date lastUpPass) {
		// The Date reference is kept as passed, not copied, so later changes to the caller's Date
		// object show through the getter.
		this.lastUpPass = lastUpPass;
	}

	public Date getErrDate() {
		return errDate;
	}

	public void setErrDate(Date errDate) {
		this.errDate = errDate;
	}

	public Integer getErrTimes() {
		return errTimes;
	}

	public void setErrTimes(Integer errTimes) {
		// No bounds check: zero, negative or null counts are stored as given.
		this.errTimes = errTimes;
	}

	public Date getLastVisiteTime() {
		return lastVisiteTime;
	}

	public void setLastVisiteTime(Date lastVisiteTime) {
		this.lastVisiteTime = lastVisiteTime;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getCurIp() {
		return curIp;
	}

	public void setCurIp(String curIp) {
		this.curIp = curIp == null ? null : curIp.trim();
	}

	public String getLastIp() {
		return lastIp;
	}

	public void setLastIp(String lastIp) {
		this.lastIp = lastIp == null ? null : lastIp.trim();
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		// Any Integer is accepted; the states listed on the field are not enforced here.
		this.status = status;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId == null ? null : tokenId.trim();
	}

	public String getLastArea() {
		return lastArea;
	}

	public void setLastArea(String lastArea) {
		this.lastArea = lastArea == null ? null : lastArea.trim();
	}

	public String getCurArea() {
		return curArea;
	}

	public void setCurArea(String curArea) {
		this.curArea = curArea == null ? null : curArea.trim();
	}

	public Date getCurLoginTime() {
		return curLoginTime;
	}

	public void setCurLoginTime(Date curLoginTime) {
		this.curLoginTime = curLoginTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile == null ? null : mobile.trim();
	}

	public Integer getIsNeedReset() {
		return isNeedReset;
	}

	public void setIsNeedReset(Integer isNeedReset) {
		this.isNeedReset = isNeedReset;
	}
}
