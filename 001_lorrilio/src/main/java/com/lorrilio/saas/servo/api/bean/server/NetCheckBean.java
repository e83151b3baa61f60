/*
 * Records one connectivity check from a start address to a target IP and port, with its outcome,
 * elapsed time, message and the moment it was taken. The three-argument constructor fills the
 * endpoints and stamps checkTime with the current time, while result, useTime and message stay
 * null until set. The no-argument constructor leaves every field null.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.util.Date;

public class NetCheckBean {

    private String startIp;

    private String targetIp;

    private Integer targetPort;

    private Integer result;

    private Integer useTime;

    private String message;

    private Date checkTime;

    public NetCheckBean() {
    }

    /**
     * The int port is boxed into the Integer field, so a bean built here never has a null port,
     * unlike one built by the no-argument constructor.
     */
    public NetCheckBean(String startIp, String targetIp, int targetPort) {
        this.startIp = startIp;
        this.targetIp = targetIp;
        this.targetPort = targetPort;
        this.checkTime = new Date();
    }

    public String getStartIp() {
        return startIp;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public Integer getTargetPort() {
        return targetPort;
    }

    public Integer getResult() {
        return result;
    }

    public Integer getUseTime() {
        return useTime;
    }

    public String getMessage() {
        return message;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public void setStartIp(String startIp) {
        this.startIp = startIp;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public void setTargetPort(Integer targetPort) {
        this.targetPort = targetPort;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public void setUseTime(Integer useTime) {
        this.useTime = useTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }
}
