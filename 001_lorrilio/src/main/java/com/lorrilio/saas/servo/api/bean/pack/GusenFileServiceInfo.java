/*
 * Serializable holder of file service connection settings: a URL, an ip, a user and a password,
 * all plain Strings with pass-through accessors.
 */
package com.lorrilio.saas.servo.api.bean.pack;

import java.io.Serializable;

public class GusenFileServiceInfo implements Serializable {
    private String fsUrl;
    private String fsIp;
    private String fsUser;
    /**
     * The password is kept as an ordinary String field and is serialized along with the other
     * fields.
     */
    private String fsPass;
    public GusenFileServiceInfo() {

    }

    public String getFsUrl() {
        return fsUrl;
    }

    public void setFsUrl(String fsUrl) {
        this.fsUrl = fsUrl;
    }

    public String getFsIp() {
        return fsIp;
    }

    public void setFsIp(String fsIp) {
        this.fsIp = fsIp;
    }

    public String getFsUser() {
        return fsUser;
    }

    public void setFsUser(String fsUser) {
        this.fsUser = fsUser;
    }

    public String getFsPass() {
        return fsPass;
    }

    public void setFsPass(String fsPass) {
        this.fsPass = fsPass;
    }

}
