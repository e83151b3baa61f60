/*
 * Holds one record of resource figures keyed by a guid and an ip, with an update time: CPU,
 * memory, disk, disk IO, network, TCP, load and swap values, each behind a plain getter and
 * setter. Every field is a boxed type, so a figure that was never set reads as null rather than
 * zero. setIp is the only setter that alters its input, by trimming it; the rest store the value
 * as given. Being abstract and extending BaseModel, it is used through subclasses.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * Only subclasses can be created; this class adds nothing beyond storage, and no field is derived
 * from another or range-checked here.
 */
public abstract class AbstractSvClientInfoHistory extends BaseModel {

    /**
     * Identifier of the record; as a boxed Long with no default, it stays null until setGuid is
     * called.
     */
    private Long guid;

    private String ip;

    /**
     * The setter stores and the getter returns the same Date object, so changing that object
     * elsewhere also changes this record's time.
     */
    private Date updateTime;

    /**
     * Rate and percent forms of a measure are separate fields; nothing here converts one into the
     * other, so a caller that fills only one leaves the other null.
     */
    private Double cpuUsedRate;

    private Double cpuUsedPercent;

    /**
     * Memory used, free and total are set independently; the class does not check that used plus
     * free equals total.
     */
    private Long memoryUsed;

    private Long memoryFree;

    private Long memoryTotal;

    private Double memoryUsedRate;

    private Double memoryUsedPercent;

    /**
     * Disk used, free and total follow the same rule as memory: they are stored as given, with no
     * sum or ratio worked out here.
     */
    private Long diskUsed;

    private Long diskFree;

    private Long diskTotal;

    private Double diskUsedRate;

    private Double diskUsedPercent;

    /**
     * Read and write counters and their speeds are kept as separate Longs, with an IO variant of
     * each below; none is computed from another.
     */
    private Long diskRead;

    private Long diskWrite;

    private Long diskReadSpeed;

    private Long diskWriteSpeed;

    private Long diskIoRead;

    private Long diskIoWrite;

    private Long diskIoReadSpeed;

    private Long diskIoWriteSpeed;

    /**
     * Network totals are Long, but the two speed fields that follow are Integer, so a speed must
     * fit in 32 bits (at most 2,147,483,647) before it can be set.
     */
    private Long netUp;

    private Long netDown;

    private Integer netUpSpeed;

    private Integer netDownSpeed;

    /**
     * An Integer count, unlike the Long TCP counters below.
     */
    private Integer progressCount;

    private Long tcpCount;

    private Long tcpFailCount;

    private Long tcpResetCount;

    /**
     * Three load values with the suffixes 1, 5 and 15, each set on its own.
     */
    private Double sysLoadPercent1;

    private Double sysLoadPercent5;

    private Double sysLoadPercent15;

    /**
     * Stored as supplied and not derived from the CPU, memory or disk fields.
     */
    private Double resourceUsedPercent;

    /**
     * Swap keeps the same separate rate and percent pair as CPU, memory and disk.
     */
    private Double swapUsedRate;

    private Double swapUsedPercent;

    public Long getGuid() {
        return guid;
    }

