/*
 * Implements the system-info service with one DAO for install instances, plus helpers for groups,
 * projects, clients, sequences and logs. Reads mostly pass straight through to the DAO. A version
 * change starts in saveInstallVersion, which stamps the pack's versions on the install, and
 * continues in writeInstallLog, which stamps them on the system and appends an upgrade log.
 * saveUpgradeLogs writes the same kind of log at group level without ip and port. The two
 * form-saving methods validate input, load the system and its group to reach the project, and
 * check the user's rights before changing fields; they throw a BaseException on any failure.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.groups.dao.GuthonGroupDao;
import com.lorrilio.saas.servo.center.admin.guthon.groups.service.GuthonGroupService;
import com.lorrilio.saas.servo.center.admin.guthon.projects.dao.GuthonProjectDao;
import com.lorrilio.saas.servo.center.admin.guthon.system.dao.GuthonSystemInfoDao;
import com.lorrilio.saas.servo.center.admin.guthon.system.dao.GuthonSystemLogDao;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemInfoService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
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
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("guthonSystemInfoService")
public class GuthonSystemInfoServiceImpl extends BaseService implements GuthonSystemInfoService {
    /**
     * Entity DAO for this service; it also serves install rows, port moves and the batch lookups.
     */
    @Autowired
    private GuthonSystemInfoDao guthonSystemInfoDao;
    /**
     * Resolves a system group id to its system and a group id to its group.
     */
    @Autowired
    private GuthonGroupService guthonGroupService;
    /**
     * Issues the sequence numbers used as upgrade-log pkids.
     */
    @Autowired
    private SvConfigService svConfigService;
    /**
     * Finds earlier pack log ids and passes them to rollbackPackFile.
     */
    @Autowired
    private GuthonSystemLogDao guthonSystemLogDao;
    /**
     * Answers the project permission checks and returns 0 when the user lacks the right.
     */
    @Autowired
    private GuthonProjectDao guthonProjectDao;
    /**
     * Counts port and directory clashes on a server.
     */
    @Autowired
    private GuthonGroupDao guthonGroupDao;
    /**
     * Looks up the client by ip to learn its OS type.
     */
    @Autowired
    private ClientServoService clientServoService;

    /**
     * Hands the info DAO to BaseService as this service's entity DAO.
     */
    @Override
    protected EntityDao getEntityDao() {
        return this.guthonSystemInfoDao;
    }

    @Override
    public List<GuSystemInstall> getInstallList(String sysGroupId) {
        return this.guthonSystemInfoDao.getInstallList(sysGroupId);
    }

    @Override
    public List<GuSystemInstall> getInstallListByIp(String ip) {
        return this.guthonSystemInfoDao.getInstallListByIp(ip);
    }

    @Override
    public List<GuSystemUpgradeLog> getUpgradeLogs(String sysGroupId, boolean isShowBackLogs) {
        return this.guthonSystemInfoDao.getUpgradeLogs(sysGroupId, isShowBackLogs);
    }

    @Override
    public GuSystemInstall getInstallInfo(String sysGroupId, String ip, Integer port) {
        return this.guthonSystemInfoDao.getInstallInfo(sysGroupId, ip, port);
    }

    @Override
    public void removeInstallInfo(GuSystemInstall install) {
        if (null == install) {
            return;
        }
        // The object still holds its key fields after the delete, so the upgrade logs for the same
        // group, ip and port can be removed next.
        this.delete(install);
        String sysGroupId = install.getSysGroupId();
        String ip = install.getIp();
        Integer port = install.getPort();
        this.guthonSystemInfoDao.removeUpgradeLogs(sysGroupId, ip, port);
    }

    @Override
    public List<GuSystemInstall> getGroupInstalls(String groupId) {
        return this.guthonSystemInfoDao.getGroupInstalls(groupId);
    }

    @Override
    public void saveInstallInfo(GuSystemInstall install) {
        // Plain update, with no permission or input checks.
        this.update(install);
    }

    @Override
    public void saveInstallVersion(User user, GuSystemInstall install, GuUpgradePackFile pack, int optType) {
        String sysGroupId = install.getSysGroupId();
        install.setMainVersion(pack.getMainVersion());
        install.setDateVersion(pack.getDateVersion());
        install.setLastUpdate(this.getDate());
        // 更新版本信息
        this.saveInstallInfo(install);
        // A missing system ends the call after the install is already saved, so that version
        // change gets no upgrade log.
        GuSystemList sysinfo = this.guthonGroupService.getGroupSystem(sysGroupId);
        if (null == sysinfo) {
            return;
        }
        // 记录安装日志
        this.writeInstallLog(user, sysinfo, install, pack, optType);
    }

    /**
     * Also stamps the pack version on the system row, so the system carries the version last
     * written through this path for any of its instances.
     */
    private void writeInstallLog(User user, GuSystemList sysinfo, GuSystemInstall install, GuUpgradePackFile pack,
                                 int optType) {
        // 系统更新记录主记录
        sysinfo.setDateVersion(pack.getDateVersion());
        sysinfo.setMainVersion(pack.getMainVersion());
        this.update(sysinfo);
        String sysGroupId = install.getSysGroupId();
        String ip = install.getIp();
        Integer port = install.getPort();
        Long packid = pack.getPkid();
        // When c is non-null it goes to rollbackPackFile with true, and the new entry's optType
        // becomes VER_BACK.
        Long c = this.guthonSystemLogDao.getMaxSystemInstallPackLogId(sysGroupId,
                packid, ip, port);
        if (null != c) {
            // 清除之前已经打过的记录为回退
            this.guthonSystemLogDao.rollbackPackFile(sysGroupId, c, true);
        }
        // 日志说明
        GuSystemUpgradeLog item = new GuSystemUpgradeLog();
        // The pkid comes from the named sequence before saving, not from the insert.
        long pkid = this.svConfigService.createMaxSeqCode("GU_SYSTEM_UPGRADE_LOG");
        item.setPkid(pkid);
        item.setSysGroupId(sysGroupId);
        item.setIp(ip);
        item.setPort(port);
        item.setOptDate(this.getDate());
        item.setOptType(optType);
        // The caller's optType survives only when c is null; otherwise VER_BACK replaces it.
        if (null != c) {
            item.setOptType(GuSystemUpgradeLog.OPT_TYPE.VER_BACK);
        }
        // Pack type is fixed at 1 here, while saveUpgradeLogs copies pack.getPackType().
        item.setPackType(1);
        item.setMainVersion(pack.getMainVersion());
        item.setDateVersion(pack.getDateVersion());
        item.setPackFileId(pack.getPkid());
        item.setProcName(pack.getProcName());
        item.setConfName(pack.getConfName());
        item.setUserId(user.getUserId());
        item.setUserName(user.getUserName());
        item.setPrdVersion(pack.getPrdVersion());
        item.setRunVersion(pack.getRunVersion());
        item.setUpgradeType(0);
        item.setStatus(1);
        item.setNamespace(pack.getNamespace());
        this.save(item);
    }

    @Override
    public List<GuSystemInstall> getBasicInstalls(String groupId) {
        return this.guthonSystemInfoDao.getBasicInstalls(groupId);
    }

    @Override
    public void saveUpgradeLogs(User user, String sysGroupId, GuUpgradePackFile pack, int optType) {
        Long packid = pack.getPkid();
        // Unlike writeInstallLog, this lookup omits ip and port, and rollbackPackFile gets false
        // instead of true.
        Long c = this.guthonSystemLogDao.getMaxSystemInstallPackLogId(sysGroupId, packid);
        // 清除之前已经打过的记录为回退
        if (null != c) {
            this.guthonSystemLogDao.rollbackPackFile(sysGroupId, c, false);
        }
        // 日志说明
        GuSystemUpgradeLog item = new GuSystemUpgradeLog();
        long pkid = this.svConfigService.createMaxSeqCode("GU_SYSTEM_UPGRADE_LOG");
        item.setPkid(pkid);
        // No ip or port is set, so this entry is tied to the group rather than to one instance.
        item.setSysGroupId(sysGroupId);
        item.setOptDate(this.getDate());
        item.setOptType(optType);
        if (null != c) {
            item.setOptType(GuSystemUpgradeLog.OPT_TYPE.VER_BACK);
        }
        item.setPackType(pack.getPackType());
        item.setMainVersion(pack.getMainVersion());
        item.setDateVersion(pack.getDateVersion());
        item.setPackFileId(pack.getPkid());
        item.setProcName(pack.getProcName());
        item.setConfName(pack.getConfName());
        item.setUserId(user.getUserId());
        item.setUserName(user.getUserName());
        item.setPrdVersion(pack.getPrdVersion());
        item.setRunVersion(pack.getRunVersion());
        item.setUpgradeType(0);
        item.setStatus(1);
        item.setNamespace(pack.getNamespace());
        this.save(item);
    }

    @Override
    public GuSystemList saveSystemInfo(String userId, GuSystemListVo form) {
        // Each check rejects a blank value with its message before anything is loaded.
        StringUtil.checkInput(form.getSysGroupId(), "参数错误");
        StringUtil.checkInput(form.getSystemName(), "系统名称缺失");
        StringUtil.checkInput(form.getNamespace(), "项目编码缺失");
        GuSystemList bean = this.guthonGroupService.getGroupSystem(form.getSysGroupId());
        if (null == bean) {
            // throwException must abort here, since the next lines read bean.getGroupId().
            BaseException.throwException("系统[{}]信息不存在", form.getSysGroupId());
        }
        GuSystemGroup group = this.guthonGroupService.getGroupInfo(bean.getGroupId());
        String projectId = group.getProjectId();
        // Editing needs isHaveProjectAuth on the group's project, while instance changes need the
        // admin check in checkClientIpAndPath.
        int c = this.guthonProjectDao.isHaveProjectAuth(userId, projectId);
        if (c == 0) {
            BaseException.throwException("您没有修改当前项目的权限");
        }
        bean.setSystemName(form.getSystemName());
        bean.setNamespace(form.getNamespace());
        // Servlet path and database fields are copied as given, including null or empty values.
        bean.setServletPath(form.getServletPath());
        bean.setDbUser(form.getDbUser());
        bean.setDbDriver(form.getDbDriver());
        bean.setDbUrl(form.getDbUrl());
        this.update(bean);
        return bean;
    }

    @Override
    public GuSystemInstall saveSystemInstall(String userId, GuSystemInstallVo form) {
        StringUtil.checkInput(form.getSysGroupId(), "参数错误");
        StringUtil.checkInput(form.getInstallPath(), "请填写安装路径");
        GuSystemList sysinfo = this.guthonGroupService.getGroupSystem(form.getSysGroupId());
        if (null == sysinfo) {
            BaseException.throwException("系统[{}]信息不存在", form.getSysGroupId());
        }
        GuSystemGroup group = this.guthonGroupService.getGroupInfo(sysinfo.getGroupId());
        String projectId = group.getProjectId();
        String sysGroupId = form.getSysGroupId();
        String ip = form.getIp();
        // The old port locates the existing row; form.getPort() is the port the row should end up
        // with.
        Integer port = form.getOldPort();
        String path = form.getInstallPath();
        // Runs before the instance lookup, so a user without admin rights gets the permission
        // error even for a missing instance.
        this.checkClientIpAndPath(userId, projectId, ip, path);
        GuSystemInstall bean = this.getInstallInfo(sysGroupId, ip, port);
        if (null == bean) {
            BaseException.throwException("安装实例不存在");
        }
        // 状态大于1时只更新配置升级标记
        if (bean.getStatus() > 1) {
            // The form's path and port are ignored in this branch.
            bean.setConfigUpgrade(form.getConfigUpgrade());
        } else {
            // Example: old port 8080 and new port 8081 call getServerPortCount(ip, 8081) and fail
            // if the count is above 0.
            if (!Objects.equals(bean.getPort(), form.getPort())) {
                // 服务器端口坚持
                int c = this.guthonGroupDao.getServerPortCount(ip, form.getPort());
                if (c > 0) {
                    BaseException.throwException("服务器[{}]端口[{}]已存在", ip, form.getPort());
                }
            }
            // The comparison ignores case, so changing only the letter case skips the directory
            // check.
            if (!StringUtil.equalsIgnoreCase(bean.getInstallPath(), path)) {
                // 目录坚持
                int c = this.guthonGroupDao.getPathDirInstall(ip, path);
                if (c > 0) {
                    BaseException.throwException("服务器[{}]目录[{}]已存在其他服务", ip, path);
                }
            }
            // The port is part of the key: the row is moved to the new port, then reloaded.
            if (!Objects.equals(bean.getPort(), form.getPort())) {
                // Both checks pass before the move, so a rejected path leaves the port unchanged.
                this.guthonSystemInfoDao.changeInstallPort(sysGroupId, ip, port, form.getPort());
                // The reload uses the new port, and the path and config flag are then set on the
                // reloaded bean.
                bean = this.getInstallInfo(sysGroupId, ip, form.getPort());
            }
            bean.setConfigUpgrade(form.getConfigUpgrade());
            bean.setInstallPath(form.getInstallPath());
        }
        this.update(bean);
        return bean;
    }

    private void checkClientIpAndPath(String userId, String projectId, String ip, String path) {
        // Admin rights on the project are required even when ip is empty.
        int c = this.guthonProjectDao.isHaveProjectAdminAuth(userId, projectId);
        if (c == 0) {
            BaseException.throwException("您没有权限创建当前项目的服务");
        }
        // 验证客户端安装信息
        if (StringUtil.isNull(ip)) {
            return;
        }
        SvClient client = this.clientServoService.getClient(ip);
        if (null == client) {
            BaseException.throwException("服务器[{}]不存在", ip);
        }
        if (SvClient.OS_TYPE.WIN == client.getOsType()) {
            // Example: '/d:/apps/basic' loses its first slash to become 'd:/apps/basic', and then
            // 'd' and ':' pass.
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            // win 系统 必须是 C:/、d:/
            char pf = path.length() > 1 ? path.toLowerCase().charAt(0) : ' ';
            char mh = path.length() > 1 ? path.charAt(1) : ' ';
            if (mh != ':' || pf < 'c' || pf > 'z') {
                BaseException.throwException("安装目录错误：window系统必须是完整路径，如： d:/apps/basic");
            }
        } else if (!path.startsWith("/") || path.indexOf(":") > 0) {
            BaseException.throwException("安装目录错误：必须以根斜杠‘/’开头");
        }
    }

    /**
     * The four batch lookups pass their id lists to the DAO unchanged.
     */
    @Override
    public List<GuSystemList> getGuSystemList(List<String> sysGroupIds) {
        return this.guthonSystemInfoDao.getGuSystemList(sysGroupIds);
    }

    @Override
    public List<GuSystemGroup> getGuSystemGroup(List<String> groupIds) {
        return this.guthonSystemInfoDao.getGuSystemGroup(groupIds);
    }

    @Override
    public List<GuProjectEnv> getGuProjectEnv(List<String> envIds) {
        return this.guthonSystemInfoDao.getGuProjectEnv(envIds);
    }

    @Override
    public List<GuProject> getGuProject(List<String> projectIds) {
        return this.guthonSystemInfoDao.getGuProject(projectIds);
    }
}
