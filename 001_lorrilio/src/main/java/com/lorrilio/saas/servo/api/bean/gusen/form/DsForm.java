/*
 * Carries one data source's settings: id and name, database type, URL, user, password and database
 * name, two Integer flags and a Long upgrade version. Each member is a plain field with a getter
 * and setter, and nothing is validated, defaulted or derived here, so callers must check values
 * before connecting.
 */
package com.lorrilio.saas.servo.api.bean.gusen.form;

/**
 * 数据源（GDP_DATA_SOURCE）
 */
public class DsForm {

    private String dataSourceId;
    private String dataSourceName;
    /**
     * Boxed Integer, so null means the flag was not supplied; this class gives its numeric values
     * no meaning.
     */
    private Integer isMainSource;
    private String dbType;
    private String dbUser;
    private String dbPass;
    private String dbUrl;
    private String dbName;
    /**
     * Also boxed, so null and 0 are distinct states to whoever reads it.
     */
    private Integer isProduct;
    /**
     * Long, so an unset version reads as null, not 0.
     */
    private Long upgradeVersion;

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public Integer getIsMainSource() {
        return isMainSource;
    }

    public void setIsMainSource(Integer isMainSource) {
        this.isMainSource = isMainSource;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public String getDbPass() {
        return dbPass;
    }

    public void setDbPass(String dbPass) {
        this.dbPass = dbPass;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public Integer getIsProduct() {
        return isProduct;
    }

    public void setIsProduct(Integer isProduct) {
        this.isProduct = isProduct;
    }

    public Long getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(Long upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }
}
