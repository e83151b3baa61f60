package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoDailyId;

import java.util.Date;

/**
 * Domain Hbm Model .
 */
public abstract class AbstractSvClientInfoDaily extends BaseModel {

	/**
	 * id and the ip and time fields hold the same two values. setId, setIp and setTime each keep
	 * them in step, so change them only through these setters.
	 */
	private SvClientInfoDailyId id;

	private String ip;

	private Date time;

	/**
	 * createTime is independent of time and of the id, and none of the key setters touch it.
	 */
	private Date createTime;

	private Double cpuUsedRate;

	private Double cpuUsedPercent;

	private Long memoryUsed;

	private Long memoryFree;

	private Long memoryTotal;

	private Double memoryUsedRate;

	private Double memoryUsedPercent;

	private Long diskUsed;

	private Long diskFree;

	private Long diskTotal;

	private Double diskUsedRate;

	private Double diskUsedPercent;

	private Long diskRead;

	private Long diskWrite;

	private Long diskReadSpeed;

	private Long diskWriteSpeed;

	private Long diskIoRead;

	private Long diskIoWrite;

	private Long diskIoReadSpeed;

	private Long diskIoWriteSpeed;

	private Long netUp;

	private Long netDown;

	/**
	 * These speeds are Integer, while netUp and netDown are Long, so assigning from a long needs a
	 * narrowing cast.
	 */
	private Integer netUpSpeed;

	private Integer netDownSpeed;

	private Integer progressCount;

	private Long tcpCount;

	private Long tcpFailCount;

	private Long tcpResetCount;

	/**
	 * This class has no sysLoadPercent fields, unlike AbstractSvClientInfo.
	 */
	private Double resourceUsedPercent;

	private Double swapUsedRate;

	private Double swapUsedPercent;

	/**
	* @return the id
	*/

	public SvClientInfoDailyId getId() {
		return id;
	}

	/** 
	 * @param value - the id to set
	*/
	public void setId(SvClientInfoDailyId value) {
		// The passed id is kept, not copied. Later setIp or setTime calls write into the caller's
		// object.
		this.id = value;
		// Copying ip and time from the id overwrites any earlier setIp or setTime. For example,
		// setIp("a") followed by setId with an id holding "b" leaves ip as "b".
		if (null != this.id) {
			this.ip = this.id.getIp();
			this.time = this.id.getTime();
		} else {
			// A null id clears both values, so ip and time never outlive the key they came from.
			this.ip = null;
			this.time = null;
		}
	}
	/**
	* @return the time
	*/

	public Date getTime() {
		return time;
	}

	/** 
	 * @param value - the time to set
	*/
	public void setTime(Date value) {
		this.time = value;
		// Whenever id is null, ip and time are null too. A key created here is therefore given
		// only the time, and ip reaches it once setIp runs.
		if (null == this.id) {
			this.id = new SvClientInfoDailyId();
		}
		this.id.setTime(this.time);
	}
	/**
	* @return the ip
	*/

	public String getIp() {
		return ip;
	}

	/** 
	 * @param value - the ip to set
	*/
	public void setIp(String value) {
		// There is no trim here, unlike AbstractSvClientInfo.setIp. " a" and "a" therefore produce
		// different keys.
		this.ip = value;
		// The key is created lazily, so the ip can be set before any id or time exists.
		if (null == this.id) {
			this.id = new SvClientInfoDailyId();
		}
		this.id.setIp(this.ip);
	}
	/**
	* @return the createTime
	*/

	public Date getCreateTime() {
		return createTime;
	}

	/** 
	 * @param value - the createTime to set
	*/
	public void setCreateTime(Date value) {
		this.createTime = value;
	}
	/**
	* @return the cpuUsedRate
	*/

	public Double getCpuUsedRate() {
		return cpuUsedRate;
	}

	/** 
	 * @param value - the cpuUsedRate to set
	*/
	public void setCpuUsedRate(Double value) {
		this.cpuUsedRate = value;
	}
	/**
	* @return the cpuUsedPercent
	*/

	public Double getCpuUsedPercent() {
		return cpuUsedPercent;
	}

