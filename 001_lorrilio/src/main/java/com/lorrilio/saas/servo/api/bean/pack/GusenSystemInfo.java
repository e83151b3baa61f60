/*
 * Serializable aggregate describing one system: its id, logo and display names, servlet path,
 * master system id, namespace and a basic-system flag. It also holds one nested object each for
 * Nacos, Redis, file service, database and service settings. The nested objects start null and are
 * held by reference as set. A caller reading, for example, getRedis().getRedisHost() must first
 * check that redis was set.
 */
package com.lorrilio.saas.servo.api.bean.pack;

import java.io.Serializable;

public class GusenSystemInfo implements Serializable {
    private String systemId;
    private String sysLogoName;
    private String sysDisName;
    /**
     * This is separate from serviceInfo's own servletPath, and setting one leaves the other
     * unchanged.
     */
    private String servletPath;
    private String masterSystemId;
    private String namespace;
    /**
     * This is a primitive int, so the flag reads 0 when never set.
     */
    private int isBasic;

    /**
     * Each nested settings object is stored by reference, so later changes to the passed-in object
     * show through this aggregate.
     */
    private GusenNacosInfo nacos;
    private GusenRedisInfo redis;
    private GusenFileServiceInfo fileService;
    private GusenDataBaseInfo database;
    private GusenServiceInfo serviceInfo;
    public GusenSystemInfo() {

    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }

    public String getMasterSystemId() {
        return masterSystemId;
    }

    public void setMasterSystemId(String masterSystemId) {
        this.masterSystemId = masterSystemId;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public int getIsBasic() {
        return isBasic;
    }

    public void setIsBasic(int isBasic) {
        this.isBasic = isBasic;
    }

    public GusenNacosInfo getNacos() {
        return nacos;
    }

    public void setNacos(GusenNacosInfo nacos) {
        this.nacos = nacos;
    }

    public GusenRedisInfo getRedis() {
        return redis;
    }

    public void setRedis(GusenRedisInfo redis) {
        this.redis = redis;
    }

    public GusenFileServiceInfo getFileService() {
        return fileService;
    }

    public void setFileService(GusenFileServiceInfo fileService) {
        this.fileService = fileService;
    }

    public GusenDataBaseInfo getDatabase() {
        return database;
    }

    public void setDatabase(GusenDataBaseInfo database) {
        this.database = database;
    }

    public GusenServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(GusenServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getSysLogoName() {
        return sysLogoName;
    }

    public void setSysLogoName(String sysLogoName) {
        this.sysLogoName = sysLogoName;
    }

    public String getSysDisName() {
        return sysDisName;
    }

    public void setSysDisName(String sysDisName) {
        this.sysDisName = sysDisName;
    }
}
