/*
 * Serves the admin endpoints for managed servers, all under @RequestAuth(Auth.USER10), answering
 * through setBean plus mobileAjaxReturn or errAjaxResult. The listing endpoints read SvClient rows
 * through servoClientAdminService.findClients with the request form and blank out tranMac before
 * returning them. addNewClient and reinit push this application's server.port to the remote client
 * through ServerApi.doInit, then reuse initClientInfo to return the stored record.
 * getServerResource walks install records upward to projects and rebuilds them as a project,
 * environment, group, system, service tree for one ip. Each handler returns a BaseException as its
 * message, and logs any other exception before doing the same.
 */
package com.lorrilio.saas.servo.center.admin.client.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.saas.servo.center.admin.client.beans.resource.ServerResourceApp;
import com.lorrilio.saas.servo.center.admin.client.beans.resource.ServerResourceEnv;
import com.lorrilio.saas.servo.center.admin.client.beans.resource.ServerResourceGroup;
import com.lorrilio.saas.servo.center.admin.client.beans.resource.ServerResourceProject;
import com.lorrilio.saas.servo.center.admin.client.beans.resource.ServerResourceSys;
import com.lorrilio.saas.servo.center.admin.client.beans.server.ServerSimple;
import com.lorrilio.saas.servo.center.admin.client.comps.UpgradeServoClientComp;
import com.lorrilio.saas.servo.center.admin.client.service.ServoClientAdminService;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemInfoService;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.installpack.service.InstallPackService;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientInfoService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfo;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientVo;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProject;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectEnv;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuProjectEnv;
import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuSystemList;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;
import com.lorrilio.saas.servo.center.domain.model.login.hbm.AbstractSvUsers;
import com.lorrilio.saas.servo.center.scheduler.comps.ServoClientInfoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 维护客户端列表
 *
 */
@Controller
@RequestMapping("/servo/admin/servers/info/*")
@RequestAuth(Auth.USER10)
public class ServoClientAction extends BaseOpenAction {

    @Autowired
    private ServoClientAdminService servoClientAdminService;
    @Autowired
    private ClientServoService clientServoService;
    @Autowired
    private ClientInfoService clientInfoService;
    @Autowired
    private ServoClientInfoTask servoClientInfoTask;
    @Autowired
    private InstallPackService installPackService;
    @Autowired
    private UpgradeServoClientComp upgradeServoClientComp;
    /**
     * Supplies every level of the install, system, group, environment and project lookups in
     * getServerResource.
     */
    @Autowired
    private GuthonSystemInfoService guthonSystemInfoService;
    /**
     * Used only to turn user ids into names in getServerResource.
     */
    @Autowired
    private LoginService loginService;

    @RequestMapping("list.htm")
    public String list() {
        SvClientVo form = getForm(SvClientVo.class);
        List<SvClient> list = servoClientAdminService.findClients(form);
        // 从servo中获取服务器信息
        List<String> ips = new ArrayList<>();
        // One pass clears tranMac on each client, so it is not part of the response, and collects
        // every ip, so client info is fetched in one batch call rather than one call per client.
        list.forEach(item -> {
            item.setTranMac(null);
            ips.add(item.getIp());
        });
        List<SvClientInfo> infos = clientInfoService.getClientInfos(ips);
        // Infos are indexed by their ip field, and a client with no matching info gets a null
        // info; for example, three clients and two infos leave one client with a null info.
        Map<String, SvClientInfo> map = BeanUtil.list2map(infos, "ip");
        list.forEach(item -> {
            item.setInfo(map.get(item.getIp()));
        });
        // 更新服务器信息
        setBean("list", list);

        // 获取安装包版本
        SvInstallPack pack = installPackService.getInstallPack(6);
        // The install pack fetched with 6 is returned beside the client list under "pack".
        setBean("pack", pack);
        return mobileAjaxReturn();
    }

