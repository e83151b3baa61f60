/*
 * Implements the log service over a single DAO. createOperateLog writes an operate log with status
 * 1 under an id the caller supplies. successOperateLog or errorOperateLog later set status 2 or 0
 * plus an end time, so the caller must keep that id between the two calls. Before each insert the
 * instance's operate logs are trimmed, oldest first. Upgrade-log reads pass straight to the DAO,
 * except the latest-per-pack lookup, which first finds an id and then loads the row.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.system.dao.GuthonSystemLogDao;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemLogService;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemOperateLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("guthonSystemLogService")
public class GuthonSystemLogServiceImpl extends BaseService implements GuthonSystemLogService {
    @Autowired
    private GuthonSystemLogDao guthonSystemLogDao;

    @Override
    protected EntityDao getEntityDao() {
        return this.guthonSystemLogDao;
    }

    @Override
    public GuSystemOperateLog createOperateLog(long logId, User user, GuSystemInstall install, int optType) {
        String sysGroupId = install.getSysGroupId();
        String ip = install.getIp();
        Integer port = install.getPort();
        // Trimming runs before the insert: 200 existing rows become 199, and the new one brings
        // the count back to 200.
        this.removeTalOperateLog(sysGroupId, ip, port);
        GuSystemOperateLog bean = new GuSystemOperateLog();
        // The id is the key later passed to successOperateLog or errorOperateLog.
        bean.setPkid(logId);
        bean.setSysGroupId(sysGroupId);
        bean.setIp(ip);
        bean.setPort(port);
        bean.setOptDate(this.getDate());
        bean.setOptType(optType);
        bean.setUserId(user.getUserId());
        bean.setUserName(user.getUserName());
        bean.setStatus(1);
        this.save(bean);
        return bean;
    }

    /**
     * 保持日志不大于200条
     *
     * @param sysGroupId
     * @param ip
     * @param port
     */
    private void removeTalOperateLog(String sysGroupId, String ip, Integer port) {
        int c = this.guthonSystemLogDao.getOperateLogCount(sysGroupId, ip, port);
        if (c < 200) {
            return;
        }
        // The smallest pkid is taken as the oldest; null ends the recursion even if the count
        // stays high.
        Long pkid = this.guthonSystemLogDao.getMinServerOperateLogPkid(sysGroupId, ip, port);
        if (null == pkid) {
            return;
        }
        // Each call removes one row and recounts, so 203 rows take four removals to reach 199.
        this.guthonSystemLogDao.removeServerOperateLog(pkid);
        // 循环执行直到200条以下
        this.removeTalOperateLog(sysGroupId, ip, port);
    }

    @Override
    public void successOperateLog(long logId) {
        // An unknown id returns quietly without touching any row.
        GuSystemOperateLog bean = this.getOperateLog(logId);
        if (null == bean) {
            return;
        }
        bean.setStatus(2);
        bean.setEndTime(this.getDate());
        this.update(bean);
    }

    @Override
    public GuSystemOperateLog getOperateLog(long pkid) {
        return this.guthonSystemLogDao.getOperateLog(pkid);
    }

    @Override
    public void errorOperateLog(long logId, String errmsg) {
        GuSystemOperateLog bean = this.getOperateLog(logId);
        if (null == bean) {
            return;
        }
        // The message passes through StringUtil.cut with 500 before storage; status 0 marks
        // failure, against 1 for open and 2 for success.
        errmsg = StringUtil.cut(errmsg, 500);
        bean.setStatus(0);
        bean.setEndTime(this.getDate());
        bean.setErrMessage(errmsg);
        this.update(bean);
    }

    @Override
    public List<GuSystemOperateLog> getOperateLogs(String sysGroupId, String ip, Integer port) {
        return this.guthonSystemLogDao.getOperateLogs(sysGroupId, ip, port);
    }

    @Override
    public List<GuSystemUpgradeLog> getInstallLogs(String sysGroupId, String ip, Integer port, Integer status) {
        return this.guthonSystemLogDao.getInstallLogs(sysGroupId, ip, port, status);
    }

    @Override
    public List<GuSystemUpgradeLog> getUpgradeLogs(String sysGroupId) {
        return this.guthonSystemLogDao.getUpgradeLogs(sysGroupId);
    }

    @Override
    public List<GuSystemUpgradeLog> getInstallLogs(String sysGroupId) {
        return this.guthonSystemLogDao.getInstallLogs(sysGroupId);
    }

    @Override
    public GuSystemUpgradeLog getLastPackUpgradeLog(String sysGroupId, Long packId) {
        // Two steps: the highest log id for this group and pack, then the row itself; returns null
        // when the pack has no log.
        Long pkid = this.guthonSystemLogDao.getMaxSystemInstallPackLogId(sysGroupId, packId);
        if (null == pkid) {
            return null;
        }
        return this.guthonSystemLogDao.getUpgradeLogInfo(pkid);
    }

    @Override
    public void removeUpgradeLog(long pkid) {
        // A missing id is a quiet no-op rather than an error.
        GuSystemUpgradeLog log = this.guthonSystemLogDao.getUpgradeLogInfo(pkid);
        if (null == log) {
            return;
        }
        if (log.getOptType() != GuSystemUpgradeLog.OPT_TYPE.VER_IGNORE) {
            BaseException.throwException("当前日志版本不是忽略记录不可删除");
        }
        this.delete(log);
    }
}
