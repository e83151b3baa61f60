/*
 * Declares operations on Guthon systems. It reads and saves install instances keyed by system
 * group, ip and port. It records version changes as upgrade logs, edits a system's settings and an
 * install instance after permission checks, and batch-loads systems, groups, environments and
 * projects by id lists. In the shown implementation most reads delegate straight to a DAO.
 * saveInstallVersion saves the instance before writing a log, and the two form-saving methods
 * reject bad input by throwing.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.service;

import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProject;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectEnv;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuSystemInstallVo;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuSystemListVo;

import java.util.List;

public interface GuthonSystemInfoService {
    /**
     * 获取分组中的配置实例
     *
     * @param sysGroupId
     */
    public List<GuSystemInstall> getInstallList(String sysGroupId);

    public List<GuSystemInstall> getBasicInstalls(String groupId);

    /**
     * 获取制定服务器上的安装实例
     *
     * @return
     */
    public List<GuSystemInstall> getInstallListByIp(String ip);

    /**
     * 获取系统的所有升级日志
     *
     * @param sysGroupId
     * @return
     */

    public List<GuSystemUpgradeLog> getUpgradeLogs(String sysGroupId, boolean isShowBackLogs);

    public List<GuSystemInstall> getGroupInstalls(String groupId);

    /**
     * 获取系统的配置安装信息
     *
     * @param sysGroupId
     * @param ip
     * @param port
     * @return
     */
    public GuSystemInstall getInstallInfo(String sysGroupId, String ip, Integer port);

    /**
     * Deletes the instance and then its upgrade logs with the same group, ip and port; a null
     * install is ignored.
     */
    public void removeInstallInfo(GuSystemInstall install);

    public void saveInstallInfo(GuSystemInstall install);

    /**
     * Copies the pack's main and date version onto the install, saves it, then logs against the
     * group's system; the logged optType may be replaced by VER_BACK.
     */
    public void saveInstallVersion(User user, GuSystemInstall install, GuUpgradePackFile pack, int optType);

    /**
     * Group-level log without ip or port; the logged optType may likewise become VER_BACK.
     */
    public void saveUpgradeLogs(User user, String sysGroupId, GuUpgradePackFile pack, int optType);
    /**
     * The userId must have rights on the system's project before any field is changed.
     */
    public GuSystemList saveSystemInfo(String userId, GuSystemListVo form);

    public GuSystemInstall saveSystemInstall(String userId, GuSystemInstallVo form);

    public List<GuSystemList> getGuSystemList(List<String> sysGroupIds);

    public List<GuSystemGroup> getGuSystemGroup(List<String> groupIds);

    public List<GuProjectEnv> getGuProjectEnv(List<String> envIds);

    public List<GuProject> getGuProject(List<String> projectIds);
}
