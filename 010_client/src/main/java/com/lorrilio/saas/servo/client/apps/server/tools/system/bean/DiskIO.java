/*
 * Holds one disk IO snapshot as four IOAmount read/write pairs: cumulative bytes, cumulative
 * operations, and the per-second rate of each. The disk tools' getDiskIO fills every pair.
 */
package com.lorrilio.saas.servo.client.apps.server.tools.system.bean;

/**
 * 硬盘IO信息
 */
public class DiskIO {

    //总IO信息 BYTE
    private IOAmount totalBytes;
    //一秒内平均IO信息 BYTE
    private IOAmount secondBytes;
    //总IO信息 次数
    private IOAmount totalTimes;
    //一秒内平均IO信息 次数
    private IOAmount secondTimes;

    public IOAmount getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(IOAmount totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Per-second byte rate. On Linux it stays zero until two samples exist. On Windows it is
     * typeperf's latest rate.
     */
    public IOAmount getSecondBytes() {
        return secondBytes;
    }

    public void setSecondBytes(IOAmount secondBytes) {
        this.secondBytes = secondBytes;
    }

    public IOAmount getTotalTimes() {
        return totalTimes;
    }

    public void setTotalTimes(IOAmount totalTimes) {
        this.totalTimes = totalTimes;
    }

    public IOAmount getSecondTimes() {
        return secondTimes;
    }

    public void setSecondTimes(IOAmount secondTimes) {
        this.secondTimes = secondTimes;
    }
}
