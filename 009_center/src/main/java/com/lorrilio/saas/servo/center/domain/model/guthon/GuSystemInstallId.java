/*
 * Composite key of sysGroupId, ip and port; equals and hashCode both use all three fields, so keys
 * with equal parts match in hash-based collections. Values come in through the three-argument
 * constructor or the setters.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

/**
 * 系统安装记录标识
 * 
 * 
 */
public class GuSystemInstallId extends BaseModel {
	
    private String sysGroupId;

    private String ip;

    private Integer port;

    public String getSysGroupId() {
        return sysGroupId;
    }

    @Deprecated
    public void setSysGroupId(String sysGroupId) {
        // The setters trim strings but the constructor stores them as given, so a key built with "
        // a" is not equal to one set to "a".
        this.sysGroupId = sysGroupId == null ? null : sysGroupId.trim();
    }

    public String getIp() {
        return ip;
    }

    @Deprecated
    public void setIp(String ip) {
        this.ip = ip == null ? null : ip.trim();
    }

    public Integer getPort() {
        return port;
    }

    @Deprecated
    public void setPort(Integer port) {
        this.port = port;
    }
    
    public GuSystemInstallId() {	
	}
    
    public GuSystemInstallId(String sysGroupId,String ip,Integer port) {	
    	super();
    	this.sysGroupId = sysGroupId;
    	this.ip = ip;
    	this.port = port;
	}
	
	@Override
	public int hashCode() {
		// With all three fields null each step adds 0, so the result goes 17, 629, 23273 and ends
		// at 861101.
		int result = 17;
		result = 37 * result + (getSysGroupId()==null ? 0 : this.getSysGroupId().hashCode());
		result = 37 * result + (getIp()==null ? 0 : this.getIp().hashCode());
		result = 37 * result + (getPort()==null ? 0 : this.getPort().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if ( (this == other ) ) return true;
		if ( (null == other) ) return false;
		if ( !(other instanceof GuSystemInstallId) ) return false;
		GuSystemInstallId castOther = (GuSystemInstallId) other;
		if(!isEqual(this.getSysGroupId(),castOther.getSysGroupId())){
			return false;
		}
		
		if(!isEqual(this.getIp(),castOther.getIp())){
			return false;
		}
		
		if(!isEqual(this.getPort(),castOther.getPort())){
			return false;
		}
		
		return true;
	}

	/**
	 * Two nulls count as equal; one null and one non-null never do.
	 */
	private boolean isEqual(Object a,Object b) {
		if (a == b) return true;
		if (null != a && null != b && a.equals(b)) return true;
		return false;
	}
}