	/** 
	 * @param value - the cpuUsedPercent to set
	*/
	public void setCpuUsedPercent(Double value) {
		this.cpuUsedPercent = value;
	}
	/**
	* @return the memoryUsed
	*/

	public Long getMemoryUsed() {
		return memoryUsed;
	}

	/** 
	 * @param value - the memoryUsed to set
	*/
	public void setMemoryUsed(Long value) {
		this.memoryUsed = value;
	}
	/**
	* @return the memoryFree
	*/

	public Long getMemoryFree() {
		return memoryFree;
	}

	/** 
	 * @param value - the memoryFree to set
	*/
	public void setMemoryFree(Long value) {
		this.memoryFree = value;
	}
	/**
	* @return the memoryTotal
	*/

	public Long getMemoryTotal() {
		return memoryTotal;
	}

	/** 
	 * @param value - the memoryTotal to set
	*/
	public void setMemoryTotal(Long value) {
		this.memoryTotal = value;
	}
	/**
	* @return the memoryUsedRate
	*/

	public Double getMemoryUsedRate() {
		return memoryUsedRate;
	}

	/** 
	 * @param value - the memoryUsedRate to set
	*/
	public void setMemoryUsedRate(Double value) {
		this.memoryUsedRate = value;
	}
	/**
	* @return the memoryUsedPercent
	*/

	public Double getMemoryUsedPercent() {
		return memoryUsedPercent;
	}

	/** 
	 * @param value - the memoryUsedPercent to set
	*/
	public void setMemoryUsedPercent(Double value) {
		this.memoryUsedPercent = value;
	}
	/**
	* @return the diskUsed
	*/

	public Long getDiskUsed() {
		return diskUsed;
	}

	/** 
	 * @param value - the diskUsed to set
	*/
	public void setDiskUsed(Long value) {
		this.diskUsed = value;
	}
	/**
	* @return the diskFree
	*/

	public Long getDiskFree() {
		return diskFree;
	}

	/** 
	 * @param value - the diskFree to set
	*/
	public void setDiskFree(Long value) {
		this.diskFree = value;
	}
	/**
	* @return the diskTotal
	*/

	public Long getDiskTotal() {
		return diskTotal;
	}

	/** 
	 * @param value - the diskTotal to set
	*/
	public void setDiskTotal(Long value) {
		this.diskTotal = value;
	}
	/**
	* @return the diskUsedRate
	*/

	public Double getDiskUsedRate() {
		return diskUsedRate;
	}

	/** 
	 * @param value - the diskUsedRate to set
	*/
	public void setDiskUsedRate(Double value) {
		this.diskUsedRate = value;
	}
	/**
	* @return the diskUsedPercent
	*/

	public Double getDiskUsedPercent() {
		return diskUsedPercent;
	}

	/** 
	 * @param value - the diskUsedPercent to set
	*/
	public void setDiskUsedPercent(Double value) {
		this.diskUsedPercent = value;
	}
	/**
	* @return the diskRead
	*/

	public Long getDiskRead() {
		return diskRead;
	}

	/** 
	 * @param value - the diskRead to set
	*/
	public void setDiskRead(Long value) {
		this.diskRead = value;
	}
	/**
	* @return the diskWrite
	*/

	public Long getDiskWrite() {
		return diskWrite;
	}

	/** 
	 * @param value - the diskWrite to set
	*/
	public void setDiskWrite(Long value) {
		this.diskWrite = value;
	}
	/**
	* @return the diskReadSpeed
	*/

	public Long getDiskReadSpeed() {
		return diskReadSpeed;
	}

	/** 
	 * @param value - the diskReadSpeed to set
	*/
	public void setDiskReadSpeed(Long value) {
		this.diskReadSpeed = value;
	}
	/**
	* @return the diskWriteSpeed
	*/

	public Long getDiskWriteSpeed() {
		return diskWriteSpeed;
	}

	/** 
	 * @param value - the diskWriteSpeed to set
	*/
	public void setDiskWriteSpeed(Long value) {
		this.diskWriteSpeed = value;
	}
	/**
	* @return the diskIoRead
	*/

	public Long getDiskIoRead() {
		return diskIoRead;
	}

