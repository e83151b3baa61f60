/*
 * Serializable holder for the database connection found in a package: URL, user, password and
 * driver class name. All four are strings stored as given; nothing is checked or defaulted, so an
 * absent entry stays null.
 */
package com.lorrilio.saas.servo.api.bean.pack;

import java.io.Serializable;

/**
 * 打包文件中的数据库配置
 */
public class GusenDataBaseInfo implements Serializable {

    private String dbUrl;
    private String dbUser;
    private String dbPass;
    private String dbDriver;

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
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

    public String getDbDriver() {
        return dbDriver;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }
}
