/*
 * Runs the HQL queries and updates on system install records, keyed by system group id, IP and
 * port, and on their upgrade logs. It also loads systems, groups, environments and projects in
 * batches by lists of ids. Positional parameters are bound from Object arrays, and the batch
 * loaders build their IN clauses with HqlHelper instead.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlHelper;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProject;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectEnv;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 系统信息
*/
@Repository
public class GuthonSystemInfoDao extends BaseHibernateDao {
    /**
     * 获取系统实例安装列表
     * @param sysGroupId
     * @return
     */
    public List<GuSystemInstall> getInstallList(String sysGroupId) {
        // Ordered by IP so a system's instances come back in a stable order.
        String hql="from GuSystemInstall where id.sysGroupId=? order by id.ip";
        return list(hql,new Object[]{sysGroupId});
    }

    public List<GuSystemInstall> getInstallListByIp(String ip) {
        String hql="from GuSystemInstall where id.ip=? order by id.sysGroupId";
        return list(hql,new Object[]{ip});
    }

    /**
     * 获取安装信息
     * @param sysGroupId
     * @param ip
     * @param port
     * @return
     */
    public GuSystemInstall getInstallInfo(String sysGroupId, String ip, Integer port) {
        String hql="from GuSystemInstall where id.sysGroupId = ? and id.ip = ? and id.port = ?";
        // All three key parts are bound, so at most one install matches, and null comes back when
        // none does.
        return (GuSystemInstall) uniqueHQLResult(hql,new Object[]{sysGroupId,ip,port});
    }

    /**
     * 获取集群各系统的安装列表简单信息
     * @param groupId
     * @return
     */
    public List<GuSystemInstall> getGroupInstalls(String groupId) {
        // The subquery selects every system in the group, and the ordering groups the rows by
        // system, then IP, then port.
        String hql="from GuSystemInstall where id.sysGroupId in (select sysGroupId from GuSystemList where groupId = ?) order by id.sysGroupId,id.ip,id.port";
        return list(hql,new Object[]{groupId});
    }

    /**
     * 获取基本底层管理列表
     * @param groupId
     * @return
     */
    public List<GuSystemInstall> getBasicInstalls(String groupId) {
        // Same as getGroupInstalls but limited to systems flagged isBasic=1.
        String hql="from GuSystemInstall where id.sysGroupId in (select sysGroupId from GuSystemList where groupId = ? and isBasic=1) order by id.sysGroupId,id.ip,id.port";
        return list(hql,new Object[]{groupId});
    }

    /**
     * When isShowBackLogs is false, only status=1 rows are returned. The fragments carry their own
     * spaces so the concatenated HQL stays valid.
     */
    public List<GuSystemUpgradeLog> getUpgradeLogs(String sysGroupId, boolean isShowBackLogs) {
        String hql="from GuSystemUpgradeLog where sysGroupId=? ";
        if(!isShowBackLogs){
            hql+=" and status=1 ";
        }
        hql+="order by pkid desc";
        return list(hql,new Object[]{sysGroupId});
    }

    public void changeInstallPort(String sysGroupId, String ip, Integer port, Integer newPort) {
        // Rewrites the port part of the key in place, so the row keeps its system group id and IP
        // but is found afterwards under newPort.
        String hql="update GuSystemInstall set id.port=? where id.sysGroupId=? and id.ip=? and id.port=?";
        execHQLUpdate(hql,new Object[]{newPort,sysGroupId,ip,port});
    }

    public void removeUpgradeLogs(String sysGroupId, String ip, Integer port) {
        String hql="delete from GuSystemUpgradeLog where sysGroupId=? and ip=? and port=?";
        execHQLUpdate(hql,new Object[]{sysGroupId,ip,port});
    }

    public List<GuSystemList> getGuSystemList(List<String> sysGroupIds) {
        // inHQL writes the id values into the clause itself, so no parameters are bound and an
        // empty array is passed.
        String hql = "from GuSystemList where " + HqlHelper.inHQL(sysGroupIds,"sysGroupId");
        return list(hql,new Object[0]);
    }

    public List<GuSystemGroup> getGuSystemGroup(List<String> groupIds) {
        String hql="from GuSystemGroup where "+HqlHelper.inHQL(groupIds,"groupId");
        return list(hql,new Object[0]);
    }

    public List<GuProjectEnv> getGuProjectEnv(List<String> envIds) {
        // Environments come back sorted by orderNo rather than in the order of the given ids.
        String hql="from GuProjectEnv where "+HqlHelper.inHQL(envIds,"envId")+" order by orderNo";
        return list(hql,new Object[0]);
    }

    public List<GuProject> getGuProject(List<String> projectIds) {
        String hql="from GuProject where "+HqlHelper.inHQL(projectIds,"projectId");
        return list(hql,new Object[0]);
    }
}
