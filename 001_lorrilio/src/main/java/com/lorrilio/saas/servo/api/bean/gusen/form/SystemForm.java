/*
 * Flat form describing one system record: identifiers, display names, a datasource reference, logo
 * settings, ordering, product and version data, and several yes/no flags held as Integer. All
 * numeric and flag fields are boxed (Integer, Long) and the date is a java.util.Date, so every
 * field is null until its setter runs and nothing has a default. Every accessor passes values
 * straight through with no validation or conversion. Keeping related fields consistent, such as
 * the logo fields with logoType, is left to callers.
 */
package com.lorrilio.saas.servo.api.bean.gusen.form;

import java.util.Date;

public class SystemForm {
    /**
     * 系统ID
     **/
    private String systemId;
    /**
     * 系统简写ID
     **/
    private String systemAliasId;
    /**
     * 系统名称
     **/
    private String systemName;
    /**
     * 是否基础系统
     **/
    private Integer isBasicSystem;
    /**
     * 所用的数据源ID
     **/
    private String dataSourceId;
    /**
     * 是否是管理系统
     **/
    private Integer isManager;
    /**
     * 母系统ID
     **/
    private String masterSystemId;
    /**
     * 中文名称
     **/
    private String disName;

    /**
     * This is boxed like the other numeric fields, so it stays null until setLogoType is called.
     */
    private Integer logoType;

    /**
     * 图标类型的图标ID
     **/
    private String logoResourceId;
    /**
     * 图标ID
     **/
    private String logoIcon;
    /**
     * 图标名称
     **/
    private String logoName;
    /**
     * 外链URL
     **/
    private String extUrl;
    /**
     * 顺序号
     **/
    private Integer showOrder;
    /**
     * 是否是产品版本
     **/
    private Integer isProduct;
    /**
     * 导入日期
     **/
    private Date importDate;
    /**
     * 升级产品版本号
     **/
    private String prodVersion;
    /*
      升级版本号
     */
    private Long upgradeVersion;
    /*
     * 0代表非日志服务器；1代表是日志服务器
     */
    private Integer isLogCenter;
    /*
     * 主版本号
     */
    private String mainVersion;
    /*
     * 版本日期
     */
    private String dateVersion;
    /*
     * 是否是分支版本
     */
    private Integer isBranch;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemAliasId() {
        return systemAliasId;
    }

    public void setSystemAliasId(String systemAliasId) {
        this.systemAliasId = systemAliasId;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    /**
     * Returns the boxed flag as stored, so the result is null when the flag was never set. A
     * caller that unboxes it straight to int would get a NullPointerException.
     */
    public Integer getIsBasicSystem() {
        return isBasicSystem;
    }

    public void setIsBasicSystem(Integer isBasicSystem) {
        this.isBasicSystem = isBasicSystem;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public Integer getIsManager() {
        return isManager;
    }

    public void setIsManager(Integer isManager) {
        this.isManager = isManager;
    }

    public String getMasterSystemId() {
        return masterSystemId;
    }

    /**
     * Refers to another system only by id, as a plain string, and keeps no link to another
     * SystemForm object.
     */
    public void setMasterSystemId(String masterSystemId) {
        this.masterSystemId = masterSystemId;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public Integer getLogoType() {
        return logoType;
    }

    public void setLogoType(Integer logoType) {
        this.logoType = logoType;
    }

    public String getLogoResourceId() {
        return logoResourceId;
    }

    public void setLogoResourceId(String logoResourceId) {
        this.logoResourceId = logoResourceId;
    }

    public String getLogoIcon() {
        return logoIcon;
    }

    public void setLogoIcon(String logoIcon) {
        this.logoIcon = logoIcon;
    }

    public String getLogoName() {
        return logoName;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }

    public String getExtUrl() {
        return extUrl;
    }

    public void setExtUrl(String extUrl) {
        this.extUrl = extUrl;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Integer getIsProduct() {
        return isProduct;
    }

    public void setIsProduct(Integer isProduct) {
        this.isProduct = isProduct;
    }

    /**
     * Returns the stored Date object itself rather than a copy, so a caller that mutates it also
     * changes this form's value.
     */
    public Date getImportDate() {
        return importDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes the caller makes to that object show up
     * here.
     */
    public void setImportDate(Date importDate) {
        this.importDate = importDate;
    }

    public String getProdVersion() {
        return prodVersion;
    }

    public void setProdVersion(String prodVersion) {
        this.prodVersion = prodVersion;
    }

    /**
     * This is a Long, unlike the String prodVersion, mainVersion and dateVersion, so it is the
     * only version field here that can be compared as a number.
     */
    public Long getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(Long upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    /**
     * Nothing restricts the value to 0 or 1: any Integer, or null, is stored as given.
     */
    public Integer getIsLogCenter() {
        return isLogCenter;
    }

    public void setIsLogCenter(Integer isLogCenter) {
        this.isLogCenter = isLogCenter;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public Integer getIsBranch() {
        return isBranch;
    }

    public void setIsBranch(Integer isBranch) {
        this.isBranch = isBranch;
    }
}
