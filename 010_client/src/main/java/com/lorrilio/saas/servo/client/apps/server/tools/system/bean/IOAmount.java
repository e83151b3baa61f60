/*
 * A mutable pair of long counters; both are 0 after the no-argument constructor, and the
 * two-argument constructor sets read, then write.
 */
package com.lorrilio.saas.servo.client.apps.server.tools.system.bean;

/**
 * 读写量（网络：read 为发送，write 为接收）
 */
public class IOAmount {
    private long read;

    private long write;

    public IOAmount() {
    }

    public IOAmount(long read, long write) {
        this.read = read;
        this.write = write;
    }

    public long getRead() {
        return read;
    }

    public void setRead(long read) {
        this.read = read;
    }

    public long getWrite() {
        return write;
    }

    public void setWrite(long write) {
        this.write = write;
    }
}
