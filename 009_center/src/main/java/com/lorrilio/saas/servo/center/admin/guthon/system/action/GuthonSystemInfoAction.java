/*
 * Spring controller for the admin pages of a system group's instances and logs. getInstallList
 * loads the group's instances and copies OS and state data from the client registry, matched by
 * IP. It then calls reflushInstallPacks, which flags each instance whose web port has a pack with
 * no matching upgrade log. The other endpoints read upgrade or operate logs, delete one upgrade
 * log, and save system info or an instance. The endpoints that write turn a BaseException message
 * into an error result, and also log any other exception before returning it.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.saas.servo.center.admin.guthon.files.bean.FileForm;
import com.lorrilio.saas.servo.center.admin.guthon.groups.service.GuthonGroupService;
import com.lorrilio.saas.servo.center.admin.guthon.packs.service.UpgradePackFileService;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemInfoService;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemLogService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemOperateLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuSystemInstallVo;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuSystemListVo;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuUpgradePackFileVo;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The class-level Auth.USER10 requirement covers every handler below, and each mapping resolves
 * against the wildcard path.
 */
@Controller
@RequestMapping("/servo/admin/guthon/project/system/*")
@RequestAuth(Auth.USER10)
public class GuthonSystemInfoAction extends BaseOpenAction {
    @Autowired
    private GuthonSystemInfoService guthonSystemInfoService;
    @Autowired
    private ClientServoService clientServoService;
    @Autowired
    private GuthonSystemLogService guthonSystemLogService;
    @Autowired
    private UpgradePackFileService upgradePackFileService;
    @Autowired
    private GuthonGroupService guthonGroupService;

    /**
     * 查询一个系统组实例
     */
    @RequestMapping("getInstallList.htm")
    public String getInstallList() {
        // A missing group id returns the normal ajax result with no "list" bean, not an error.
        String sysGroupId = getParameter("sysGroupId");
        if (StringUtil.isNull(sysGroupId)) {
            return mobileAjaxReturn();
        }
        List<GuSystemInstall> list = guthonSystemInfoService.getInstallList(sysGroupId);
        if (!list.isEmpty()) {
            List<SvClient> clients = clientServoService.getClients();
            // Indexing clients by their "ip" property means each instance finds its host in one
            // lookup instead of a scan of all clients.
            Map<String,SvClient> maps = BeanUtil.list2map(clients,"ip");
            list.forEach(item -> {
                SvClient c = maps.get(item.getIp());
                // An instance whose IP has no registered client gets placeholder values (0, 0,
                // "unknow", 0), so these fields are set on every returned item.
                if (null == c) {
                    item.setOsType(0);
                    item.setState(0);
                    item.setOsName("unknow");
                    item.setIsDocker(0);
                    return;
                }
                item.setOsType(c.getOsType());
                item.setState(c.getState());
                item.setOsName(c.getOsName());
                item.setIsDocker(c.getIsDocker());
            });
        }
        // This also runs for an empty list: the group and pack lookups still happen, but there are
        // no instances to flag.
        reflushInstallPacks(list,sysGroupId);
        setBean("list",list);
        return mobileAjaxReturn();
    }
    /**
     *
     * 填充实例中的安装包信息<p>
     * 填充逻辑是：<br>
     * 1、首先找出当前组关联的有效安装包信息<br>
     * 2、其次，遍历实例，查询实例端口对应的有效安装包信息（web端口一致）<br>
     * 3、判断安装包信息和实例关联的安装包记录是否一致。 如果不一致：标记本次实例有最新版本安装包<p>
     *
     * @param installs 实例集合
     * @param sysGroupId 系统组
     */
    private void reflushInstallPacks(List<GuSystemInstall> installs, String sysGroupId) {
        // Without a group-system record there is nothing to compare, so every instance keeps the
        // haveUpgradePack value it was loaded with.
        GuSystemList sysinfo = guthonGroupService.getGroupSystem(sysGroupId);
        if (null == sysinfo) {
            // 系统组未定义，不查询当前
            return;
        }
        // 查询包信息
        GuUpgradePackFileVo packform = new GuUpgradePackFileVo();
        // Only packs of type 1 for this system and for the group's project take part in the
        // comparison.
        packform.setPackType(1);
        packform.setSystemId(sysinfo.getSystemId());
        GuSystemGroup group = guthonGroupService.getGroupInfo(sysinfo.getGroupId());
        packform.setProjectId(group.getProjectId());
        List<GuUpgradePackFile> packs = upgradePackFileService.findPage(packform);
        if (StringUtil.isCollNull(packs)) {
            return;
        }
        // 检测安装包（逻辑：查询升级记录中，有没有当前安装包升级信息，有升级信息代表已做了升级无需提升）
        List<GuSystemUpgradeLog> logs = guthonSystemLogService.getInstallLogs(sysGroupId);
        // 查询实例，填充实例中的安装包信息
        for (GuSystemInstall item : installs) {
            String ip = item.getIp();
            int port = item.getPort();
            // 获取web端口对应的包信息
            GuUpgradePackFile pack = null;
            // The first pack whose web port equals the instance port is used, so if several packs
            // share a port, the order returned by findPage decides which one.
            for (GuUpgradePackFile p : packs) {
                if (p.getWebPort().intValue() == port) {
                    pack = p;
                    break;
                }
            }
            // 再查询全量升级记录，看当前安装端口ID有没有安装该包
            // 如果没有安装该包：则标记变量 haveUpgradePack=1 未安装
            if (null != pack) {
                // Example: an instance on host A, port 8080, and a pack with pkid 42 on port 8080.
                // A log for host A, port 8080 and packFileId 42 counts as installed; with no such
                // log, haveUpgradePack is set to 1.
                boolean isLastPackInstall = false;
                for (GuSystemUpgradeLog log : logs) {
                    if (log.getIp().equals(ip) && log.getPort().intValue() == port &&
                            log.getPackFileId().compareTo(pack.getPkid()) == 0 ) {
                                isLastPackInstall = true;
                                break;
                            }
                }
                // The flag is only ever set to 1 here and never reset, so an instance already
                // flagged when loaded stays flagged.
                if (!isLastPackInstall) {
                    item.setHaveUpgradePack(1);
                }
            }
        }
    }

