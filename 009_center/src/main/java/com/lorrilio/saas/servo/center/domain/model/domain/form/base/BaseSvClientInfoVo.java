package com.lorrilio.saas.servo.center.domain.model.domain.form.base;

/**
 * The base vo class with explicit getter and setter methods.
*/
public abstract class BaseSvClientInfoVo extends com.lorrilio.framework.boot.forms.form.BaseVo {

	/**
	 * Every field is a boxed wrapper and starts as null. A consumer can therefore tell a metric
	 * that was never set from one set to zero. Unboxing a null getter result into a primitive
	 * throws NullPointerException.
	 */
	private java.lang.String ip;

	/**
	 * The setter keeps the caller's Date object and the getter returns that same object. Mutating
	 * it on either side changes this field.
	 */
	private java.util.Date updateTime;

	/**
	 * cpuUsedRate and cpuUsedPercent are separate fields with no link between them. Setting one
	 * leaves the other unchanged, so callers must fill both. The same holds for the memory, disk
	 * and swap pairs.
	 */
	private java.lang.Double cpuUsedRate;

	private java.lang.Double cpuUsedPercent;

	/**
	 * memoryUsed, memoryFree and memoryTotal are independent, and nothing checks that used plus
	 * free equals total. For example, used 6 and free 2 with total 10 is accepted as is. The disk
	 * triple below works the same way.
	 */
	private java.lang.Long memoryUsed;

	private java.lang.Long memoryFree;

	private java.lang.Long memoryTotal;

	private java.lang.Double memoryUsedRate;

	private java.lang.Double memoryUsedPercent;

	private java.lang.Long diskUsed;

	private java.lang.Long diskFree;

	private java.lang.Long diskTotal;

	private java.lang.Double diskUsedRate;

	private java.lang.Double diskUsedPercent;

	private java.lang.Long diskRead;

	private java.lang.Long diskWrite;

	private java.lang.Long diskReadSpeed;

	private java.lang.Long diskWriteSpeed;

	private java.lang.Long diskIoRead;

	private java.lang.Long diskIoWrite;

	private java.lang.Long diskIoReadSpeed;

	private java.lang.Long diskIoWriteSpeed;

	private java.lang.Long netUp;

	private java.lang.Long netDown;

	/**
	 * netUpSpeed and netDownSpeed are Integer, while netUp, netDown and the disk speed fields are
	 * Long. Moving a long value in here needs a narrowing cast, which wraps past 2147483647.
	 */
	private java.lang.Integer netUpSpeed;

	private java.lang.Integer netDownSpeed;

	/**
	 * progressCount is also Integer, unlike the Long TCP counters that follow.
	 */
	private java.lang.Integer progressCount;

	private java.lang.Long tcpCount;

	private java.lang.Long tcpFailCount;

	private java.lang.Long tcpResetCount;

	/**
	 * The three sysLoadPercent fields have no counterpart in AbstractSvClientInfoDaily.
	 */
	private java.lang.Double sysLoadPercent1;

	private java.lang.Double sysLoadPercent5;

	private java.lang.Double sysLoadPercent15;

	private java.lang.Double resourceUsedPercent;

	private java.lang.Double swapUsedRate;

	private java.lang.Double swapUsedPercent;

