/*
 * Holds the shared steps for installing and upgrading systems on remote servers: permission
 * checks, server reachability probes, cache refresh calls and pack file upload. Permission checks
 * resolve a system to its group and then its project before checking the current user's project
 * rights. getClientServer is the single probe of whether a server is online, and the methods that
 * test lists of IPs reuse it. Upload progress and refresh steps are reported to GuthonProcessInfo
 * under the caller's task id. All failures are raised as BaseException with a readable message.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps.base;

import com.lorrilio.faas.open.base.common.cache.comps.LoginSessionTools;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;
import com.lorrilio.saas.servo.center.admin.guthon.groups.service.GuthonGroupService;
import com.lorrilio.saas.servo.center.admin.guthon.packs.service.UpgradePackFileService;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemLogComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemInfoService;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemLogService;
import com.lorrilio.saas.servo.center.admin.guthon.task.comps.GuthonProcessInfo;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.common.client.result.ServerResult;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.common.event.FileUploadEvent;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 安装基类
*/
public class GuthonSystemInstallBase extends BaseBusiness {

    /**
     * 最小部署版本
     */
    protected static final String minguthonver = "202403151030";
    @Autowired
    protected GuthonSystemInfoService guthonSystemInfoService;

    @Autowired
    protected GuthonGroupService guthonGroupService;

    @Autowired
    protected ClientServoService clientServoService;

    @Autowired
    protected LoginSessionTools loginSessionTools;

    @Autowired
    protected GuthonProjectService guthonProjectService;

    @Autowired
    protected GuthonProcessInfo guthonProcessInfo;

    @Autowired
    protected UpgradePackFileService upgradePackFileService;

    @Autowired
    protected GuthonSystemLogComps guthonSystemLogComps;

    @Autowired
    protected GuthonSystemLogService guthonSystemLogService;

    /**
     * 获取安装信息
     * @param sysGroupId
     * @param ip
     * @param port
     * @return
     */
    public GuSystemInstall getInstallInfo(String sysGroupId, String ip, Integer port) {
        // Delegates with isNeedAdmin set to true, so this overload requires project admin rights
        // rather than ordinary project access.
        return getInstallInfo(sysGroupId,ip,port, true);
    }

    /**
     * A server counts as usable only when it is registered and a live getInfo call returns a
     * result, so a registered but offline client is rejected too. Both failures throw, which is
     * why callers that only want a yes/no answer wrap this in try/catch.
     */
    public SvClient getClientServer(String ip){
        SvClient client=clientServoService.getClient(ip);
        if(null==client){
            BaseException.throwException("目标服务器[{}]不存在",ip);
        }
        ServerResult se= ServerApi.init(client).getInfo();
        if(null==se){
            BaseException.throwException("目标服务器[{}]未在线，请开启目标服务器的伺服客户端",ip);
        }
        return client;
    }

    /**
     * 调用部署服务刷新缓存
     * @param taskId
     * @param api
     * @param install
     */
    protected void refreshCache(String taskId, FileCmdApi api, GuSystemInstall install){
        // The path is relative; wget sends it to the install's port under the system's servlet
        // path.
        String url="/gdpaas/run/upgrade/refreshCache.htm";
        String ip=install.getIp();
        Integer port=install.getPort();
        guthonProcessInfo.putTask(taskId,"开始刷新[{}][{}]缓存...",ip,port);
        // 服务在它的上下文路径下，同其它 /gdpaas 调用
        String result= api.wget(url,getSystemServletPath(install.getSysGroupId()),port);
        // Only a reply of exactly "success", ignoring surrounding whitespace, counts as done; any
        // other text is thrown back as the error message.
        if(StringUtil.equals("success",result.trim())){
            return;
        }
        BaseException.throwException(result);
    }

