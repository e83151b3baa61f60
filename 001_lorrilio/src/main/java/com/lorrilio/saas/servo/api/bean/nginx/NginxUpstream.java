/*
 * Holds one upstream server entry as IP, port and weight. Port and weight are Integer, so null
 * marks a value left unset, and no range is checked.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

/**
 * upstream中的一个server
 */
public class NginxUpstream {

    private String ip;
    private Integer port;
    private Integer weight;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
}
