/*
 * Samples Windows disk IO by running typeperf on the _Total physical disk counters every five
 * seconds and parsing its CSV output on a background thread. The first getDiskIO call starts that
 * thread. Each sample sets the per-second rates directly and adds rate times five to the running
 * totals, so totals are estimates accumulated since the thread started. getDiskIO copies the
 * current values into a new DiskIO.
 */
package com.lorrilio.saas.servo.client.apps.server.tools.system.disk;

import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.DiskIO;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.IOAmount;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskIOWindowsTools {
    private static Logger log = LoggerFactory.getLogger(DiskIOWindowsTools.class);
    /**
     * Set on the first getDiskIO call and never reset, even after typeperf exits.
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
                // Requests four counters in a fixed order (read bytes, write bytes, reads and
                // writes per second), giving rows of a timestamp plus four values. The -si 5
                // option sets a five-second interval.
                String typeperf = "typeperf \"\\PhysicalDisk(_Total)\\Disk Read Bytes/sec\" \"\\PhysicalDisk(_Total)\\Disk Write Bytes/sec\" \"\\PhysicalDisk(_Total)\\Disk Reads/sec\" \"\\PhysicalDisk(_Total)\\Disk Writes/sec\" -si 5";
                Process process = Runtime.getRuntime().exec(typeperf);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // The first line read is discarded as the column-name header.
                String line = reader.readLine(); //跳过標題
                // Blocks on typeperf's output and keeps looping for as long as typeperf keeps
                // printing samples.
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(",");
                    // Rows without exactly five comma-separated fields are ignored, which relies
                    // on no value itself containing a comma.
                    if (parts.length == 5) {
                        long readBytes = parseValue(parts[1]);//当前秒读取字节数
                        long writeBytes = parseValue(parts[2]);//当前秒写入字节数
                        readPerSecond.set(readBytes);
                        writePerSecond.set(writeBytes);

                        long reads = parseValue(parts[3]);    // 读次数/秒
                        long writes = parseValue(parts[4]);   // 写次数/秒
                        readTimesPerSecond.set(reads);
                        writeTimesPerSecond.set(writes);

                        //累加总读写数据量和次数
                        readTotal.addAndGet(readBytes * 5);
                        // Each sample stands for five seconds at its rate: 2048.3 B/s is rounded
                        // up to 2049 and adds 10,245 to the total.
                        writeTotal.addAndGet(writeBytes * 5);
                        readTimesTotal.addAndGet(reads * 5);
                        writeTimesTotal.addAndGet(writes * 5);
                    }
                }
                reader.close();
                // Reached only after the output stream ends, and a non-zero exit code is then
                // logged.
                int exitCode = process.waitFor();
                if (exitCode != 0) {
                    log.error("typeperf 退出代码异常：{}", exitCode);
                }
            } catch (Exception e) {
                log.error("DiskIOTask 异常：{}，{}", e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Strips the double quotes typeperf puts around CSV values, parses the number as a double and
     * rounds it up. Any text that is not a number yields 0.
     */
    private static long parseValue(String value) {
        try {
            return (long) Math.ceil(Double.parseDouble(value.replace("\"", "")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
