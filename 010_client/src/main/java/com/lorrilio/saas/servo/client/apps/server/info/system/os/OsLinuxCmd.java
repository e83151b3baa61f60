/*
 * Lists Linux disks by running df -h and reading its output table: each row after the header
 * yields a mount path, rows not starting with a device path or mounted at /boot are dropped, and
 * the device's last path segment becomes the disk name. Space figures come from the mount path
 * through the shared parseDiskInfo, not from df's own columns. Any failure is logged and returns
 * the list built so far.
 */
package com.lorrilio.saas.servo.client.apps.server.info.system.os;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.client.apps.server.info.system.OsCmd;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsLinuxCmd implements OsCmd {
    private Logger log = LoggerFactory.getLogger(OsLinuxCmd.class);


    @Override
    public List<DiskBean> getDiskList() {
        List<DiskBean> result = new ArrayList<>();
        try {
            String ret = ServerTools.exeCmd("df -h");
            List<String> disks = StringUtil.strToList(ret, "\n");
            if (disks.size() < 1) {
                return result;
            }
            // Starts at 1 to skip the df header row.
            for (int i = 1; i < disks.size(); i++) {
                String line = disks.get(i);
                String path = parseRootDiskPath(line);
                if (StringUtil.isNull(path) || StringUtil.equals(path, "/boot")) {
                    continue;
                }
                // Takes the device field, so /dev/sda1 becomes sda1 below; only rows whose first
                // field starts with / get here.
                String diskName = line.trim().split(" ")[0];
                int index = diskName.lastIndexOf("/");
                if (index > -1) {
                    diskName = diskName.substring(index + 1);
                }

                File file = new File(path);
                DiskBean bean = this.parseDiskInfo(file, diskName);
                result.add(bean);
            }

        } catch (Exception e) {
            log.error("获取磁盘列表失败：" + e.getMessage());
        }

        return result;
    }


    private String parseRootDiskPath(String line) {
        if (StringUtil.isNull(line)) {
            return null;
        }
        line = line.trim();
        // Collapses runs of spaces so the row splits into single fields.
        while (line.indexOf("  ") > 0) {
            line = line.replace("  ", " ");
        }
        line = line.trim();
        List<String> ls = StringUtil.strToList(line, " ");
        if (ls.isEmpty()) {
            return null;
        }
        // Rows whose first field is not an absolute path return null, and the caller skips them.
        if (!ls.get(0).startsWith("/")) {
            return null;
        }

        // A row with other than six fields is logged. With more than six, the mount path held
        // spaces and is every field from the sixth on; with fewer, the last field is used.
        if (ls.size() != 6) {
            System.out.println("parse error : " + line);
        }
        if (ls.size() > 6) {
            return String.join(" ", ls.subList(5, ls.size()));
        }

        return ls.get(ls.size() - 1);
    }

    /**
     * Prints the disk list as JSON when the class is run directly.
     */
    public static void main(String[] args) {
        OsLinuxCmd t = new OsLinuxCmd();
        List<DiskBean> ls = t.getDiskList();
        System.out.println(StringUtil.toJson(ls));
    }


}