    /**
     * Tries the IPs in list order and returns the first server that passes getClientServer. A
     * failure on one IP is swallowed so the next one is tried. Returns null when the list is null
     * or empty or when no server is online.
     */
    protected SvClient getRunClient(List<String> ips){
        if(StringUtil.isCollNull(ips)){
            return null;
        }
        for (String ip : ips) {
            try{
                return getClientServer(ip);
            }catch (Exception e){

            }
        }
        return null;
    }

    /**
     * The reverse of getRunClient: collects every IP that fails getClientServer, in input order,
     * and keeps duplicates. An empty or null input gives an empty list, never null.
     */
    protected List<String> getNotRunClient(List<String> ips){
        List<String> notruns=new ArrayList<>();
        if(StringUtil.isCollNull(ips)){
            return notruns;
        }
        for (String ip : ips) {
            try{
                getClientServer(ip);
            }catch (Exception e){
                notruns.add(ip);
            }
        }
        return notruns;
    }

    /**
     * 获取安装信息
     * @param sysGroupId
     * @param ip
     * @param port
     * @param isNeedAdmin
     * @return
     */
    public GuSystemInstall getInstallInfo(String sysGroupId, String ip, Integer port, boolean isNeedAdmin) {
        // The permission check runs before the lookup, so a user without rights gets the
        // permission error even when the install does not exist.
        checkIsHaveAuth(sysGroupId,isNeedAdmin);
        GuSystemInstall install = guthonSystemInfoService.getInstallInfo(sysGroupId,ip,port);
        if(null==install){
            BaseException.throwException("服务[{}]上的安装信息已不存在，请核实",ip);
        }
        return install;
    }

    /**
     * Requires a logged-in user, then looks up the system, its group and that group's project, and
     * checks admin or ordinary project rights depending on isNeedAdmin. The system record is
     * returned so callers can reuse it without a second lookup.
     */
    public GuSystemList checkIsHaveAuth(String sysGroupId,boolean isNeedAdmin){
        //判断是否登录，未登录不允许一切操作
        User user = (User)loginSessionTools.getUser();
        if(null==user){
            BaseException.throwException("您没有权限操作当前功能");
        }
        GuSystemList systeminfo = guthonGroupService.getGroupSystem(sysGroupId);
        //判断是否有访问权限
        GuSystemGroup group = guthonGroupService.getGroupInfo(systeminfo.getGroupId());
        String userId = user.getUserId();
        boolean b=false;
        if(isNeedAdmin){
            b=guthonProjectService.isHaveProjectAdminAuth(userId,group.getProjectId());
        }else{
            b=guthonProjectService.isHaveProjectAuth(userId,group.getProjectId());
        }
        if(!b){
            BaseException.throwException("您没有权限操作当前功能");
        }
        return systeminfo;
    }

    /**
     * 获取路由
     * @param sysGroupId
     * @return
     */
    protected String getSystemServletPath(String sysGroupId){
        GuSystemList basicinfo = guthonGroupService.getGroupSystem(sysGroupId);
        return basicinfo.getServletPath();
    }

    /**
     * Returns the first install in list order that has status 9, has a registered client and whose
     * main jar GusenApi reports as running under its install path. Installs that fail any of these
     * checks are skipped, and null means none qualified.
     */
    protected GuSystemInstall getRunedBasicService(List<GuSystemInstall> basics){
        for (GuSystemInstall item : basics) {
            if(item.getStatus()!=9){
                continue;
            }
            //获取客户端
            SvClient client = clientServoService.getClient(item.getIp());
            if(null==client){
                continue;
            }
            //判断是否启动
            GusenApi api=GusenApi.init(client);
            boolean b = api.isRun(item.getInstallPath(),item.getMainRunJarPackFile());
            if(b){
                return item;
            }
        }
        return null;
    }

