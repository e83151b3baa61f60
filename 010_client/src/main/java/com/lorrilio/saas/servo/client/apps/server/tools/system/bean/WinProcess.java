/*
 * Plain data holder for one Windows process entry: name, pid, session name and id, plus a memory
 * amount and a separate memory string. It has only getters and setters and no logic.
 */
package com.lorrilio.saas.servo.client.apps.server.tools.system.bean;

public class WinProcess {

    //进程名
    private String name;
    //进程pid
    private Integer pid;
    //会话名称
    private String session;
    /**
     * Numeric session id, kept apart from the session name string.
     */
    private Integer sessionId;
    /**
     * Memory amount as a Long; nothing in this class fixes its unit, so whoever fills it decides.
     */
    private Long memSize;
    private String memName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public Long getMemSize() {
        return memSize;
    }

    public void setMemSize(Long memSize) {
        this.memSize = memSize;
    }

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }


}
