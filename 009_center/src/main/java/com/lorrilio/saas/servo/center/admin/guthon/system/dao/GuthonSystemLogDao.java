/*
 * Reads and maintains two log tables: per-instance operation logs and per-system upgrade logs.
 * Instance queries filter by system group id, IP and port and list the newest first by pkid.
 * Aggregate queries return null when nothing matches, and rollback marks upgrade log rows with
 * status 0 instead of deleting them.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemOperateLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 系统日志
*/
@Repository
public class GuthonSystemLogDao extends BaseHibernateDao {

    public GuSystemOperateLog getOperateLog(long pkid) {
        String hql = "from GuSystemOperateLog where pkid=?";
        return (GuSystemOperateLog) uniqueHQLResult(hql,new Object[]{pkid});
    }

    public List<GuSystemOperateLog> getOperateLogs(String sysGroupId, String ip, Integer port) {
        String hql="from GuSystemOperateLog where sysGroupId=? and ip=? and port = ? order by pkid desc";
        return list(hql,new Object[]{sysGroupId,ip, port});
    }

    /**
     * A null status returns logs of every status, and a given status adds an equality filter. Both
     * forms order by pkid, newest first.
     */
    public List<GuSystemUpgradeLog> getInstallLogs(String sysGroupId, String ip, Integer port, Integer status){
        String hql="from GuSystemUpgradeLog where sysGroupId=? and ip=? and port = ? order by pkid desc";
        if(null==status){
            return list(hql,new Object[]{sysGroupId,ip, port});
        }
        hql="from GuSystemUpgradeLog where sysGroupId=? and ip=? and port = ? and status=? order by pkid desc";
        return list(hql,new Object[]{sysGroupId,ip, port, status});
    }

    public int getOperateLogCount(String sysGroupId, String ip, Integer port) {
        String hql="select count(*) from GuSystemOperateLog where sysGroupId=? and ip=? and port = ?";
        // getCountInteger turns the count aggregate into an int for the caller.
        return getCountInteger(uniqueHQLResult(hql,new Object[]{sysGroupId,ip, port}));
    }

    /**
     * The smallest pkid is the oldest operation log for the instance. The aggregate is null when
     * the instance has no logs and is parsed through toString, whatever numeric type Hibernate
     * returns.
     */
    public Long getMinServerOperateLogPkid(String sysGroupId, String ip, Integer port) {
        String hql="select min(pkid) from GuSystemOperateLog where sysGroupId=? and ip=? and port = ?";
        Object v= uniqueHQLResult(hql,new Object[]{sysGroupId,ip, port});
        if(null==v){
            return null;
        }
        return Long.parseLong(v.toString());
    }

    public void removeServerOperateLog(Long pkid) {
        String hql="delete from GuSystemOperateLog where pkid=?";
        execHQLUpdate(hql,new Object[]{pkid});
    }

    public List<GuSystemUpgradeLog> getUpgradeLogs(String sysGroupId){
        // Together with getInstallLogs this splits successful status=1 logs by pack type: packType
        // 1 goes there, and every other type comes here.
        String hql="from GuSystemUpgradeLog where sysGroupId=? and status=1 and packType<>1 order by pkid desc";
        return list(hql,new Object[]{sysGroupId});
    }

    public List<GuSystemUpgradeLog> getInstallLogs(String sysGroupId){
        String hql="from GuSystemUpgradeLog where sysGroupId=? and status=1 and packType=1 order by pkid desc";
        return list(hql,new Object[]{sysGroupId});
    }

    /**
     * 获取当前所需的回滚中已经最大的回滚pkid
     * @param sysGroupId
     * @param pkid
     * @param ip
     * @param port
     * @return
     */
    public Long getMaxSystemInstallPackLogId(String sysGroupId, Long pkid, String ip, Integer port){
        // Gives the newest successful log for one pack file on one instance, or null when that
        // pack was never applied successfully there.
        String hql = "select max(pkid) from GuSystemUpgradeLog where sysGroupId=? and packFileId=? and ip=? and port = ? and status=1 ";
        Object v = uniqueHQLResult(hql,new Object[]{sysGroupId,pkid,ip,port});
        if(null==v){
            return null;
        }
        return Long.parseLong(v.toString());
    }

    /**
     * Same as the instance form but across every instance of the system.
     */
    public Long getMaxSystemInstallPackLogId(String sysGroupId, Long pkid){
        String hql = "select max(pkid) from GuSystemUpgradeLog where sysGroupId=? and packFileId=? and status=1 ";
        Object v = uniqueHQLResult(hql,new Object[]{sysGroupId,pkid});
        if(null==v){
            return null;
        }
        return Long.parseLong(v.toString());
    }

    public void rollbackPackFile(String sysGroupId, Long pkid, boolean isInstallPack){
        // Sets status to 0 on every log of the system whose pkid is at or above the given one,
        // except rows with optType 5. Passing pkid 40 updates rows 40, 41 and 45 alike. When
        // isInstallPack is false, rows with packType 1 keep their status.
        String hql="update GuSystemUpgradeLog set status=0 where optType<>5 and sysGroupId=? and pkid >=?" ;
        if(!isInstallPack){
            hql+=" and packType <> 1 ";
        }
        execHQLUpdate(hql,new Object[]{sysGroupId,pkid});
    }

    public GuSystemUpgradeLog getUpgradeLogInfo(Long pkid){
        String hql="from GuSystemUpgradeLog where pkid=?";
        return (GuSystemUpgradeLog) uniqueHQLResult(hql,new Object[]{pkid});
    }
}
