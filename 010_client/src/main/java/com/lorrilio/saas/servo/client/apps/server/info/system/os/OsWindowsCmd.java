/*
 * Lists Windows disks from the filesystem roots, skipping any root that cannot be written, and
 * labels a drive root such as C:\ as C followed by 盘 before the shared parseDiskInfo fills in the
 * space figures.
 */
package com.lorrilio.saas.servo.client.apps.server.info.system.os;

import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.client.apps.server.info.system.OsCmd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OsWindowsCmd implements OsCmd {

    @Override
    public List<DiskBean> getDiskList() {
        List<DiskBean> list = new ArrayList<>();
        File[] roots = File.listRoots();
        for (File file : roots) {
            if (!file.canWrite()) {
                continue;
            }
            String diskName = file.getPath();
            if (diskName.endsWith(":\\")) {
                // Drops the trailing colon and backslash.
                diskName = diskName.substring(0, diskName.length() - 2) + "盘";
            }
            DiskBean bean = this.parseDiskInfo(file, diskName);
            if (null != bean) {
                list.add(bean);
            }
        }
        return list;
    }
}
