/*
 * Defines how each platform lists its disks, and gives a shared helper that builds a DiskBean for
 * one filesystem path from the JVM's free and total space figures.
 */
package com.lorrilio.saas.servo.client.apps.server.info.system;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;

import java.io.File;
import java.util.List;

public interface OsCmd {
    /**
     * 获得磁盘信息
     */
    List<DiskBean> getDiskList();

    /**
     * 获得磁盘信息
     */
    default DiskBean parseDiskInfo(File file, String diskName) {
        if (null == file) {
            return null;
        }
        long free = file.getFreeSpace();
        long total = file.getTotalSpace();
        // For example, a total of 100 and free of 25 gives used 75 and a usedRate of 0.75; a total
        // of 0 leaves usedRate unset, so there is no division by zero.
        long used = total - free;

        DiskBean bean = new DiskBean();

        // A blank name falls back to the path.
        bean.setName(StringUtil.isBlank(diskName) ? file.getPath() : diskName);
        bean.setPath(file.getPath());
        bean.setType(2);
        bean.setTotal(total);
        bean.setFree(free);
        bean.setUsed(used);
        if (total > 0) {
            bean.setUsedRate((double) used / total);
        }

        return bean;
    }

}