	/** 
	 * @param value - the diskIoRead to set
	*/
	public void setDiskIoRead(Long value) {
		this.diskIoRead = value;
	}
	/**
	* @return the diskIoWrite
	*/

	public Long getDiskIoWrite() {
		return diskIoWrite;
	}

	/** 
	 * @param value - the diskIoWrite to set
	*/
	public void setDiskIoWrite(Long value) {
		this.diskIoWrite = value;
	}
	/**
	* @return the diskIoReadSpeed
	*/

	public Long getDiskIoReadSpeed() {
		return diskIoReadSpeed;
	}

	/** 
	 * @param value - the diskIoReadSpeed to set
	*/
	public void setDiskIoReadSpeed(Long value) {
		this.diskIoReadSpeed = value;
	}
	/**
	* @return the diskIoWriteSpeed
	*/

	public Long getDiskIoWriteSpeed() {
		return diskIoWriteSpeed;
	}

	/** 
	 * @param value - the diskIoWriteSpeed to set
	*/
	public void setDiskIoWriteSpeed(Long value) {
		this.diskIoWriteSpeed = value;
	}
	/**
	* @return the netUp
	*/

	public Long getNetUp() {
		return netUp;
	}

	/** 
	 * @param value - the netUp to set
	*/
	public void setNetUp(Long value) {
		this.netUp = value;
	}
	/**
	* @return the netDown
	*/

	public Long getNetDown() {
		return netDown;
	}

	/** 
	 * @param value - the netDown to set
	*/
	public void setNetDown(Long value) {
		this.netDown = value;
	}
	/**
	* @return the netUpSpeed
	*/

	public Integer getNetUpSpeed() {
		return netUpSpeed;
	}

	/** 
	 * @param value - the netUpSpeed to set
	*/
	public void setNetUpSpeed(Integer value) {
		this.netUpSpeed = value;
	}
	/**
	* @return the netDownSpeed
	*/

	public Integer getNetDownSpeed() {
		return netDownSpeed;
	}

	/** 
	 * @param value - the netDownSpeed to set
	*/
	public void setNetDownSpeed(Integer value) {
		this.netDownSpeed = value;
	}
	/**
	* @return the progressCount
	*/

	public Integer getProgressCount() {
		return progressCount;
	}

	/** 
	 * @param value - the progressCount to set
	*/
	public void setProgressCount(Integer value) {
		this.progressCount = value;
	}
	/**
	* @return the tcpCount
	*/

	public Long getTcpCount() {
		return tcpCount;
	}

	/** 
	 * @param value - the tcpCount to set
	*/
	public void setTcpCount(Long value) {
		this.tcpCount = value;
	}
	/**
	* @return the tcpFailCount
	*/

	public Long getTcpFailCount() {
		return tcpFailCount;
	}

	/** 
	 * @param value - the tcpFailCount to set
	*/
	public void setTcpFailCount(Long value) {
		this.tcpFailCount = value;
	}
	/**
	* @return the tcpResetCount
	*/

	public Long getTcpResetCount() {
		return tcpResetCount;
	}

	/** 
	 * @param value - the tcpResetCount to set
	*/
	public void setTcpResetCount(Long value) {
		this.tcpResetCount = value;
	}
	/**
	* @return the resourceUsedPercent
	*/

	public Double getResourceUsedPercent() {
		return resourceUsedPercent;
	}

	/** 
	 * @param value - the resourceUsedPercent to set
	*/
	public void setResourceUsedPercent(Double value) {
		this.resourceUsedPercent = value;
	}
	/**
	* @return the swapUsedRate
	*/

	public Double getSwapUsedRate() {
		return swapUsedRate;
	}

	/** 
	 * @param value - the swapUsedRate to set
	*/
	public void setSwapUsedRate(Double value) {
		this.swapUsedRate = value;
	}
	/**
	* @return the swapUsedPercent
	*/

	public Double getSwapUsedPercent() {
		return swapUsedPercent;
	}

	/** 
	 * @param value - the swapUsedPercent to set
	*/
	public void setSwapUsedPercent(Double value) {
		this.swapUsedPercent = value;
	}
}
