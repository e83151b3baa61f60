/*
 * Session user model that extends BaseUserForm with member, contact, department and login fields.
 * LoginSessionTools stores a BaseUserForm like this in a session hash and hands it back, cast to
 * the caller's type. The class only keeps values: its setters and getters check nothing and
 * convert nothing.
 */
package com.lorrilio.faas.open.base.common.bean.user;

import com.lorrilio.framework.boot.forms.user.BaseUserForm;

public class BaseOpenUser extends BaseUserForm {


    private int authType;

    private String wsTokenId;

    private String memberName;

    private String memberCode;

    /**
     * 用户手机号
     */
    private String mobile;

    /**
     * 成员类型
     */
    private int userType;

    /**
     * Stored and returned as given. The int default is 0 when never set.
     */
    private int cropType;

    /**
     * 部门CODE
     */
    private String deptCode;

    /**
     * 是否部门管理员
     */
    private Integer isDeptAdmin;

    /**
     * 上次登录时间
     */
    private Long  lastDate;

    public int getCropType() {
        return cropType;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getWsTokenId() {
        return wsTokenId;
    }

    public void setWsTokenId(String wsTokenId) {
        this.wsTokenId = wsTokenId;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public Integer getIsDeptAdmin() {
        return isDeptAdmin;
    }

    public void setIsDeptAdmin(Integer isDeptAdmin) {
        this.isDeptAdmin = isDeptAdmin;
    }

    public Long getLastDate() {
        return lastDate;
    }

    public void setLastDate(Long lastDate) {
        this.lastDate = lastDate;
    }
}