    /**
     * 查询系统组升级日志
     */
    @RequestMapping("getUpgradeLogs.htm")
    public String getUpgradeLogs() {
        String sysGroupId = getParameter("sysGroupId");
        if (StringUtil.isNull(sysGroupId)) {
            return mobileAjaxReturn();
        }
        String isShowBackLogs = getParameter("isShowBackLogs");
        // A missing or non-numeric parameter falls back to 0, so back logs are included only when
        // it parses to exactly 1.
        int showBack = NumberTools.toInteger(isShowBackLogs, 0);
        List<GuSystemUpgradeLog> list = guthonSystemInfoService.getUpgradeLogs(sysGroupId,1==showBack);
        setBean("list", list);
        return mobileAjaxReturn();
    }

    /**
     * 查询服务实例操作日志
     */
    @RequestMapping("getOperateLogs.htm")
    public String getOperateLogs() {
        FileForm form = getForm(FileForm.class);
        // If any of group id, IP or port is blank, the result is a successful one with null data,
        // not an error.
        if (StringUtil.isBlankOne(form.getSysGroupId(),form.getIp(),form.getPort()) ) {
            return okAjaxResult(null);
        }
        List<GuSystemOperateLog> list = guthonSystemLogService.getOperateLogs(form.getSysGroupId(),form.getIp(),form.getPort());
        setBean("list", list);
        return mobileAjaxReturn();
    }

    /**
     * 删除更新日志记录
     */
    @RequestMapping ("removeUpgradeLog.htm")
    public String removeUpgradeLog () {
        String pkid = getParameter("pkid");
        if (StringUtil.isNull(pkid)) {
            // A missing pkid returns an error with an empty message.
            return errAjaxResult("");
        }
        try {
            // A non-numeric pkid throws NumberFormatException, which the generic branch below logs
            // and reports as an error.
            long pk = Long.parseLong(pkid);
            guthonSystemLogService.removeUpgradeLog(pk);
            return mobileAjaxReturn();
        } catch (BaseException e){
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    /**
     * 保存系统信息
     */
    @RequestMapping("saveSystemInfo.htm")
    public String saveSystemInfo() {
        GuSystemListVo form = getForm(GuSystemListVo.class);
        try {
            // The caller's user id goes to the service together with the bound form, and the saved
            // entity is returned under "bean".
            String userId = getUserId();
            GuSystemList bean = guthonSystemInfoService.saveSystemInfo(userId,form);
            setBean("bean",bean);
            return mobileAjaxReturn();
        } catch (BaseException e){
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    /**
     * 保存实例
     */
    @RequestMapping("saveSystemInstall.htm")
    public String saveSystemInstall() {
        GuSystemInstallVo form = getForm(GuSystemInstallVo.class);
        try {
            String userId = getUserId();
            GuSystemInstall bean = guthonSystemInfoService.saveSystemInstall(userId,form);
            setBean("bean",bean);
            return mobileAjaxReturn();
        } catch (BaseException e){
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }
}
