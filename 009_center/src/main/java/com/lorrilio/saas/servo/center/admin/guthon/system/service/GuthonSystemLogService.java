/*
 * Declares the log operations for install instances. An operate log is created under an id the
 * caller supplies, later closed as success or error, and listed per group, ip and port. Upgrade
 * logs are read per group or per instance, the latest one for a pack can be looked up, and single
 * entries can be deleted. The shown implementation trims an instance's operate logs before each
 * new one.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.service;

import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemOperateLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;

import java.util.List;

public interface GuthonSystemLogService {
    /**
     * 创建系统的当前操作日志
     */
    public GuSystemOperateLog createOperateLog(long logId, User user, GuSystemInstall install, int optType);

    /**
     * 取得系统的当前操作日志操作
     *
     * @param pkid
     * @return
     */
    public GuSystemOperateLog getOperateLog(long pkid);

    /**
     * 成功操作完成
     *
     * @param logId
     */
    public void successOperateLog(long logId);

    /**
     * Sets status 0, the end time and a shortened message; an unknown id does nothing.
     */
    public void errorOperateLog(long logId, String errmsg);

    /**
     * 获取当前系统操作日志
     *
     * @param sysGroupId
     * @param ip
     * @param port
     * @return
     */
    public List<GuSystemOperateLog> getOperateLogs(String sysGroupId, String ip, Integer port);

    /**
     * 获取安装实例日志
     *
     * @return
     */
    public List<GuSystemUpgradeLog> getInstallLogs(String sysGroupId, String ip, Integer port, Integer status);

    /**
     * 获取系统的所有升级日志
     *
     * @param sysGroupId
     * @return
     */
    public List<GuSystemUpgradeLog> getUpgradeLogs(String sysGroupId);

    /**
     * 获取系统最近安装日志信息
     *
     * @param sysGroupId
     * @return
     */
    public List<GuSystemUpgradeLog> getInstallLogs(String sysGroupId);

    /**
     * 获取制定版本包的最近一个升级或回退标记
     *
     * @param sysGroupId
     * @return
     */
    public GuSystemUpgradeLog getLastPackUpgradeLog(String sysGroupId, Long packId);

    /**
     * Only logs whose optType is VER_IGNORE may be deleted; any other type throws, and a missing
     * id does nothing.
     */
    public void removeUpgradeLog(long pkid);
}
