/*
 * Holds the user account attributes shared by user view objects: identity and login credentials,
 * role, lockout counters, current and previous login details, status, type and contact data. It is
 * abstract and extends BaseVo, so it is used only through subclasses. Every field is private and
 * reached through a plain getter/setter pair that stores or returns the value with no checks or
 * conversion.
 */
package com.lorrilio.saas.servo.center.domain.model.login.form.base;

import com.lorrilio.framework.boot.forms.form.BaseVo;

import java.util.Date;

/**
 * <p>
 * 实体Vo基础属性父类
 * </p >
 *
 */
public abstract class BaseSvUsersVo extends BaseVo {


    /**
     * 用户ID
     */
    private String userId;

    /**
     * 员工姓名
     */
    private String userName;

    /**
     * 密码
     */
    private String password;

    /**
     * 登录账号
     */
    private String loginId;

    /**
     * 角色ID
     */
    private String rolseId;
    /**
     * 最后修改密码日期
     */
    private Date lastUpPass;

    /**
     * 锁定日期
     */
    private Date errDate;

    /**
     * 锁定次数
     */
    private Integer errTimes;

    /**
     * 最后访问时间
     */
    private Date lastVisiteTime;

    /**
     * 最后登录时间
     */
    private Date lastLoginTime;

    /**
     * 本次登录IP
     */
    private String curIp;

    /**
     * 上次登录IP
     */
    private String lastIp;

    /**
     * 用户状态
     */
    private Integer status;

    /**
     * 用户类型
     */
    private Integer userType;

    /**
     * 添加日期
     */
    private Date addDate;

    /**
     * token
     */
    private String tokenId;

    /**
     * 上次登录地区
     */
    private String lastArea;

    /**
     * 本次登录地区
     */
    private String curArea;

    /**
     * 本次登录时间
     */
    private Date curLoginTime;

    /**
     * 手机号码
     */
    private String mobile;

    /**
     * 是否需要重新设置密码
     */
    private Integer isNeedReset;





    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns whatever string was set through setPassword; nothing in this class hashes, masks or
     * validates it.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    /**
     * The accessor names follow the field name rolseId as spelled, so anything binding by
     * JavaBeans property name sees rolseId, not roleId.
     */
    public String getRolseId() {
        return rolseId;
    }

    public void setRolseId(String rolseId) {
        this.rolseId = rolseId;
    }

    /**
     * Date accessors such as this one store and return the caller's Date object itself, not a
     * copy, so later changes to that object show through here.
     */
    public Date getLastUpPass() {
        return lastUpPass;
    }

    public void setLastUpPass(Date lastUpPass) {
        this.lastUpPass = lastUpPass;
    }

    public Date getErrDate() {
        return errDate;
    }

    public void setErrDate(Date errDate) {
        this.errDate = errDate;
    }

    /**
     * errTimes is an Integer and stays null until set; unboxing it into an int, for example to add
     * one to it, throws NullPointerException while it is null.
     */
    public Integer getErrTimes() {
        return errTimes;
    }

    public void setErrTimes(Integer errTimes) {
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

    /**
     * curIp and lastIp are independent fields; setting curIp does not move the old value into
     * lastIp, and the same holds for curArea/lastArea and curLoginTime/lastLoginTime.
     */
    public String getCurIp() {
        return curIp;
    }

    public void setCurIp(String curIp) {
        this.curIp = curIp;
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    /**
     * status and userType are plain Integers; this class defines no allowed codes and accepts any
     * value, including null.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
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
        this.tokenId = tokenId;
    }

    public String getLastArea() {
        return lastArea;
    }

    public void setLastArea(String lastArea) {
        this.lastArea = lastArea;
    }

    public String getCurArea() {
        return curArea;
    }

    public void setCurArea(String curArea) {
        this.curArea = curArea;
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
        this.mobile = mobile;
    }

    /**
     * isNeedReset is an Integer flag, not a boolean, so its getter keeps the getIs prefix and the
     * JavaBeans property name is isNeedReset.
     */
    public Integer getIsNeedReset() {
        return isNeedReset;
    }

    public void setIsNeedReset(Integer isNeedReset) {
        this.isNeedReset = isNeedReset;
    }
}
