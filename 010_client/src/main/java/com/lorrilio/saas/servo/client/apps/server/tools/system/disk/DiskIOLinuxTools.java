/*
 * Samples Linux disk IO on a background thread that reads /proc/diskstats about every five seconds
 * and publishes the figures through static AtomicLongs. The first getDiskIO call starts that
 * thread, and each call copies the current counters into a fresh DiskIO. Totals are the kernel's
 * cumulative counters summed over physical devices. Per-second values are the change between two
 * samples divided by five.
 */
package com.lorrilio.saas.servo.client.apps.server.tools.system.disk;

import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.DiskIO;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.IOAmount;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskIOLinuxTools {

    private static Logger log = LoggerFactory.getLogger(DiskIOWindowsTools.class);
    /**
     * Set on the first getDiskIO call and never reset to false, so later calls only read the
     * counters.
     */
    private static boolean isTaskRun;

    //总读取数据量
    private static final AtomicLong readTotal = new AtomicLong(0);
    //总写入数据量
    private static final AtomicLong writeTotal = new AtomicLong(0);
    //每秒读取数据量
    private static final AtomicLong readPerSecond = new AtomicLong(0);
    //每秒写入数据量
    private static final AtomicLong writePerSecond = new AtomicLong(0);

    //总读取次数
    private static final AtomicLong readTimesTotal = new AtomicLong(0);
    //总写入次数
    private static final AtomicLong writeTimesTotal = new AtomicLong(0);
    //每秒读取次数
    private static final AtomicLong readTimesPerSecond = new AtomicLong(0);
    //每秒写入次数
    private static final AtomicLong writeTimesPerSecond = new AtomicLong(0);

    /**
     * Returns at once with whatever the thread last stored. Every value is zero before its first
     * pass, and the rates stay zero until a second pass.
     */
    public static DiskIO getDiskIO() {
        if (!isTaskRun) {
            isTaskRun = true;
            startDiskIOTask();
        }
        DiskIO diskIO = new DiskIO();
        diskIO.setTotalBytes(new IOAmount(readTotal.get(), writeTotal.get()));
        diskIO.setSecondBytes(new IOAmount(readPerSecond.get(), writePerSecond.get()));
        diskIO.setTotalTimes(new IOAmount(readTimesTotal.get(), writeTimesTotal.get()));
        diskIO.setSecondTimes(new IOAmount(readTimesPerSecond.get(), writeTimesPerSecond.get()));
        return diskIO;
    }

    private static void startDiskIOTask() {
        new Thread(() -> {
            try {
                // 初始 IO 数据
                long lastReadBytes = 0, lastWriteBytes = 0, lastReadTimes = 0, lastWriteTimes = 0;
                // Each pass re-sums every device from zero, so the totals reflect the kernel
                // counters since boot rather than an accumulation in this class.
                while (true) {
                    long readBytes = 0, writeBytes = 0, readTimes = 0, writeTimes = 0;
                    BufferedReader reader = new BufferedReader(new FileReader("/proc/diskstats"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] parts = line.trim().split("\\s+");
                        // Lines with fewer than 14 fields are skipped. The sysfs device check
                        // keeps whole disks and drops partitions and entries without a device
                        // link. A '/' in a name becomes '!' to match sysfs naming.
                        if (parts.length >= 14 && new File("/sys/block/" + parts[2].replace('/', '!') + "/device").exists()) {
                            long reads = Long.parseLong(parts[3]);  // 读次数
                            long writes = Long.parseLong(parts[7]); // 写次数
                            long sectorsRead = Long.parseLong(parts[5]);  // 读取扇区
                            long sectorsWritten = Long.parseLong(parts[9]);  // 写入扇区
                            // diskstats counts in 512-byte sectors, so for example 2000 sectors
                            // become 1,024,000 bytes.
                            long bytesRead = sectorsRead * 512;
                            long bytesWritten = sectorsWritten * 512;
                            readBytes += bytesRead;
                            writeBytes += bytesWritten;
                            readTimes += reads;
                            writeTimes += writes;
                        }
                    }
                    reader.close();
                    // 更新总读取数据量和次数
                    readTotal.set(readBytes);
                    writeTotal.set(writeBytes);
                    readTimesTotal.set(readTimes);
                    writeTimesTotal.set(writeTimes);
                    // 计算每秒读取数据量和次数
                    if (lastReadBytes != 0) {
                        // Rounds up the delta over five seconds: a rise of 10,241 bytes gives
                        // 10241/5.0 = 2048.2, stored as 2049. This is skipped on the first pass,
                        // while lastReadBytes is still zero.
                        readPerSecond.set((long) Math.ceil((readBytes - lastReadBytes) / 5.0));
                        writePerSecond.set((long) Math.ceil((writeBytes - lastWriteBytes) / 5.0));
                        readTimesPerSecond.set((long) Math.ceil((readTimes - lastReadTimes) / 5.0));
                        writeTimesPerSecond.set((long) Math.ceil((writeTimes - lastWriteTimes) / 5.0));
                    }
                    // 更新上一次的读取数据量和次数
                    lastReadBytes = readBytes;
                    lastWriteBytes = writeBytes;
                    lastReadTimes = readTimes;
                    lastWriteTimes = writeTimes;
                    // The 5.0 divisors assume passes about five seconds apart, which this sleep
                    // plus the read time approximates.
                    Thread.sleep(4995);
                }
            } catch (Exception e) {
                // Any failure, such as an unreadable /proc/diskstats or an unparsable field, ends
                // the thread, and the counters keep their last values.
                log.error("DiskIOTask 异常：{}，{}", e.getMessage(), e);
            }
        }).start();
    }
}
