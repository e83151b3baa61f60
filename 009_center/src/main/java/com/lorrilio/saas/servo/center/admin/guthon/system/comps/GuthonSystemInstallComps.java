/*
 * Installs an upgrade pack as a service on a remote client server and reports progress under a
 * task ID. install checks the pack and port synchronously, then runs doInstall on a new thread,
 * which finishes the task and the operate log as either success or error. doInstall checks the
 * JVM, prepares the install path, uploads and unzips the pack, and then takes one of two branches.
 * For a non-basic pack it lifts the run files and pushes route config and static resources to
 * every install of the running basic service. For a basic pack it merges static resources from the
 * running basic service. Both branches then set up the runtime environment and save the install
 * record.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.api.bean.SvFile;
import com.lorrilio.saas.servo.center.admin.guthon.system.GuthonInstallTools;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.base.GuthonSystemInstallBase;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 系统安装
 */
@Component
public class GuthonSystemInstallComps extends GuthonSystemInstallBase {


    /**
     * 开始安装
     *
     * @return 任务ID
     */
    public String install(User user, String sysGroupId, String ip, Integer port, long packId) {
        // The install record and client are resolved on the calling thread, so any exception
        // raised here reaches the caller directly and no task is created.
        GuSystemInstall install = getInstallInfo(sysGroupId, ip, port, false);
        SvClient client = getClientServer(ip);


        GuUpgradePackFile pack = upgradePackFileService.getPackFile(packId);
        // A missing pack is rejected before a task exists; the port check below dereferences pack
        // and depends on this.
        if (null == pack) {
            BaseException.throwException("安装包[{}]不存在", packId);
        }


        // Ports are compared by int value, so a null port on either side ends in a
        // NullPointerException. Example: a service set to 8080 with a pack web port of 8081 is
        // rejected.
        if (port.intValue() != pack.getWebPort().intValue()) {
            BaseException.throwException("服务设置的端口[{}]和安装包的端口[{}]不一致", port, pack.getWebPort());
        }

        // The task ID is returned at once while the install runs on a new, unpooled thread;
        // callers follow progress and the outcome through this ID.
        String taskId = guthonProcessInfo.createTask();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Operate type 1 is written when the log is created, and the log is closed as
                // success or error in the branches below.
                long logId = guthonSystemLogComps.createOperateLog(user, install, 1);

                try {
                    doInstall(user, taskId, client, install, pack);
                    // This meta is handed to endTask with the finished-task message. It carries
                    // the pack versions and the install's lastUpdate as read after doInstall has
                    // saved it.
                    Map<String, Object> meta = new HashMap<>();
                    meta.put("mainVersion", pack.getMainVersion());
                    meta.put("dateVersion", pack.getDateVersion());
                    meta.put("lastUpdate", install.getLastUpdate());
                    guthonProcessInfo.endTask(taskId, "安装服务已完成，请启动服务", meta);
                    guthonSystemLogComps.successOperateLog(logId);
                } catch (BaseException e) {
                    guthonProcessInfo.errorTask(taskId, e.getMessage());
                    guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
                    guthonProcessInfo.errorTask(taskId, e.getMessage());
                }
            }
        }).start();
        return taskId;
    }

    /**
     * 开始安装
     */
    private int doInstall(User user, String taskId, SvClient client, GuSystemInstall install, GuUpgradePackFile pack) throws Exception {
        // Returns 1 on success; every failure leaves by an exception, which install turns into a
        // task error.
        guthonProcessInfo.putTask(taskId, "开始检查安装环境...");

        //文件操作API
        FileCmdApi clientfile = FileCmdApi.init(client);


        //安装路径
        String path = install.getInstallPath();


        //IP
        String ip = client.getIp();

        // Naming the worker thread "install-" plus the client IP makes its log lines traceable to
        // the target server.
        String tname = String.format("install-%s", ip);
        Thread.currentThread().setName(tname);


        //检查jvm命令
        String jvmpath = GuthonInstallTools.getJvmPath(pack.getMainVersion(), clientfile, client);


        //初始化安装路径
        GuthonInstallTools.initDirPath(clientfile, ip, path);


        String sysGroupId = install.getSysGroupId();


        //获取系统管理员和主数据的安装服务器
        GuSystemList systeminfo = guthonGroupService.getGroupSystem(sysGroupId);
        String groupId = systeminfo.getGroupId();
        guthonProcessInfo.putTask(taskId, "开始查找已安装的主数据服务...");
        List<GuSystemInstall> basics = guthonSystemInfoService.getBasicInstalls(groupId);

        //非主数据安装包时检查主数据服务是否处于开启状态
        if (NumberTools.isZero(pack.getIsBasic())) {
            checkIsBasicServerRun(basics);
        }


        //找已经开启服务
        GuSystemInstall basic = getRunedBasicService(basics);
        // For a basic pack a null basic is allowed; mergeBasicWebresource then returns without
        // merging.
        if (null == basic) {
            if (NumberTools.isZero(pack.getIsBasic())) {
                BaseException.throwException("未找到正在运行的主数据服务，请先启动主数据服务");
            }
        }


        // Failures up to and including this upload do not remove the install path; only the try
        // block below does that.
        String tempJar = sendPackFile(taskId, client, pack.getSavePath());

        guthonProcessInfo.putTask(taskId, "开始解压缩安服务器上的装包文件...");
        // The "@" prefix is how this class passes every uploaded temp file name to unzip and
        // removeFile.
        tempJar = String.format("@%s", tempJar);
        try {
            boolean b;
            try {
                b = clientfile.unzip(tempJar, path);
                if (!b) {
                    BaseException.throwException("解压缩失败，请确认服务器[{}]磁盘是否已满", ip);
                }
            } finally {
                // The uploaded archive is removed from the client whether or not unzip succeeded.
                clientfile.removeFile(tempJar);
            }

            //移动运行文件
            if (NumberTools.isZero(pack.getIsBasic())) {
                moveServiceRunFiles(path, clientfile);
                updateRouteConfigFile(taskId, pack, basic);
            } else {
                FileApi sendfile = FileApi.init(client);
                mergeBasicWebresource(taskId, path, pack, basic, sendfile, clientfile);
            }

            guthonProcessInfo.putTask(taskId, "开始设置运行环境...");
            // Runtime setup runs for both pack types and only after the files are in place in the
            // install path.
            GuthonInstallTools.saveJavaHome(clientfile, jvmpath, path);
            updateNamespace(path, systeminfo, pack, clientfile);

            //赋执行权
            OsCmdApi osapi = OsCmdApi.init(client);
            // On any OS other than Windows, service.sh and env.sh get run permission and the
            // install path is chowned.
            if (client.getOsType().intValue() != SvClient.OS_TYPE.WIN) {
                String shfile = String.format("%s/service.sh", path);
                clientfile.chmodRunAuth(shfile);
                shfile = String.format("%s/env.sh", path);
                clientfile.chmodRunAuth(shfile);
                osapi.chown(path);
            }


            guthonProcessInfo.putTask(taskId, "开始尝试开启防火墙端口[{}]...", install.getPort());
            // A firewall failure does not fail the install. A false result is turned into an
            // exception, caught just below and reported as a progress message only.
            try {
                b = osapi.firewallAdd(install.getPort().toString());
                if (!b) {
                    BaseException.throwException("权限不足");
                }

            } catch (Exception e) {
                guthonProcessInfo.putTask(taskId, "添加防火墙端口失败：{}，若有需要请手工添加", e.getMessage());
            }


            guthonProcessInfo.putTask(taskId, "正在保存安装设置...");
            // Status 2 is set on the record before saveInstallVersion stores it together with the
            // pack versions as an INSTALL operation.
            install.setStatus(2);
            guthonSystemInfoService.saveInstallVersion(user, install, pack, GuSystemUpgradeLog.OPT_TYPE.INSTALL);
            return 1;

        } catch (BaseException e) {
            // Any failure after the upload deletes the whole install path before rethrowing, so no
            // half-installed directory is left on the client.
            clientfile.removeDir(path);
            throw e;
        } catch (Exception e) {
            clientfile.removeDir(path);
            throw e;
        }
    }


    /**
     * NameSpace配置
     */
    protected void updateNamespace(String path, GuSystemList sysinfo, GuUpgradePackFile pack, FileCmdApi api) {
        // Matching namespaces need no change. Otherwise the pack's namespace text in
        // libs/application-conf.properties is replaced by the system's; for example, system "a"
        // and pack "b" turn "b" into "a". If either namespace is null, nothing is changed.
        if (StringUtil.equals(sysinfo.getNamespace(), pack.getNamespace())) {
            return;
        }

        String n1 = sysinfo.getNamespace(), n2 = pack.getNamespace();
        if (StringUtil.isNotNull(n1) && StringUtil.isNotNull(n2)) {
            String conf = String.format("%s/libs/application-conf.properties", path);
            boolean b = api.replaceFileContent(conf, n2, n1);
            if (!b) {
                BaseException.throwException("修改远程文件[{}]失败", conf);
            }
        }
    }


    /**
     * 合并主数据服务的静态资源文件
     */
    protected void mergeBasicWebresource(String taskId, String installpath, GuUpgradePackFile pack, GuSystemInstall basic, FileApi sendfile, FileCmdApi curclient) {
        // A null basic means no basic service was running, which doInstall allows only for basic
        // packs.
        if (null == basic) {
            return;
        }


        // Packs whose numeric dateVersion is at least the fixed threshold skip the merge, and
        // smaller values go on; a non-numeric dateVersion throws NumberFormatException and fails
        // the install.
        long pver = Long.parseLong(pack.getDateVersion());
        long mver = Long.parseLong("202403151030");
        if (pver >= mver) {
            return;
        }

        guthonProcessInfo.putTask(taskId, "当前谷神框架版本不是最新版本，需要合并静态文件资源");
        String ip = basic.getIp();
        Integer port = basic.getPort();
        guthonProcessInfo.putTask(taskId, "开始从主数据[{}][{}]下载最新的静态资源...", ip, port);


        //获取服务信息
        SvClient client = getClientServer(ip);
        FileCmdApi clientfile = FileCmdApi.init(client);
        String path = String.format("%s/webresources", basic.getInstallPath());

        File temp = null;
        try {
            // webresources is zipped on the basic service's server and downloaded as a local file.
            // A null or empty download skips the merge without an error.
            temp = clientfile.zipDirAndDownload(path);
            if (null == temp || temp.length() <= 0) {

            } else {

                //上传文件
                guthonProcessInfo.putTask(taskId, "开始上传静态资源文件...");
                // A GUID file name keeps concurrent uploads to the same client from colliding.
                String tempfile = String.format("%s.zip", StringUtil.GUID());
                sendfile.sendFile(temp.getPath(), tempfile);

                //解压缩文件
                path = String.format("%s/webresources", installpath);
                boolean b = curclient.unzip("@" + tempfile, path);
                if (!b) {
                    BaseException.throwException("解压缩静态资源失败");
                }
            }
        } finally {
            if (null != temp) {
                // The parent directory of the downloaded zip is deleted, not only the file itself.
                FileUtil.deleteDir(temp.getParentFile());
            }
        }
    }


    /**
     * 更新主数据的路由配置及静态资源文件
     */
    protected void updateRouteConfigFile(String taskId, GuUpgradePackFile pack, GuSystemInstall basic) throws IOException {
        // Basic packs (isBasic 1) have no routes to push. doInstall calls this only for non-basic
        // packs, where a running basic has already been confirmed, so basic is non-null.
        if (pack.getIsBasic().intValue() == 1) {
            return;
        }

        //路由文件名称
        String basicpack = "basic-pack.zip";
        // The one timestamp is written to update-info.json on every basic install and sent as
        // pageTime when their caches are refreshed.
        String time = Format.datetime("yyyyMMddHHmmss");

        //主数据服务器命令接口
        SvClient basiclient = getClientServer(basic.getIp());
        FileCmdApi basicapi = FileCmdApi.init(basiclient);
        FileApi fileapi = FileApi.init(basiclient);


        //上传文件目录
        String basicroot = basic.getInstallPath();


        //主数据系统分组ID
        String  sysGroupId = basic.getSysGroupId();


        //升级包文件
        String srcfile = String.format("%s%s", GdFilePath.getFilePath(), pack.getSavePath());


        //创建临时文件夹
        String temp = GdFilePath.getRandTempPath();
        File tempfile = new File(temp);
        tempfile.mkdirs();

        //主数据服务列表
        List<GuSystemInstall> basics = guthonSystemInfoService.getInstallList(sysGroupId);


        try {
            guthonProcessInfo.putTask(taskId, "开始解压缩路由及静态资源文件...");
            // basic-pack.zip is read from inside the stored pack into memory and then saved to a
            // local temp directory for upload.
            byte[] buffer = FileUtil.loadJarFileData(srcfile, basicpack);
            if (null == buffer) {
                BaseException.throwException("升级包错误：没有路由文件");
            }

            //保存文件
            String srcZipFile = String.format("%s/%s", temp, basicpack);
            FileUtil.saveFile(srcZipFile, buffer);


            //远程服务器临时文件名称
            String rand = StringUtil.getRand(6);
            String tarpath = String.format("basic-pack.%s.zip", rand);

            guthonProcessInfo.putTask(taskId, "开始上传路由及静态资源文件到主数据[{}][{}]服务器...", basic.getIp(), basic.getPort());
            String basictemp = String.format("%s/upgrade.%s", basicroot, rand);
            String tagroute = String.format("%s/routeconfig.%s", basicroot, rand);

            try {

                //上传文件
                fileapi.sendFile(srcZipFile, tarpath);

                guthonProcessInfo.putTask(taskId, "开始解压缩路由及静态资源文件...");
                if (!basicapi.unzip("@" + tarpath, basictemp)) {
                    BaseException.throwException("解压缩文件[{}]失败", tarpath);
                }


                //更新静态资源文件
                String srcweb = String.format("%s/webresources", basictemp);
                // webresources is optional in the pack. When present it is copied over the basic
                // install's own directory and then stamped with the time.
                if (basicapi.isFileExists(srcweb)) {
                    guthonProcessInfo.putTask(taskId, "开始更新静态资源文件...");
                    String tarweb = String.format("%s/webresources", basicroot);
                    if (!basicapi.copyDir(srcweb, tarweb)) {
                        BaseException.throwException("资源文件复制失败");
                    }

                    updateWebresourceTime(basicapi, tarweb, time);
                } else {
                    guthonProcessInfo.putTask(taskId, "无静态资源文件，不需要更新静态资源!!!");
                }


                //路由文件完整路径
                String srcroute = String.format("%s/routeconfig", basictemp);
                // routeconfig is optional as well. When present it is moved to routeconfig.<rand>
                // under the install root and imported by an HTTP call to the basic service, whose
                // trimmed reply must be "success".
                if (!basicapi.isFileExists(srcroute)) {
                    guthonProcessInfo.putTask(taskId, "无路由更新文件，不需要更新路由资源!!!");

                } else {
                    guthonProcessInfo.putTask(taskId, "开始执行路由更新操作...");
                    if (!basicapi.move(srcroute, tagroute)) {
                        BaseException.throwException("移动文件失败");
                    }


                    //执行web命令
                    String url = "/gdpaas/basic/upgrade/importRouteConfig.htm?dir=%s";
                    url = String.format(url, rand);
                    String servlet = getSystemServletPath(basic.getSysGroupId());
                    String result = basicapi.wget(url, servlet, basic.getPort());

                    if (!StringUtil.equals("success", result.trim())) {
                        BaseException.throwException("主数据执行路由文件失败：{}", result);
                    }
                }

                // The same local zip is then applied to every other basic install in the group.
                updateAllBasicWebresource(taskId, basics, basic, srcZipFile, time);

            } finally {
                // The remote zip, extraction dir and route dir are removed even when a step above
                // failed.
                basicapi.removeFile("@" + tarpath);

                basicapi.removeDir(basictemp);
                basicapi.removeDir(tagroute);

            }
        } finally {
            FileUtil.deleteDir(tempfile);
        }


        // Caches are refreshed on every basic install, including the running one, only after all
        // resources have been applied. A refresh failure marks the task as errored but does not
        // throw.
        basics.forEach(item -> refreshBasicCache(taskId, pack.getSystemId(), time, pack.getServletPath(), item));

    }

    private void updateAllBasicWebresource(String taskId, List<GuSystemInstall> basics, GuSystemInstall basic, String srcZipFile, String time) {
        // A single entry is the running basic itself, which updateRouteConfigFile has already
        // handled.
        if (basics.size() == 1) {
            return;
        }

        basics.forEach(item -> {
            // The running basic is skipped by IP and port, because its resources were applied
            // first.
            if (isSameInstall(item, basic)) {
                return;
            }

            guthonProcessInfo.putTask(taskId, "开始上传静态资源文件到主数据[{}][{}]服务器...", item.getIp(), item.getPort());


            SvClient client = getClientServer(item.getIp());
            FileCmdApi basicapi = FileCmdApi.init(client);
            FileApi fileapi = FileApi.init(client);


            String basicroot = item.getInstallPath();

            String rand = StringUtil.getRand(6);
            String tarpath = String.format("basic-pack.%s.zip", rand);
            String basictemp = String.format("%s/upgrade.%s", basicroot, rand);
            try {

                //上传文件
                fileapi.sendFile(srcZipFile, tarpath);

                guthonProcessInfo.putTask(taskId, "开始解压缩路由及静态资源文件...");


                boolean b = basicapi.unzip("@" + tarpath, basictemp);
                if (!b) {
                    BaseException.throwException("解压缩远程文件[{}][{}]失败", tarpath, basictemp);
                }

                String srcweb = String.format("%s/webresources", basictemp);
                String tarweb = String.format("%s/webresources", basicroot);
                if (basicapi.isFileExists(srcweb)) {
                    guthonProcessInfo.putTask(taskId, "开始更新静态资源文件...");

                    if (!basicapi.copyDir(srcweb, tarweb)) {
                        BaseException.throwException("资源文件复制失败");
                    }
                }
                // Unlike the running basic, each other install gets a new update-info.json whether
                // or not the pack carried webresources.
                updateWebresourceTime(basicapi, tarweb, time);

            } finally {

                basicapi.removeFile("@" + tarpath);
                basicapi.removeDir(basictemp);
            }
        });
    }

    /**
     * Two installs count as the same when the IP strings and the port values are equal; the
     * install path is not compared.
     */
    private boolean isSameInstall(GuSystemInstall a, GuSystemInstall b) {
        if (!a.getIp().equals(b.getIp())) {
            return false;
        }

        if (a.getPort().intValue() != b.getPort().intValue()) {
            return false;
        }

        return true;
    }


    /**
     * 刷新缓存
     */
    private void refreshBasicCache(String taskId, String systemId, String time, String servlet, GuSystemInstall basic) {
        String ip = basic.getIp();
        Integer port = basic.getPort();
        guthonProcessInfo.putTask(taskId, "开始刷新[{}][{}]缓存...", ip, port);

        // The host goes into a query string, so the colon is encoded; for example, ip:8080 becomes
        // ip%3A8080. UTF-8 is always supported, so the catch is never reached.
        String host = String.format("%s:%d", ip, port);
        try {
            host = URLEncoder.encode(host, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        // Null and "/" both become an empty servlet path in the query string.
        servlet = (String) StringUtil.ifNull(servlet, "");
        if (servlet.equals("/")) {
            servlet = "";
        }

        String url = "/gdpaas/basic/upgrade/refreshCache.htm?systemId=%s&pageTime=%s&host=%s&servlet=%s";
        url = String.format(url, systemId, time, host, servlet);

        SvClient client = getClientServer(ip);
        FileCmdApi basicapi = FileCmdApi.init(client);
        try {

            // Errors are reported to the task rather than thrown, so the forEach in the caller
            // still refreshes the remaining installs.
            String result = basicapi.wget(url, getSystemServletPath(basic.getSysGroupId()), port);
            if (StringUtil.equals("success", result.trim())) {

            } else {
                guthonProcessInfo.errorTask(taskId, result);
            }
        } catch (Exception e) {
            guthonProcessInfo.errorTask(taskId, e.getMessage());
        }
    }

    /**
     * 更新web资源时间
     */
    private void updateWebresourceTime(FileCmdApi api, String tarweb, String time) {
        // The file holds {"time": stamp}, where the stamp has the yyyyMMddHHmmss form made by
        // updateRouteConfigFile.
        Map<String, Object> data = new HashMap<>();
        data.put("time", time);
        String json = StringUtil.toJson(data);


        String filePath = String.format("%s/update-info.json", tarweb);
        api.saveFile(filePath, json.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * 移动运行文件
     */
    private void moveServiceRunFiles(String path, FileCmdApi api) {

        // basic-pack.zip is meant for the basic service and is not needed in a non-basic install,
        // so it is deleted.
        api.removeFile(path + "/basic-pack.zip");

        //移动执行目录
        String runpack = String.format("%s/run-pack", path);
        // Each entry of run-pack is moved up one level into the install path, and then the emptied
        // run-pack is removed. A null listing fails the install, while an empty one only removes
        // the directory.
        List<SvFile> runfiles = api.fileList(runpack);
        if (null == runfiles) {
            BaseException.throwException("解析运行文件失败");
        }

        for (SvFile file : runfiles) {
            String name = file.getName();
            String srcpath = String.format("%s/%s", runpack, name);
            String tagpath = String.format("%s/%s", path, name);

            boolean b = api.move(srcpath, tagpath);
            if (!b) {
                BaseException.throwException("移动目录[{}]到[{}]失败", srcpath, tagpath);
            }
        }
        api.removeDir(runpack);
    }


}
