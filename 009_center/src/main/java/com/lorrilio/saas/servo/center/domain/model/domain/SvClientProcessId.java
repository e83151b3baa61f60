/*
 * Composite key of ip and pid for process records. equals and hashCode both use the two fields, so
 * instances behave as map keys or set members while neither field changes after insertion; the
 * layout mirrors OpRunPackDetailId.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

public class SvClientProcessId extends BaseModel {
	/**
     * 客户端IP
     */
    private String ip;

    public String getIp() {
        return ip;
    }

    /**
     * Sets the value for ip
     */
    @Deprecated
    public void setIp(String ip) {
        // Surrounding spaces are trimmed here, but the two-argument constructor stores the ip as
        // given, so the same ip with padding yields unequal keys depending on which path set it.
        this.ip = ip == null ? null : ip.trim();
    }
    /**
     * 进程ID
     */
    private Long pid;

    public Long getPid() {
        return pid;
    }

    /**
     * Sets the value for pid
     */
    @Deprecated
    public void setPid(Long pid) {
        this.pid = pid;
    }

    public SvClientProcessId() {
    }

    /**
     * Sets all property values
     */
    public SvClientProcessId(String ip,
                            Long pid
                            ) {
        this.ip = ip;
        this.pid = pid;
    }

    /**
     * HashCode
     */
    @Override
    public int hashCode() {
        // With both fields null the result is 17*37 = 629, then 629*37 = 23273; a null ip with pid
        // 5 gives 23273 + 5 = 23278, since Long.hashCode(5) is 5.
        int result = 17;
        result = 37 * result + ((getIp() == null) ? 0 : getIp().hashCode());
        result = 37 * result + ((getPid() == null) ? 0 : getPid().hashCode());
        return result;
    }

    /**
     * Compare with other object
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (null == other) {
            return false;
        }
        if (!(other instanceof SvClientProcessId)) {
            return false;
        }
        SvClientProcessId castOther = (SvClientProcessId) other;
        //check property: ip
        if (!this.isEqual(this.getIp(), castOther.getIp())) {
            return false;
        }
        //check property: pid
        if (!this.isEqual(this.getPid(), castOther.getPid())) {
            return false;
        }
        return true;
    }

    /**
     * Two nulls count as equal, a single null never matches, and otherwise equals on the first
     * value decides.
     */
    private boolean isEqual(Object first, Object second) {
        if (first == second) {
            return true;
        }
        else if ((first != null) && (second != null)) {
            if (first.equals(second)) {
                return true;
            }
            else return false;
        }
        else {
        	return false;
        }
    }
}
