/*
 * Runs a full upgrade of a system group from an uploaded pack on a background thread, reporting
 * progress under a task id. The pack is checked against each install's framework versions. It is
 * then unpacked and regrouped into local zips: static resources, upgrade files and, for non-basic
 * systems, route config. Installs are handled one by one over the remote file, command and service
 * APIs: the first one that applies the upgrade unpacks and parses it through an HTTP call, and
 * later ones only refresh their cache. When library jars differ by name or size from a running
 * server's, jars are uploaded and running services are stopped and restarted around that. An
 * upgrade log is saved only when at least one install succeeded.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;
import com.lorrilio.saas.servo.api.bean.SvFile;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 全量升级. 有停机重启方案
 */
@Component
public class GuthonSystemFullUpgradeComps extends GuthonSystemInstallComps {

    /**
     * Used by checkPluginUpdate to stop a running service before its jars are replaced.
     */
    @Autowired
    private GuthonSystemStopComps guthonSystemStopComps;

    /**
     * Starts the service again after the jar update, but only if it was running before.
     */
    @Autowired
    private GuthonSystemStartComps guthonSystemStartComps;

    /**
     * Access and system existence are checked on the caller's thread, so those errors reach the
     * caller directly; everything else runs on a new thread and is reported only through the task
     * id returned at once.
     */
    public String fullUpgrade(User user, String sysGroupId, GuUpgradePackFile pack) {
        GuSystemList sysinfo = checkIsHaveAuth(sysGroupId, false);
        if (null == sysinfo) {
            BaseException.throwException("系统信息[{}]不存在", sysGroupId);
        }
        // The task must exist before the thread starts, since the thread writes progress,
        // completion or error to it.
        String taskId = guthonProcessInfo.createTask();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doUpgrade(taskId, user, sysinfo, pack);
                    guthonProcessInfo.endTask(taskId, "服务升级已完成");
                } catch (BaseException e) {
                    // BaseException messages go to the task as they are; any other exception is
                    // also logged with its stack trace before being marked as the task's error.
                    guthonProcessInfo.errorTask(taskId, e.getMessage());
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    guthonProcessInfo.errorTask(taskId, e.getMessage());
                }
            }
        }).start();
        return taskId;
    }

    /**
     * Orchestrates one full upgrade: version checks, pack unpacking, the plugin comparison, then
     * one attempt per install. A failure in one install is written to the task and does not stop
     * the loop; the whole upgrade fails only when none succeeded.
     */
    private void doUpgrade(String taskId, User user, GuSystemList sysinfo, GuUpgradePackFile pack) {
        guthonProcessInfo.putTask(taskId, "开始准备升级环境...");
        String sysGroupId = sysinfo.getSysGroupId();
        List<GuSystemInstall> installs = guthonSystemInfoService.getInstallList(sysGroupId);
        String tname = String.format("full-upgrade-%s", sysGroupId);
        // Renames the worker thread, e.g. full-upgrade-g1 for group g1, so its log lines can be
        // told apart.
        Thread.currentThread().setName(tname);
        // Fails before any file work if any install's framework is too old or its main version
        // differs from the pack's.
        checkGuthonVersions(pack, installs);
        int isBasic = sysinfo.getIsBasic();
        List<GuSystemInstall> basics = null;
        // For a basic system its own installs act as the basic services; otherwise the basic
        // installs are loaded by group id and must pass the same version check.
        if (1 == isBasic) {
            basics = installs;
        } else {
            basics = guthonSystemInfoService.getBasicInstalls(sysinfo.getGroupId());
            checkGuthonVersions(pack, basics);
        }
        // The pack's stored path is appended to the file root from GdFilePath.getFilePath() with
        // no separator added.
        String srcfile = String.format("%s%s", GdFilePath.getFilePath(), pack.getSavePath());
        File f = new File(srcfile);
        if (!f.exists()) {
            BaseException.throwException("升级包文件[{}]不存在", pack.getSavePath());
        }
        guthonProcessInfo.putTask(taskId, "开始准备升级文件...");
        // From here on the local temp directory exists and must be deleted, hence the try/finally
        // below.
        String tempdir = unzipPackFile(srcfile, sysinfo, pack);
        boolean isPluginUpgrade = false;
        try {
            // finally 要删除临时解压文件
            GuSystemInstall basic = getRunedBasicService(basics);
            // A non-basic pack needs a running basic service; a basic pack may go ahead without
            // one.
            if (null == basic && NumberTools.isZero(pack.getIsBasic())) {
                // 升级包不是主数据包，但没有找到正在运行的主数据服务，要提示
                BaseException.throwException("未找到正在运行的主数据服务，请先启动主数据服务");
            }
            guthonProcessInfo.putTask(taskId, "开始对比插件是否有升级...");
            // One running server's libs listing serves as the reference for all installs.
            isPluginUpgrade = checkPluginIsUpgrade(tempdir, installs);
            // When jars changed, every server must be online, since each one receives jars and
            // running ones are restarted; otherwise the upgrade proceeds without restarts.
            if (isPluginUpgrade) {
                //有升级时，后边要确保所有的服务都要是启动状态才能升级
                checkServerIsAllRun(installs);
                guthonProcessInfo.putTask(taskId, "请注意：插件有升级，服务升级后会自动重启！！！");
            } else {
                guthonProcessInfo.putTask(taskId, "经对比，插件无升级，可以不需重启更新");
            }
            //开始执行
            int success = 0;
            //执行完全量升级，记一个是否第一次动作标识
            boolean isFirst = true;
            // isFirst stays true until an install returns 1, so the first install that applies the
            // upgrade unpacks and parses it, and the rest only refresh caches. An install
            // returning 0 neither counts as success nor clears isFirst.
            for (GuSystemInstall item : installs) {
                //启动的服务才升级，没有启动的也要更新下数据。
                try {
                    int r = doUpgrade(taskId, sysinfo, item, tempdir, isBasic, basic, basics, isPluginUpgrade, isFirst);
                    guthonProcessInfo.putTask(taskId, "=================================");
                    if (r == 0) {
                        continue;
                    }
                    isFirst = false;
                    success++;
                } catch (Exception e) {
                    guthonProcessInfo.putTask(taskId, "升级失败：{}", e.getMessage());
                }
            }
            // Example: three installs, two stopped and one throwing, leave success at 0, so the
            // task fails and no upgrade log is saved.
            if (0 == success) {
                BaseException.throwException("没有更新成功任何微服务");
            }
        } finally {
            // Runs on success and failure alike, so the unpacked source and built zips never
            // outlive the task.
            FileUtil.deleteDir(tempdir);
        }
        // Reached only when at least one install succeeded.
        guthonSystemInfoService.saveUpgradeLogs(user, sysGroupId, pack, GuSystemUpgradeLog.OPT_TYPE.FULL_UPGRADE);
    }

    /**
     * Collects the installs' distinct IPs and fails if getNotRunClient returns any of them, naming
     * them in the message.
     */
    private void checkServerIsAllRun(List<GuSystemInstall> installs) {
        List<String> ips = new ArrayList<>();
        for (GuSystemInstall item : installs) {
            if (ips.contains(item.getIp())) {
                continue;
            }
            ips.add(item.getIp());
        }
        ips = getNotRunClient(ips);
        if (StringUtil.isCollNotNull(ips)) {
            //有开机服务未联机
            BaseException.throwException("由于本次插件包有升级，故需要所有服务都开机，以下服务器[{}]未联机，请联机或者踢出集群", StringUtil.listToStr(ips));
        }
    }

    /**
     * 对包进行解压缩操作
     */
    private String unzipPackFile(String packfile, GuSystemList sysinfo, GuUpgradePackFile pack) {
        // Builds the local layout: source holds the unpacked pack, static and static.zip hold
        // static resources, and upgrade.zip holds the upgrade files. Non-basic systems also get
        // routeconfig.zip, while basic systems fold routeconfig into upgrade.zip through
        // basic-pack.
        String tempdir = GdFilePath.getRandTempPath();
        String srcdir = tempdir + "/source";
        File t = new File(srcdir);
        t.mkdirs();
        //先解压全部文件
        boolean b = Zip.unzip(packfile, srcdir);
        // On unzip failure the temp directory is deleted here, because the caller's finally is not
        // in place yet.
        if (!b) {
            FileUtil.deleteDir(tempdir);
            BaseException.throwException("解压缩失败请确认磁盘是否足够");
        }
        // 将数据命名空间提取过来
        try {
            String n1 = sysinfo.getNamespace();
            String n2 = pack.getNamespace();
            // info.json is rewritten only when isBlankOne finds neither namespace blank and they
            // differ; e.g. system namespace a with pack namespace b sets namespace to a, keeping
            // the other parsed keys.
            if (!StringUtil.isBlankOne(n1, n2) && !StringUtil.equals(n1, n2)) {
                String jsonfile = srcdir + "/info.json";
                //命名空间和包的命名空间不一致，则要修改
                byte[] buffer = FileUtil.readFile(jsonfile);
                String context = new String(buffer, StandardCharsets.UTF_8);
                Map<String, Object> data = StringUtil.fromJson(context, HashMap.class);
                data.put("namespace", sysinfo.getNamespace());
                context = StringUtil.toJson(data);
                FileUtil.saveFile(jsonfile, context.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any read, parse or write error on info.json removes the temp directory and is
            // rethrown as a BaseException carrying the original message.
            FileUtil.deleteDir(tempdir);
            BaseException.throwException("解压缩失败：{}", e.getMessage());
        }
        // raqsoft goes into the static bundle only for basic systems; for others it stays under
        // source and is left out of static.zip.
        createStaticZip(tempdir, NumberTools.isNotZero(sysinfo.getIsBasic()));
        String zipfile = tempdir + "/upgrade.zip";
        // For non-basic systems routeconfig and upgrade are zipped separately, since
        // routeconfig.zip is later sent to the basic services while upgrade.zip goes to the
        // install itself.
        if (NumberTools.isZero(sysinfo.getIsBasic())) {
            // 非主数据服务：路由配置和升级文件分别打包
            String srcroutedir = srcdir + "/routeconfig";
            Zip.zipDir(srcroutedir, tempdir + "/routeconfig.zip");
            Zip.zipDir(srcdir + "/upgrade", zipfile);
        } else {
            // For basic systems both folders are moved under basic-pack, so upgrade.zip carries
            // routeconfig and upgrade side by side.
            File tagdir = new File(tempdir, "basic-pack");
            tagdir.mkdirs();
            moveFile(srcdir, tagdir, "routeconfig");
            moveFile(srcdir, tagdir, "upgrade");
            Zip.zipDir(tagdir.getPath(), zipfile);
        }
        return tempdir;
    }

    /**
     * Moves rather than copies the static folders out of source, so later zips of source
     * subfolders no longer contain them.
     */
    private void createStaticZip(String tempdir, boolean isMoveReport) {
        String srcdir = tempdir + "/source";
        File stcdir = new File(tempdir, "static");
        stcdir.mkdirs();
        moveFile(srcdir, stcdir, "files");
        moveFile(srcdir, stcdir, "webresources");
        if (isMoveReport) {
            moveFile(srcdir, stcdir, "raqsoft");
        }
        String stcfile = tempdir + "/static.zip";
        Zip.zipDir(stcdir.getPath(), stcfile);
    }

    /**
     * A missing folder is skipped silently; an existing one that renameTo cannot move aborts. The
     * name is kept, e.g. source/files becomes static/files.
     */
    private void moveFile(String srcdir, File tagdir, String name) {
        File filesdir = new File(srcdir, name);
        if (filesdir.exists()) {
            boolean b = filesdir.renameTo(new File(tagdir, name));
            if (!b) {
                BaseException.throwException("移动文件失败");
            }
        }
    }

    /**
     * Upgrades one install and returns 1 when it counts as upgraded, or 0 when skipped. A stopped
     * service gets only jars (when plugins changed) and, for basic systems, static files, with no
     * parse request.
     */
    private int doUpgrade(String taskId, GuSystemList sysinfo, GuSystemInstall install, String tempdir, int isBasic, GuSystemInstall basic, List<GuSystemInstall> basics, boolean isPluginUpgrade, boolean isFirst) {
        //获取服务器信息，安装目录等
        String path = install.getInstallPath();
        String ip = install.getIp();
        String runjar = install.getMainRunJarPackFile();
        Integer port = install.getPort();
        guthonProcessInfo.putTask(taskId, "开始升级服务[{}][{}]...", ip, port);
        SvClient client = getClientServer(ip);
        GusenApi guthon = GusenApi.init(client);
        // An install reported as not installed fails on its own; the caller logs it and moves on.
        boolean isInstall = guthon.isInstall(path, runjar);
        if (!isInstall) {
            BaseException.throwException("获取服务安装状态失败：服务未安装？");
        }
        FileApi sendfile = FileApi.init(client);
        FileCmdApi clientfile = FileCmdApi.init(client);
        boolean isRun = guthon.isRun(path, runjar);
        if (!isRun) {
            if (isPluginUpgrade) {
                guthonProcessInfo.putTask(taskId, "开始升级插件文件...");
                doUpgradePluginFiles(tempdir, path, sendfile, clientfile);
            }
            // Stopped non-basic services end here; stopped basic services still receive static
            // resources.
            if (1 != isBasic) {
                guthonProcessInfo.putTask(taskId, "微服务未运行，退出增量升级作业。");
                //非主数据服务没有启动,不需要增量更新
                return 0;
            }
            guthonProcessInfo.putTask(taskId, "主数据服务未启动，开始更新静态资源...");
            //主数据服务未启动只需要更新静态资源
            upgradeStaticFiles(tempdir, install, client);
            return 0;
        }
        guthonProcessInfo.putTask(taskId, "开始上传升级文件...");
        //先发送文件
        String tempfile = StringUtil.GUID() + ".zip";
        sendfile.sendFile(tempdir + "/upgrade.zip", tempfile);
        tempfile = '@' + tempfile;
        String rand = StringUtil.getRand(6);
        String tarpath = String.format("%s/full-upgrade.%s", path, rand);
        // The finally removes the uploaded zip and the extraction folder whichever branch returns
        // or throws, including the non-first branches that never unzip.
        try {
            if (1 == isBasic) {
                //主数据服务,先更新静态资源，非首个服务不需要再解压一遍
                upgradeStaticFiles(tempdir, install, client);
                // Only the first upgraded install unpacks and parses the pack; later ones refresh
                // their cache after the static update and go straight to the plugin step.
                if (!isFirst) {
                    //主数据更新服务后，要进行刷新缓存
                    refreshCache(taskId, clientfile, install);
                    return checkPluginUpdate(taskId, tempdir, path, isRun, isPluginUpgrade, client, install);
                }
                boolean b = clientfile.unzip(tempfile, tarpath);
                if (!b) {
                    BaseException.throwException("解压缩失败");
                }
                //exec linux
                if (client.getOsType() == SvClient.OS_TYPE.LINUX) {
                    // On Linux, chown is applied to the install path after extraction and before
                    // the parse request is sent.
                    OsCmdApi.init(client).chown(path);
                }
                // Only the random folder suffix is passed as dir; a reply other than a trimmed
                // "success" is thrown as the error text.
                String url = "/gdpaas/basic/upgrade/parseSelfFullUpgradeFile.htm?dir=%s";
                url = String.format(url, rand);
                // 发送解析全量升级指令
                guthonProcessInfo.putTask(taskId, "开始执行解析命令...");
                String result = clientfile.wget(url, sysinfo.getServletPath(), port);
                if (!StringUtil.equals("success", result.trim())) {
                    //否则就是异常了
                    BaseException.throwException(result);
                }
                return checkPluginUpdate(taskId, tempdir, path, isRun, isPluginUpgrade, client, install);
            } else {
                // Mirrors the basic branch, but after parsing its own files it pushes route config
                // and static files to every basic service.
                if (!isFirst) {
                    refreshCache(taskId, clientfile, install);
                    return checkPluginUpdate(taskId, tempdir, path, isRun, isPluginUpgrade, client, install);
                }
                boolean b = clientfile.unzip(tempfile, tarpath);
                if (!b) {
                    BaseException.throwException("解压缩失败");
                }
                // 发送解析全量升级指令
                guthonProcessInfo.putTask(taskId, "开始执行解析命令...");
                if (client.getOsType() == SvClient.OS_TYPE.LINUX) {
                    OsCmdApi.init(client).chown(path);
                }
                // 先更新自己的
                sendParsePartUpgradeFileCmd(clientfile, rand, port, isBasic, sysinfo.getServletPath());
                // 再更新其他的
                // 发送刷新路由命令
                guthonProcessInfo.putTask(taskId, "开始执行路由文件解析命令...");
                // Reached only by the first upgraded non-basic install, since later ones return
                // earlier.
                notifyAllBasicService(taskId, sysinfo.getSystemId(), tempdir, basics);
            }
            return checkPluginUpdate(taskId, tempdir, path, isRun, isPluginUpgrade, client, install);
        } finally {
            clientfile.removeFile(tempfile);
            clientfile.removeDir(tarpath);
        }
    }

    /**
     * Returns 1 in every case. When plugins changed it stops a running service, uploads the
     * differing jars, then starts it again, so a stop or start failure becomes this install's
     * failure.
     */
    private int checkPluginUpdate(String taskId, String tempdir, String path, boolean isRun, boolean isPluginUpgrade, SvClient client, GuSystemInstall install) {
        if (!isPluginUpgrade) {
            return 1;
        }
        FileApi sendfile = FileApi.init(client);
        FileCmdApi clientfile = FileCmdApi.init(client);
        guthonProcessInfo.putTask(taskId, "开始升级插件文件...");
        if (isRun) {
            guthonProcessInfo.putTask(taskId, "服务已启动，现开始停止服务...");
            guthonSystemStopComps.doStop(taskId, client, install);
            guthonProcessInfo.putTask(taskId, "== 服务停止成功 ==");
        }
        doUpgradePluginFiles(tempdir, path, sendfile, clientfile);
        if (isRun) {
            guthonProcessInfo.putTask(taskId, "正在尝试启动服务...");
            guthonSystemStartComps.doStart(taskId, client, install);
            guthonProcessInfo.putTask(taskId, "== 服务启动成功 ==");
        }
        return 1;
    }

    /**
     * 判断插件是否升级
     */
    private boolean checkPluginIsUpgrade(String tempdir, List<GuSystemInstall> installs) {
        // Picks one running server among the distinct IPs via getRunClient and compares its libs
        // folder with the pack's source/libs by file name and byte length. Remote jars absent from
        // the pack are ignored; e.g. local x.jar of 1200 bytes against remote x.jar of 1180 bytes
        // returns true.
        List<String> ips = new ArrayList<>();
        installs.forEach(item -> {
            if (ips.contains(item.getIp())) {
                return;
            }
            ips.add(item.getIp());
        });
        SvClient client = getRunClient(ips);
        if (null == client) {
            BaseException.throwException("升级服务失败，没有任何正在运行的服务，无法升级");
        }
        //找到运行的服务器
        GuSystemInstall install = null;
        for (GuSystemInstall item : installs) {
            if (StringUtil.equals(item.getIp(), client.getIp())) {
                install = item;
                break;
            }
        }
        FileCmdApi api = FileCmdApi.init(client);
        String path = install.getInstallPath();
        String libpath = path + "/libs";
        List<SvFile> rfiles = api.fileList(libpath);
        // An empty remote listing is treated as an incomplete install, not as every jar having
        // changed.
        if (StringUtil.isCollNull(rfiles)) {
            BaseException.throwException("获取服务器[{}][{}]上的插件版本信息失败，服务是否未安装完成？", client.getIp(), libpath);
        }
        Map<String, SvFile> rmfiles = BeanUtil.list2map(rfiles, "name");
        String locallibs = tempdir + "/source/libs";
        File[] lfiles = new File(locallibs).listFiles();
        // A pack with no libs folder, or an empty one, means no plugin change.
        if (null == lfiles || lfiles.length == 0) {
            return false;
        }
        for (File file : lfiles) {
            long lsize = file.length();
            SvFile svfile = rmfiles.get(file.getName());
            if (null == svfile) {
                //文件不一样需要升级
                return true;
            }
            long rsize = svfile.getLength();
            if (rsize != lsize) {
                return true;
            }
        }
        return false;
    }

    /**
     * 需要检查本地文件和服务器上的文件的大小跟文件名是否一致。
     * 如果有不一致则上传文件到服务器上
     */
    private void doUpgradePluginFiles(String tempdir, String path, FileApi send, FileCmdApi api) {
        // Same name-and-length comparison as checkPluginIsUpgrade, but against this install's own
        // libs, uploading each jar that is missing remotely or differs in size.
        List<SvFile> rfiles = api.fileList(path + "/libs");
        Map<String, SvFile> rmfiles = BeanUtil.list2map(rfiles, "name");
        String locallibs = tempdir + "/source/libs";
        File[] lfiles = new File(locallibs).listFiles();
        if (null == lfiles || lfiles.length == 0) {
            return;
        }
        for (File file : lfiles) {
            long lsize = file.length();
            SvFile svfile = rmfiles.get(file.getName());
            if (null == svfile) {
                //文件不一样需要上传
                doUpgradePluginFiles(tempdir, path, send, api, file.getName());
                continue;
            }
            long rsize = svfile.getLength();
            if (rsize != lsize) {
                doUpgradePluginFiles(tempdir, path, send, api, file.getName());
            }
        }
        // chown runs on Linux even when no jar was uploaded.
        if (api.getClient().getOsType() == SvClient.OS_TYPE.LINUX) {
            //执行linux命令
            OsCmdApi.init(api.getClient()).chown(path + "/libs");
        }
    }

    /**
     * Each jar is uploaded under a temporary GUID name and then moved onto its libs path; if the
     * move fails, the temporary upload is removed and the install fails.
     */
    private void doUpgradePluginFiles(String tempdir, String path, FileApi send, FileCmdApi api, String name) {
        String locallibs = String.format("%s/source/libs/%s", tempdir, name);
        String libpath = String.format("%s/libs/%s", path, name);
        String tempfile = StringUtil.GUID() + ".zip";
        send.sendFile(locallibs, tempfile);
        //剪切进入正式目录
        boolean b = api.move('@' + tempfile, libpath);
        if (b) {
            return;
        }
        api.removeFile("@" + tempfile);
        BaseException.throwException("更新插件文件失败，请确认是否磁盘已满？", libpath);
    }

    /**
     * The servlet path comes from the first basic install's group, so the list must not be empty.
     * Every basic gets static files; the first running one imports route config and later ones
     * only refresh their cache.
     */
    private void notifyAllBasicService(String taskId, String systemId, String tempdir, List<GuSystemInstall> basics) {
        String servlet = getSystemServletPath(basics.get(0).getSysGroupId());
        boolean isFirst = true;
        for (GuSystemInstall basic : basics) {
            int r = notifyAllBasicService(taskId, systemId, tempdir, basic, servlet, isFirst);
            if (r == 0) {
                continue;
            }
            isFirst = false;
        }
    }

    /**
     * Returns 1 once route config was imported, 0 otherwise; a 0 from a stopped first basic leaves
     * isFirst true, so the next basic takes over the import.
     */
    private int notifyAllBasicService(String taskId, String systemId, String tempdir, GuSystemInstall basic, String servlet, boolean isFirst) {
        // 继续发送给其他的。要传送文件的
        String ip = basic.getIp();
        Integer port = basic.getPort();
        SvClient client = getClientServer(ip);
        guthonProcessInfo.putTask(taskId, "开始更新主数据[{}][{}]静态资源...", ip, port);
        //先更新静态资源
        upgradeStaticFiles(tempdir, basic, client);
        FileCmdApi clientfile = FileCmdApi.init(client);
        if (!isFirst) {
            refreshCache(taskId, clientfile, basic);
            return 0;
        }
        //更新路由文件
        String path = basic.getInstallPath();
        String runjar = basic.getMainRunJarPackFile();
        GusenApi guthon = GusenApi.init(client);
        boolean isRun = guthon.isRun(path, runjar);
        if (!isRun) {
            guthonProcessInfo.putTask(taskId, "主数据服务未启动退出更新作业");
            return 0;
        }
        guthonProcessInfo.putTask(taskId, "开始刷新主数据[{}][{}]路由...", ip, port);
        // routeconfig.zip is unpacked into path/routeconfig.rand, which the import request names
        // by its suffix; both remote items are removed afterwards, even on failure.
        String tempfile = StringUtil.GUID() + ".zip";
        FileApi.init(client).sendFile(tempdir + "/routeconfig.zip", tempfile);
        tempfile = '@' + tempfile;
        String rand = StringUtil.getRand(6);
        String tarpath = String.format("%s/routeconfig.%s", path, rand);
        try {
            boolean b = clientfile.unzip(tempfile, tarpath);
            if (!b) {
                BaseException.throwException("解压缩升级包失败");
            }
            guthonProcessInfo.putTask(taskId, "发送解析增量升级指令...");
            if (client.getOsType() == SvClient.OS_TYPE.LINUX) {
                OsCmdApi.init(client).chown(path);
            }
            String url = "/gdpaas/basic/upgrade/importRouteConfig.htm?dir=%s";
            url = String.format(url, rand);
            String result = clientfile.wget(url, servlet, port);
            if (!StringUtil.equals("success", result.trim())) {
                //否则就是异常了
                BaseException.throwException(result);
            }
        } finally {
            clientfile.removeDir(tarpath);
            clientfile.removeFile(tempfile);
        }
        return 1;
    }

    /**
     * Uploads static.zip and unpacks it directly into the install path, so files, webresources
     * and, for basic systems, raqsoft appear at its top level; the uploaded zip is removed in
     * every case.
     */
    private void upgradeStaticFiles(String tempdir, GuSystemInstall basic, SvClient client) {
        String tempfile = StringUtil.GUID() + ".zip";
        String tempstaitc = tempdir + "/static.zip";
        //先发送文件
        FileApi.init(client).sendFile(tempstaitc, tempfile);
        //执行静态资源文件的解压
        FileCmdApi clientfile = FileCmdApi.init(client);
        String path = basic.getInstallPath();
        tempfile = '@' + tempfile;
        try {
            boolean b = clientfile.unzip(tempfile, path);
            if (!b) {
                BaseException.throwException("解压缩远程文件[{}][{}]失败", tempfile, path);
            }
            if (client.getOsType() == SvClient.OS_TYPE.LINUX) {
                OsCmdApi.init(client).chown(path);
            }
        } finally {
            clientfile.removeFile(tempfile);
        }
    }

    /**
     * Uses the run parse endpoint unless isBasic is 1; from doUpgrade it is called only when
     * isBasic is not 1.
     */
    private void sendParsePartUpgradeFileCmd(FileCmdApi api, String rund, int port, int isBasic, String servlet) {
        String url = "/gdpaas/run/upgrade/parseFullUpgradeFile.htm?dir=%s";
        if (1 == isBasic) {
            url = "/gdpaas/basic/upgrade/parseSelfFullUpgradeFile.htm?dir=%s";
        }
        url = String.format(url, rund);
        String result = api.wget(url, servlet, port);
        if (!StringUtil.equals("success", result.trim())) {
            //否则就是异常了
            BaseException.throwException(result);
        }
    }

    /**
     * Each install must reach a fixed minimum date version, share the pack's main version number,
     * and have a date version no lower than the pack's; e.g. with equal main versions, pack date
     * N+1 against install date N fails. Non-numeric date versions make Long.parseLong throw.
     */
    private void checkGuthonVersions(GuUpgradePackFile pack, List<GuSystemInstall> installs) {
        String pmv = pack.getMainVersion();
        String pdv = pack.getDateVersion();
        long packMainVersion = StringUtil.getVersionNumber(pmv);
        long packDateVersion = Long.parseLong(pdv);
        long minsDateVersion = Long.parseLong("202403151030");
        for (GuSystemInstall install : installs) {
            String imv = install.getMainVersion();
            String idv = install.getDateVersion();
            long istlMainVersion = StringUtil.getVersionNumber(imv);
            long istlDateVersion = Long.parseLong(idv);
            String ip = install.getIp();
            Integer pt = install.getPort();
            if (minsDateVersion > istlDateVersion) {
                String msg = "服务器[{}][{}]框架日期版本[{}]过低，不支持全量升级，请升级谷神框架版本";
                BaseException.throwException(msg, ip, pt, idv);
            }
            /**
             * 主版本必须一致, 且安装框架的日期版本不能低于包需要的日期版本
             */
            if (istlMainVersion == packMainVersion && packDateVersion <= istlDateVersion) {
                continue;
            }
            /**
             * 版本不满足时，则拦截进行提示
             */
            String msg = "服务器[{}][{}]框架版本[{}-{}]和包需要的版本[{}-{}]不一致，请升级谷神框架后再更新";
            BaseException.throwException(msg, ip, pt, imv, idv, pmv, pdv);
        }
    }

}