    /**
     * Runs the same query as list.htm but skips the per-ip info join and the install pack; tranMac
     * is still cleared.
     */
    @RequestMapping("getAllServer.htm")
    public String getAllServer() {
        SvClientVo form = getForm(SvClientVo.class);
        List<SvClient> list = servoClientAdminService.findClients(form);
        list.forEach(item -> {
            item.setTranMac(null);
        });
        setBean("list", list);
        return mobileAjaxReturn();
    }

    /**
     * Reduces each client to its ip, name and osType for a lighter response, keeping the order
     * from findClients.
     */
    @RequestMapping("getAllServerSimple.htm")
    public String getAllServerSimple() {
        SvClientVo form = getForm(SvClientVo.class);
        List<SvClient> list = servoClientAdminService.findClients(form);
        ArrayList<ServerSimple> serverList = new ArrayList<>();
        list.forEach(item -> {
            serverList.add(new ServerSimple(item.getIp(), item.getName(), item.getOsType()));
        });
        setBean("list", serverList);
        return mobileAjaxReturn();
    }

    // 初始化服务器
    @RequestMapping("addNewClient.htm")
    public String addNewClient() {
        String ip = getParameter("ip");
        String port = getParameter("port");
        try {
            // RegistUtil.checkNormal runs before any input check, so its BaseException message is
            // returned ahead of any missing-field message.
            RegistUtil.checkNormal();
            StringUtil.checkInput(ip, "请填写服务器IP地址");
            StringUtil.checkInput(port, "请填写服务器监听端口");

            // 看下客户端列表中是否存在
            SvClient client = clientServoService.getClient(ip);
            // Duplicates are detected by ip alone, so a second add for the same ip with a
            // different port is still rejected.
            if (null != client) {
                return errAjaxResult("服务器[" + ip + "]已存在，请不要重复添加");
            }
            // 获取悟空的端口
            String servoPort = environment.getProperty("server.port");
            // 发送
            client = new SvClient();
            client.setIp(ip);
            // A non-numeric port makes Integer.parseInt throw NumberFormatException, which falls
            // to the generic handler; this client is a new object built from the request, not a
            // stored row.
            client.setPort(Integer.parseInt(port));
            // The remote side receives this application's own server.port. This method saves
            // nothing itself, and initClientInfo re-reads the client by ip afterwards.
            ServerApi.init(client).doInit(servoPort);
            return initClientInfo(ip);
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            // Failures from doInit or parseInt land here and are logged, whereas BaseException
            // above carries messages meant for the user and is not logged.
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    /**
     * Reloads the client by ip and, if found, attaches its SvClientInfo and returns it as
     * "client". When no row exists it still answers with success, just without a client bean.
     */
    private String initClientInfo(String ip) {
        SvClient client = clientServoService.getClient(ip);
        if (null == client) {
            return mobileAjaxReturn();
        }
        // tranMac is cleared on the returned object, as in the listing endpoints.
        client.setTranMac(null);
        SvClientInfo info = clientInfoService.getClientInfo(ip);
        client.setInfo(info);
        setBean("client", client);
        return mobileAjaxReturn();
    }

    // 重新初始化
    @RequestMapping("reinit.htm")
    public String reinit() {
        String ip = getParameter("ip");
        try {
            SvClient client = clientServoService.getClient(ip);
            // Unlike addNewClient, reinit requires the client to exist already and passes the
            // stored SvClient to ServerApi.
            if (null == client) {
                return errAjaxResult("服务器[" + ip + "]已不存在，请核实");
            }
            // 获取悟空的端口
            String servoPort = environment.getProperty("server.port");
            // 重新发送
            ServerApi.init(client).doInit(servoPort);
            // 获取服务器信息
            return initClientInfo(ip);
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    // 更新名字
    @RequestMapping("updateClientName.htm")
    public String updateClientName() {
        String ip = getParameter("ip");
        String name = getParameter("name");
        try {
            // Any BaseException raised by the service is returned as its message without logging.
            servoClientAdminService.updateServoClientName(ip, name);
            return mobileAjaxReturn();
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    // 升级
    @RequestMapping("upgradeServoClient.htm")
    public String upgradeServoClient() {
        String ip = getParameter("ip");
        try {
            // The id from doUpgrade is handed back as "taskId", and the upgrade itself is driven
            // by UpgradeServoClientComp.
            String taskId = upgradeServoClientComp.doUpgrade(ip);
            setBean("taskId", taskId);
            return mobileAjaxReturn();
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

    @RequestMapping("getServerResource.htm")
    public String getServerResource(String ip) {
        try {
            // Only a blank ip is rejected; an ip with no installs yields an empty list, not an
            // error.
            if (StringUtil.isBlank(ip)) {
                BaseException.throwException("参数缺失！");
            }
            // 将一个服务器上所有的环境全部展现：项目、环境、分组、系统、服务

            List<ServerResourceProject> list = new ArrayList<>();
            // The list is registered before it is filled, so the early return below still answers
            // with an empty list. The tree is appended to this same list object afterwards.
            setBean("list", list);

            // 找出一个服务器上的所有系统安装服务 分组信息
            List<GuSystemInstall> appList = guthonSystemInfoService.getInstallListByIp(ip);
            if (appList.isEmpty()) {
                return mobileAjaxReturn();
            }
            // Each lookup groups by the parent key and feeds those keys to the next query:
            // installs by sysGroupId, systems by groupId, groups by envId, environments by
            // projectId. For example, installs with sysGroupIds A, A and B give appMap {A: 2
            // installs, B: 1}, followed by one getGuSystemList call for [A, B].
            Map<String, List<GuSystemInstall>> appMap = appList.stream().collect(Collectors.groupingBy(AbstractGuSystemInstall::getSysGroupId));
            // 找出系统信息
            List<GuSystemList> sysList = guthonSystemInfoService.getGuSystemList(new ArrayList<>(appMap.keySet()));
            Map<String, List<GuSystemList>> sysMap = sysList.stream().collect(Collectors.groupingBy(AbstractGuSystemList::getGroupId));
            // 找出系统分组信息
            List<GuSystemGroup> groupList = guthonSystemInfoService.getGuSystemGroup(new ArrayList<>(sysMap.keySet()));
            Map<String, List<GuSystemGroup>> groupMap = groupList.stream().collect(Collectors.groupingBy(AbstractGuSystemGroup::getEnvId));
            // 查出环境信息
            List<GuProjectEnv> envList = guthonSystemInfoService.getGuProjectEnv(new ArrayList<>(groupMap.keySet()));
            Map<String, List<GuProjectEnv>> envMap = envList.stream().collect(Collectors.groupingBy(AbstractGuProjectEnv::getProjectId));
            // 查处项目信息
            List<GuProject> projectList = guthonSystemInfoService.getGuProject(new ArrayList<>(envMap.keySet()));

            // 查出用户信息
            List<SvUsers> users = loginService.getUsers();
            // Collectors.toMap throws IllegalStateException on a repeated userId and
            // NullPointerException on a null userName, and either one reaches the generic handler.
            // A creator id missing from the map gives a null addUserName.
            Map<String, String> userMap = users.stream().collect(Collectors.toMap(AbstractSvUsers::getUserId, u -> u.getUserName()));

            // The tree is rebuilt top-down. Each project looks up its environments in envMap, each
            // environment its groups in groupMap, each group its systems in sysMap and each system
            // its installs in appMap, so every leaf comes from appList.
            projectList.forEach(project -> {
                ServerResourceProject resourceProject = new ServerResourceProject();
                // 把对应的属性写入
                list.add(resourceProject);
                resourceProject.setProjectId(project.getProjectId());
                resourceProject.setProjectName(project.getProjectName());
                resourceProject.setAddUserId(project.getAddUserId());
                resourceProject.setAddUserName(userMap.get(project.getAddUserId()));
                resourceProject.setAddTime(project.getAddTime());
                // 根据项目获取环境
                List<ServerResourceEnv> resourceEnvList = new ArrayList<>();
                resourceProject.setEnvList(resourceEnvList);

                List<GuProjectEnv> envListLoc = envMap.get(project.getProjectId());
                envListLoc.forEach(env -> {
                    // 每一个环境
                    ServerResourceEnv serverResourceEnv = new ServerResourceEnv();
                    resourceEnvList.add(serverResourceEnv);
                    serverResourceEnv.setEnvId(env.getEnvId());
                    serverResourceEnv.setEnvName(env.getEnvName());
                    serverResourceEnv.setEnvType(env.getEnvType());
                    serverResourceEnv.setEnvAddTime(env.getAddTime());
                    serverResourceEnv.setEnvRemark(env.getRemark());
                    // 每一个环境都去找分组，有可能同一环境下有多个分组，分组是通用的，可能携带使用了这个服务器的分组信息
                    List<ServerResourceGroup> resourceGroupList = new ArrayList<>();
                    serverResourceEnv.setGroupList(resourceGroupList);
                    List<GuSystemGroup> groupListLoc = groupMap.get(env.getEnvId());
                    groupListLoc.forEach(group -> {
                        // 每一个分组下都有系统信息
                        ServerResourceGroup serverResourceGroup = new ServerResourceGroup();
                        resourceGroupList.add(serverResourceGroup);
                        serverResourceGroup.setGroupId(group.getGroupId());
                        serverResourceGroup.setGroupName(group.getGroupName());
                        serverResourceGroup.setGroupRemark(group.getRemark());

                        List<ServerResourceSys> resourceSysList = new ArrayList<>();
                        serverResourceGroup.setSysList(resourceSysList);
                        List<GuSystemList> sysListLoc = sysMap.get(group.getGroupId());
                        sysListLoc.forEach(sys -> {
                            ServerResourceSys resourceSys = new ServerResourceSys();
                            // Basic systems (isBasic equal to 1) are inserted at index 0 and the
                            // rest are appended, so basic ones come first. Among several basic
                            // systems the last one seen ends up first: basic B1, normal N, basic
                            // B2 give [B2, B1, N].
                            if (sys.getIsBasic().equals(1)) {
                                resourceSysList.add(0, resourceSys);
                            } else {
                                resourceSysList.add(resourceSys);
                            }

                            resourceSys.setSysGroupId(sys.getSysGroupId());
                            resourceSys.setSystemId(sys.getSystemId());
                            resourceSys.setSystemName(sys.getSystemName());
                            resourceSys.setNamespace(sys.getNamespace());
                            resourceSys.setIsBasic(sys.getIsBasic());
                            resourceSys.setMainVersion(sys.getMainVersion());
                            resourceSys.setDateVersion(sys.getDateVersion());

                            List<ServerResourceApp> resourceAppList = new ArrayList<>();
                            resourceSys.setAppList(resourceAppList);
                            // Installs are fetched by the system's sysGroupId, the same key used
                            // to group appMap at the start.
                            List<GuSystemInstall> appListLoc = appMap.get(sys.getSysGroupId());
                            appListLoc.forEach(app -> {
                                // 查出服务信息
                                ServerResourceApp resourceApp = new ServerResourceApp();
                                resourceAppList.add(resourceApp);
                                resourceApp.setIp(app.getIp());
                                resourceApp.setPort(app.getPort());
                                resourceApp.setInstallPath(app.getInstallPath());
                                resourceApp.setMainVersion(app.getMainVersion());
                                resourceApp.setDateVersion(app.getDateVersion());
                                resourceApp.setJarFileName(app.getMainRunJarPackFile());
                                resourceApp.setStatus(app.getStatus());
                                resourceApp.setLastUpdateTime(app.getLastUpdate());
                            });
                        });
                    });
                });
            });

            // Returns the list registered earlier; if the installs lead to no project, the list
            // stays empty.
            return mobileAjaxReturn();
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }

}
