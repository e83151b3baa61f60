/*
 * Holds network IO as two IOAmount values, cumulative bytes and average bytes per second, using
 * the same pair type as DiskIO.
 */
package com.lorrilio.saas.servo.client.apps.server.tools.system.bean;

/**
 * 网络IO信息
 */
public class NetIO {
    //总IO信息 BYTE
    private IOAmount totalBytes;
    //一秒内平均IO信息 BYTE
    private IOAmount secondBytes;

    public IOAmount getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(IOAmount totalBytes) {
        this.totalBytes = totalBytes;
    }

    public IOAmount getSecondBytes() {
        return secondBytes;
    }

    public void setSecondBytes(IOAmount secondBytes) {
        this.secondBytes = secondBytes;
    }
}
