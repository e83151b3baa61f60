/*
 * Serializable holder for one network address entry: an IP, a MAC and a name, each a plain string
 * stored as given with no checks, so any of them may be null or empty.
 */
package com.lorrilio.faas.open.base.common.regist.bean.info;

import java.io.Serializable;

public class CloudNetAddressInfo implements Serializable {
    private String ip;
    private String mac;
    private String name;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