	/**
	* @return the ip
	*/
	public java.lang.String getIp() {
		return ip;
	}
	/**
	*
	* @param value the ip to set
	*/
	public void setIp(java.lang.String value){
       // The value is stored exactly as given. AbstractSvClientInfo.setIp trims its input, so the
       // same input with surrounding spaces can read differently here and on the model.
       this.ip=value;
	}
	/**
	* @return the updateTime
	*/
	public java.util.Date getUpdateTime() {
		return updateTime;
	}
	/**
	*
	* @param value the updateTime to set
	*/
	public void setUpdateTime(java.util.Date value){
       this.updateTime=value;
	}
	/**
	* @return the cpuUsedRate
	*/
	public java.lang.Double getCpuUsedRate() {
		return cpuUsedRate;
	}
	/**
	*
	* @param value the cpuUsedRate to set
	*/
	public void setCpuUsedRate(java.lang.Double value){
       this.cpuUsedRate=value;
	}
	/**
	* @return the cpuUsedPercent
	*/
	public java.lang.Double getCpuUsedPercent() {
		return cpuUsedPercent;
	}
	/**
	*
	* @param value the cpuUsedPercent to set
	*/
	public void setCpuUsedPercent(java.lang.Double value){
       this.cpuUsedPercent=value;
	}
	/**
	* @return the memoryUsed
	*/
	public java.lang.Long getMemoryUsed() {
		return memoryUsed;
	}
	/**
	*
	* @param value the memoryUsed to set
	*/
	public void setMemoryUsed(java.lang.Long value){
       this.memoryUsed=value;
	}
	/**
	* @return the memoryFree
	*/
	public java.lang.Long getMemoryFree() {
		return memoryFree;
	}
	/**
	*
	* @param value the memoryFree to set
	*/
	public void setMemoryFree(java.lang.Long value){
       this.memoryFree=value;
	}
	/**
	* @return the memoryTotal
	*/
	public java.lang.Long getMemoryTotal() {
		return memoryTotal;
	}
	/**
	*
	* @param value the memoryTotal to set
	*/
	public void setMemoryTotal(java.lang.Long value){
       this.memoryTotal=value;
	}
	/**
	* @return the memoryUsedRate
	*/
	public java.lang.Double getMemoryUsedRate() {
		return memoryUsedRate;
	}
	/**
	*
	* @param value the memoryUsedRate to set
	*/
	public void setMemoryUsedRate(java.lang.Double value){
       this.memoryUsedRate=value;
	}
	/**
	* @return the memoryUsedPercent
	*/
	public java.lang.Double getMemoryUsedPercent() {
		return memoryUsedPercent;
	}
	/**
	*
	* @param value the memoryUsedPercent to set
	*/
	public void setMemoryUsedPercent(java.lang.Double value){
       this.memoryUsedPercent=value;
	}
	/**
	* @return the diskUsed
	*/
	public java.lang.Long getDiskUsed() {
		return diskUsed;
	}
	/**
	*
	* @param value the diskUsed to set
	*/
	public void setDiskUsed(java.lang.Long value){
       this.diskUsed=value;
	}
	/**
	* @return the diskFree
	*/
	public java.lang.Long getDiskFree() {
		return diskFree;
	}
	/**
	*
	* @param value the diskFree to set
	*/
	public void setDiskFree(java.lang.Long value){
       this.diskFree=value;
	}
	/**
	* @return the diskTotal
	*/
	public java.lang.Long getDiskTotal() {
		return diskTotal;
	}
	/**
	*
	* @param value the diskTotal to set
	*/
	public void setDiskTotal(java.lang.Long value){
       this.diskTotal=value;
	}
	/**
	* @return the diskUsedRate
	*/
	public java.lang.Double getDiskUsedRate() {
		return diskUsedRate;
	}
	/**
	*
	* @param value the diskUsedRate to set
	*/
	public void setDiskUsedRate(java.lang.Double value){
       this.diskUsedRate=value;
	}
	/**
	* @return the diskUsedPercent
	*/
	public java.lang.Double getDiskUsedPercent() {
		return diskUsedPercent;
	}
	/**
	*
	* @param value the diskUsedPercent to set
	*/
	public void setDiskUsedPercent(java.lang.Double value){
       this.diskUsedPercent=value;
	}
	/**
	* @return the diskRead
	*/
	public java.lang.Long getDiskRead() {
		return diskRead;
	}
	/**
	*
	* @param value the diskRead to set
	*/
	public void setDiskRead(java.lang.Long value){
       this.diskRead=value;
	}
	/**
	* @return the diskWrite
	*/
	public java.lang.Long getDiskWrite() {
		return diskWrite;
	}
	/**
	*
	* @param value the diskWrite to set
	*/
	public void setDiskWrite(java.lang.Long value){
       this.diskWrite=value;
	}
	/**
	* @return the diskReadSpeed
	*/
	public java.lang.Long getDiskReadSpeed() {
		return diskReadSpeed;
	}
	/**
	*
	* @param value the diskReadSpeed to set
	*/
	public void setDiskReadSpeed(java.lang.Long value){
       this.diskReadSpeed=value;
	}
	/**
	* @return the diskWriteSpeed
	*/
	public java.lang.Long getDiskWriteSpeed() {
		return diskWriteSpeed;
	}
	/**
	*
	* @param value the diskWriteSpeed to set
	*/
	public void setDiskWriteSpeed(java.lang.Long value){
       this.diskWriteSpeed=value;
	}
	/**
	* @return the diskIoRead
	*/
	public java.lang.Long getDiskIoRead() {
		return diskIoRead;
	}
	/**
	*
	* @param value the diskIoRead to set
	*/
	public void setDiskIoRead(java.lang.Long value){
       this.diskIoRead=value;
	}
	/**
	* @return the diskIoWrite
	*/
	public java.lang.Long getDiskIoWrite() {
		return diskIoWrite;
	}
	/**
	*
	* @param value the diskIoWrite to set
	*/
	public void setDiskIoWrite(java.lang.Long value){
       this.diskIoWrite=value;
	}
	/**
	* @return the diskIoReadSpeed
	*/
	public java.lang.Long getDiskIoReadSpeed() {
		return diskIoReadSpeed;
	}
	/**
	*
	* @param value the diskIoReadSpeed to set
	*/
	public void setDiskIoReadSpeed(java.lang.Long value){
       this.diskIoReadSpeed=value;
	}
	/**
	* @return the diskIoWriteSpeed
	*/
	public java.lang.Long getDiskIoWriteSpeed() {
		return diskIoWriteSpeed;
	}
	/**
	*
	* @param value the diskIoWriteSpeed to set
	*/
	public void setDiskIoWriteSpeed(java.lang.Long value){
       this.diskIoWriteSpeed=value;
	}
	/**
	* @return the netUp
	*/
	public java.lang.Long getNetUp() {
		return netUp;
	}
	/**
	*
	* @param value the netUp to set
	*/
	public void setNetUp(java.lang.Long value){
       this.netUp=value;
	}
	/**
	* @return the netDown
	*/
	public java.lang.Long getNetDown() {
		return netDown;
	}
	/**
	*
	* @param value the netDown to set
	*/
	public void setNetDown(java.lang.Long value){
       this.netDown=value;
	}
	/**
	* @return the netUpSpeed
	*/
	public java.lang.Integer getNetUpSpeed() {
		return netUpSpeed;
	}
	/**
	*
	* @param value the netUpSpeed to set
	*/
	public void setNetUpSpeed(java.lang.Integer value){
       this.netUpSpeed=value;
	}
	/**
	* @return the netDownSpeed
	*/
	public java.lang.Integer getNetDownSpeed() {
		return netDownSpeed;
	}
	/**
	*
	* @param value the netDownSpeed to set
	*/
	public void setNetDownSpeed(java.lang.Integer value){
       this.netDownSpeed=value;
	}
	/**
	* @return the progressCount
	*/
	public java.lang.Integer getProgressCount() {
		return progressCount;
	}
	/**
	*
	* @param value the progressCount to set
	*/
	public void setProgressCount(java.lang.Integer value){
       this.progressCount=value;
	}
	/**
	* @return the tcpCount
	*/
	public java.lang.Long getTcpCount() {
		return tcpCount;
	}
	/**
	*
	* @param value the tcpCount to set
	*/
	public void setTcpCount(java.lang.Long value){
       this.tcpCount=value;
	}
	/**
	* @return the tcpFailCount
	*/
	public java.lang.Long getTcpFailCount() {
		return tcpFailCount;
	}
	/**
	*
	* @param value the tcpFailCount to set
	*/
	public void setTcpFailCount(java.lang.Long value){
       this.tcpFailCount=value;
	}
	/**
	* @return the tcpResetCount
	*/
	public java.lang.Long getTcpResetCount() {
		return tcpResetCount;
	}
	/**
	*
	* @param value the tcpResetCount to set
	*/
	public void setTcpResetCount(java.lang.Long value){
       this.tcpResetCount=value;
	}
	/**
	* @return the sysLoadPercent1
	*/
	public java.lang.Double getSysLoadPercent1() {
		return sysLoadPercent1;
	}
	/**
	*
	* @param value the sysLoadPercent1 to set
	*/
	public void setSysLoadPercent1(java.lang.Double value){
       this.sysLoadPercent1=value;
	}
	/**
	* @return the sysLoadPercent5
	*/
	public java.lang.Double getSysLoadPercent5() {
		return sysLoadPercent5;
	}
	/**
	*
	* @param value the sysLoadPercent5 to set
	*/
	public void setSysLoadPercent5(java.lang.Double value){
       this.sysLoadPercent5=value;
	}
	/**
	* @return the sysLoadPercent15
	*/
	public java.lang.Double getSysLoadPercent15() {
		return sysLoadPercent15;
	}
	/**
	*
	* @param value the sysLoadPercent15 to set
	*/
	public void setSysLoadPercent15(java.lang.Double value){
       this.sysLoadPercent15=value;
	}
	/**
	* @return the resourceUsedPercent
	*/
	public java.lang.Double getResourceUsedPercent() {
		return resourceUsedPercent;
	}
	/**
	*
	* @param value the resourceUsedPercent to set
	*/
	public void setResourceUsedPercent(java.lang.Double value){
       this.resourceUsedPercent=value;
	}
	/**
	* @return the swapUsedRate
	*/
	public java.lang.Double getSwapUsedRate() {
		return swapUsedRate;
	}
	/**
	*
	* @param value the swapUsedRate to set
	*/
	public void setSwapUsedRate(java.lang.Double value){
       this.swapUsedRate=value;
	}
	/**
	* @return the swapUsedPercent
	*/
	public java.lang.Double getSwapUsedPercent() {
		return swapUsedPercent;
	}
	/**
	*
	* @param value the swapUsedPercent to set
	*/
	public void setSwapUsedPercent(java.lang.Double value){
       this.swapUsedPercent=value;
	}
}
