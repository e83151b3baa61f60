/*
 * Serializable snapshot of an operating system and its host: two serial number strings, OS name,
 * vendor, build number, code name and version, the host name, one top-level IP and MAC, and a list
 * of CloudNetAddressInfo entries. Every accessor only reads or writes its own field. Nothing keeps
 * the top-level ip and mac in step with the entries in nets, so whoever fills the bean decides how
 * they relate.
 */
package com.lorrilio.faas.open.base.common.regist.bean.info;

import java.io.Serializable;
import java.util.List;

public class CloudOsBean implements Serializable {
    private String mbSerialNumber;//处理器序列号
    private String osSerialNumber;//计算机序列号
    private String osName;
    private String osVendor;
    private String osBuildNumber;
    private String osCodeName;
    private String osVersion;
    private String hostName;
    private String mac;
    private String ip;
    /**
     * The setter keeps the caller's list reference and the getter hands the same reference back,
     * so changes made to that list from either side show up in this bean; a null list stays null.
     */
    private List<CloudNetAddressInfo> nets;

    public String getMbSerialNumber() {
        return mbSerialNumber;
    }

    public void setMbSerialNumber(String mbSerialNumber) {
        this.mbSerialNumber = mbSerialNumber;
    }

    public String getOsSerialNumber() {
        return osSerialNumber;
    }

    public void setOsSerialNumber(String osSerialNumber) {
        this.osSerialNumber = osSerialNumber;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVendor() {
        return osVendor;
    }

    public void setOsVendor(String osVendor) {
        this.osVendor = osVendor;
    }

    public String getOsBuildNumber() {
        return osBuildNumber;
    }

    public void setOsBuildNumber(String osBuildNumber) {
        this.osBuildNumber = osBuildNumber;
    }

    public String getOsCodeName() {
        return osCodeName;
    }

    public void setOsCodeName(String osCodeName) {
        this.osCodeName = osCodeName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public List<CloudNetAddressInfo> getNets() {
        return nets;
    }

    public void setNets(List<CloudNetAddressInfo> nets) {
        this.nets = nets;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
