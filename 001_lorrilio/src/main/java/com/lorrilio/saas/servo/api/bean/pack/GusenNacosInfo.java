/*
 * Serializable holder of Nacos connection settings: a server address string, a namespace, a user
 * and a password, each a String passed through unchecked accessors.
 */
package com.lorrilio.saas.servo.api.bean.pack;

import java.io.Serializable;

public class GusenNacosInfo implements Serializable {
    /**
     * The name is plural but the field is a single String, and this class neither splits nor
     * validates it.
     */
    private String nacosIps;
    private String nacosNamespace;
    private String nacosUser;
    /**
     * Stored as a plain String and serialized together with the other fields.
     */
    private String nacosPass;

    public GusenNacosInfo() {

    }

    public String getNacosIps() {
        return nacosIps;
    }

    public void setNacosIps(String nacosIps) {
        this.nacosIps = nacosIps;
    }

    public String getNacosNamespace() {
        return nacosNamespace;
    }

    public void setNacosNamespace(String nacosNamespace) {
        this.nacosNamespace = nacosNamespace;
    }

    public String getNacosUser() {
        return nacosUser;
    }

    public void setNacosUser(String nacosUser) {
        this.nacosUser = nacosUser;
    }

    public String getNacosPass() {
        return nacosPass;
    }

    public void setNacosPass(String nacosPass) {
        this.nacosPass = nacosPass;
    }

}