    protected void checkIsBasicServerRun(List<GuSystemInstall> installs){
        // Versions are compared as numbers, so dateVersion must parse as a long, or
        // NumberFormatException is thrown.
        long minver=Long.parseLong(minguthonver);
        List<String> ips=new ArrayList<>();
        for (GuSystemInstall item : installs) {
            String ip=item.getIp();
            // Each IP is checked once: the IP is recorded before its version test, so when several
            // installs share an IP only the first one's dateVersion decides. For example, with a
            // version below minimum on the first install of an IP and above it on the second, the
            // online check still runs for that IP.
            if(ips.contains(ip)){
                continue;
            }
            ips.add(ip);
            long curver=Long.parseLong(item.getDateVersion());
            if(curver<minver) {
                //低于最小版本时，服务器必须处于开机在线状态
                try{
                    getClientServer(ip);
                }catch (Exception e){
                    String msg="主数据服务器[{}]未开机，不可升级，请开机，或者移除出集群（升级谷神框架到[{}]亦可）";
                    BaseException.throwException(msg,ip,minguthonver);
                }
            }
        }
    }

    /**
     * 发送安装包文件到服务器中
     * @param taskId
     * @param client
     * @param savePath 本地路径
     * @return 服务器上的文件名
     */
    protected String sendPackFile(String taskId, SvClient client, String savePath){
        guthonProcessInfo.putTask(taskId,"开始上传安装包到服务器...");
        FileApi sendfile= FileApi.init(client);
        // The base file path and savePath are joined with no separator added, so savePath has to
        // carry its own leading separator when the base lacks a trailing one.
        String srcfile=String.format("%s%s", GdFilePath.getFilePath(),savePath);
        File f=new File(srcfile);
        if(!f.exists()){
            BaseException.throwException("安装包文件[{}]不存在",savePath);
        }
        // The remote name is a fresh GUID plus ".zip" and is returned so later steps can find the
        // uploaded file on the server.
        String tagFileName=StringUtil.GUID()+".zip";
        // Each upload gets its own listener, so the length, counters and last reported rate are
        // per transfer.
        sendfile.sendFile(srcfile, tagFileName, new FileUploadEvent() {
            private Long fileLenth;
            private Long sendcount;
            private long startTime;
            private int rate;
            @Override
            public void init(String src, String dest, long filelengh) {
                this.fileLenth=filelengh;
                startTime = System.currentTimeMillis();
                sendcount=0L;
            }

            @Override
            public void end() {

            }

            @Override
            public void count(long count) {
                sendcount=count;
                Double sd=sendcount.doubleValue();
                // Progress is count divided by file length to 4 decimals, then times 100 and
                // truncated. For example, 512 of 2048 bytes gives 0.25, then 25, so rate is 25.
                Double r= DoubleUtil.precise(sd,fileLenth.doubleValue(),"/",4);
                r=DoubleUtil.precise(r,100.,"*");
                int rate=r.intValue();
                // Only a change in the whole percentage is reported. The field starts at 0, so
                // nothing is reported until progress reaches 1%.
                if(rate==this.rate){
                    return;
                }
                this.rate=rate;
                // 使用System.currentTimeMillis()获取当前时间（单位为毫秒）
                Long t = System.currentTimeMillis();
                // 计算时间差（结束时间减去开始时间）
                t=t-startTime;
                // 将毫秒转换为秒（不足1秒按1秒计，免得除以0）
                t=Math.max(t/1000,1L);
                // The speed is bytes sent so far divided by whole elapsed seconds, at least 1. For
                // example, 6,000,000 bytes after 3 s gives 2,000,000 per second before byteToSize
                // formats it.
                Double s=DoubleUtil.precise(sendcount.doubleValue(), t.doubleValue(),"/",2);
                String lastspeed=StringUtil.byteToSize(s.longValue())+"/S";
                // For a rate of 25 the message reads "[25%]" followed by the bracketed speed.
                String msg=String.format("[%d%%][%s]",rate,lastspeed);
                guthonProcessInfo.updateTaskTime(taskId,msg);
            }
        });
        return tagFileName;
    }

}