    public void setGuid(Long guid) {
        this.guid = guid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        // Trims surrounding blanks, so " abc " is stored as "abc"; null stays null, and an
        // all-blank value becomes an empty string rather than null.
        this.ip = ip == null ? null : ip.trim();
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Double getCpuUsedRate() {
        return cpuUsedRate;
    }

    public void setCpuUsedRate(Double cpuUsedRate) {
        this.cpuUsedRate = cpuUsedRate;
    }

    public Double getCpuUsedPercent() {
        return cpuUsedPercent;
    }

    public void setCpuUsedPercent(Double cpuUsedPercent) {
        this.cpuUsedPercent = cpuUsedPercent;
    }

    public Long getMemoryUsed() {
        return memoryUsed;
    }

    public void setMemoryUsed(Long memoryUsed) {
        this.memoryUsed = memoryUsed;
    }

    public Long getMemoryFree() {
        return memoryFree;
    }

    public void setMemoryFree(Long memoryFree) {
        this.memoryFree = memoryFree;
    }

    public Long getMemoryTotal() {
        return memoryTotal;
    }

    public void setMemoryTotal(Long memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public Double getMemoryUsedRate() {
        return memoryUsedRate;
    }

    public void setMemoryUsedRate(Double memoryUsedRate) {
        this.memoryUsedRate = memoryUsedRate;
    }

    public Double getMemoryUsedPercent() {
        return memoryUsedPercent;
    }

    public void setMemoryUsedPercent(Double memoryUsedPercent) {
        this.memoryUsedPercent = memoryUsedPercent;
    }

    public Long getDiskUsed() {
        return diskUsed;
    }

    public void setDiskUsed(Long diskUsed) {
        this.diskUsed = diskUsed;
    }

    public Long getDiskFree() {
        return diskFree;
    }

    public void setDiskFree(Long diskFree) {
        this.diskFree = diskFree;
    }

    public Long getDiskTotal() {
        return diskTotal;
    }

    public void setDiskTotal(Long diskTotal) {
        this.diskTotal = diskTotal;
    }

    public Double getDiskUsedRate() {
        return diskUsedRate;
    }

    public void setDiskUsedRate(Double diskUsedRate) {
        this.diskUsedRate = diskUsedRate;
    }

    public Double getDiskUsedPercent() {
        return diskUsedPercent;
    }

    public void setDiskUsedPercent(Double diskUsedPercent) {
        this.diskUsedPercent = diskUsedPercent;
    }

    public Long getDiskRead() {
        return diskRead;
    }

    public void setDiskRead(Long diskRead) {
        this.diskRead = diskRead;
    }

    public Long getDiskWrite() {
        return diskWrite;
    }

    public void setDiskWrite(Long diskWrite) {
        this.diskWrite = diskWrite;
    }

    public Long getDiskReadSpeed() {
        return diskReadSpeed;
    }

    public void setDiskReadSpeed(Long diskReadSpeed) {
        this.diskReadSpeed = diskReadSpeed;
    }

    public Long getDiskWriteSpeed() {
        return diskWriteSpeed;
    }

    public void setDiskWriteSpeed(Long diskWriteSpeed) {
        this.diskWriteSpeed = diskWriteSpeed;
    }

    public Long getDiskIoRead() {
        return diskIoRead;
    }

    public void setDiskIoRead(Long diskIoRead) {
        this.diskIoRead = diskIoRead;
    }

    public Long getDiskIoWrite() {
        return diskIoWrite;
    }

    public void setDiskIoWrite(Long diskIoWrite) {
        this.diskIoWrite = diskIoWrite;
    }

    public Long getDiskIoReadSpeed() {
        return diskIoReadSpeed;
    }

    public void setDiskIoReadSpeed(Long diskIoReadSpeed) {
        this.diskIoReadSpeed = diskIoReadSpeed;
    }

    public Long getDiskIoWriteSpeed() {
        return diskIoWriteSpeed;
    }

    public void setDiskIoWriteSpeed(Long diskIoWriteSpeed) {
        this.diskIoWriteSpeed = diskIoWriteSpeed;
    }

    public Long getNetUp() {
        return netUp;
    }

    public void setNetUp(Long netUp) {
        this.netUp = netUp;
    }

    public Long getNetDown() {
        return netDown;
    }

    public void setNetDown(Long netDown) {
        this.netDown = netDown;
    }

    public Integer getNetUpSpeed() {
        return netUpSpeed;
    }

    public void setNetUpSpeed(Integer netUpSpeed) {
        this.netUpSpeed = netUpSpeed;
    }

    public Integer getNetDownSpeed() {
        return netDownSpeed;
    }

    public void setNetDownSpeed(Integer netDownSpeed) {
        this.netDownSpeed = netDownSpeed;
    }

    public Integer getProgressCount() {
        return progressCount;
    }

    public void setProgressCount(Integer progressCount) {
        this.progressCount = progressCount;
    }

    public Long getTcpCount() {
        return tcpCount;
    }

    public void setTcpCount(Long tcpCount) {
        this.tcpCount = tcpCount;
    }

    public Long getTcpFailCount() {
        return tcpFailCount;
    }

    public void setTcpFailCount(Long tcpFailCount) {
        this.tcpFailCount = tcpFailCount;
    }

    public Long getTcpResetCount() {
        return tcpResetCount;
    }

    public void setTcpResetCount(Long tcpResetCount) {
        this.tcpResetCount = tcpResetCount;
    }

    public Double getSysLoadPercent1() {
        return sysLoadPercent1;
    }

    public void setSysLoadPercent1(Double sysLoadPercent1) {
        this.sysLoadPercent1 = sysLoadPercent1;
    }

    public Double getSysLoadPercent5() {
        return sysLoadPercent5;
    }

    public void setSysLoadPercent5(Double sysLoadPercent5) {
        this.sysLoadPercent5 = sysLoadPercent5;
    }

    public Double getSysLoadPercent15() {
        return sysLoadPercent15;
    }

    public void setSysLoadPercent15(Double sysLoadPercent15) {
        this.sysLoadPercent15 = sysLoadPercent15;
    }

    public Double getResourceUsedPercent() {
        return resourceUsedPercent;
    }

    public void setResourceUsedPercent(Double resourceUsedPercent) {
        this.resourceUsedPercent = resourceUsedPercent;
    }

    public Double getSwapUsedRate() {
        return swapUsedRate;
    }

    public void setSwapUsedRate(Double swapUsedRate) {
        this.swapUsedRate = swapUsedRate;
    }

    public Double getSwapUsedPercent() {
        return swapUsedPercent;
    }

    public void setSwapUsedPercent(Double swapUsedPercent) {
        this.swapUsedPercent = swapUsedPercent;
    }
}
