/*
 * Mutable carrier of the parameters for installing one package onto a host: package type, version
 * and date version, target ip, name and path, allotted memory, port, package name and install
 * package path, plus two free-form maps. The fields mix primitive ints, which read 0 when never
 * set, with boxed Integer and Double, which read null. Callers can therefore tell an unset port or
 * memory from zero, but cannot tell an unset int flag from 0. Getters and setters pass values
 * straight through.
 */
package com.lorrilio.saas.servo.api.bean.gusen;

import java.util.Map;

public class InstallGusenBean {

    /**
     * This is a primitive int, so an unset pack type reads as 0, not null.
     */
    private int packType;
    private String version;
    private String dateVersion;
    private String ip;
    private String name;
    private String path;
    //分配的内存量
    private Double mem;
    /**
     * This is a primitive int flag, and like isOutHomeFile below it reads 0 when never set.
     */
    private int isBasic;

    /**
     * Both maps are stored by reference exactly as given to the setters, keyed by String with
     * untyped Object values, and the bean imposes no set of keys.
     */
    private Map<String, Object> bootStrap;
    private Map<String, Object> applicationConf;
    private Integer port;
    private String packName;
    private int isOutHomeFile;
    private String installPackPath;

    public InstallGusenBean() {

    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getBootStrap() {
        return bootStrap;
    }

    public Map<String, Object> getApplicationConf() {
        return applicationConf;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBootStrap(Map<String, Object> bootStrap) {
        this.bootStrap = bootStrap;
    }

    public void setApplicationConf(Map<String, Object> applicationConf) {
        this.applicationConf = applicationConf;
    }

    public int getPackType() {
        return packType;
    }

    public String getVersion() {
        return version;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public String getInstallPackPath() {
        return installPackPath;
    }

    public void setInstallPackPath(String installPackPath) {
        this.installPackPath = installPackPath;
    }

    public Double getMem() {
        return mem;
    }

    public void setMem(Double mem) {
        this.mem = mem;
    }

    public int getIsBasic() {
        return isBasic;
    }

    public void setIsBasic(int isBasic) {
        this.isBasic = isBasic;
    }

    public int getIsOutHomeFile() {
        return isOutHomeFile;
    }

    public void setIsOutHomeFile(int isOutHomeFile) {
        this.isOutHomeFile = isOutHomeFile;
    }
}
