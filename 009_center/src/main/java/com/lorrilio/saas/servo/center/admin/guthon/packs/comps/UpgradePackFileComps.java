/*
 * Turns an uploaded pack file into a saved GuUpgradePackFile record, and separately reads install
 * pack details from a remote client. parsePackFile reads the pack descriptor, checks the user's
 * project permission, and copies the descriptor fields onto the record. For pack flag 1 it also
 * loads the full system info, copies database, Nacos, file service and Redis settings, and tries
 * to match a project environment group through initEnvInfo and the three check methods. It then
 * rejects duplicates, moves the temp file under files/packs/<projectId>/ in the run path, and
 * saves the record last. parseRemotePack asks a client server, found by IP through the inherited
 * getClientServer, for install pack info and converts the reply to GusenSystemInfo through JSON.
 */
package com.lorrilio.saas.servo.center.admin.guthon.packs.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.api.bean.pack.GusenDataBaseInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenFileServiceInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenNacosInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenPartPackInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenRedisInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenServiceInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenSystemInfo;
import com.lorrilio.saas.servo.center.admin.guthon.groups.service.GuthonGroupService;
import com.lorrilio.saas.servo.center.admin.guthon.packs.service.UpgradePackFileService;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.base.GuthonSystemInstallBase;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.lorrilio.servo.base.comon.utils.PackFileUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean; getClientServer, used by parseRemotePack, comes from GuthonSystemInstallBase.
 */
@Component
public class UpgradePackFileComps extends GuthonSystemInstallBase {

    // 基础版本最低的 升级包版本，允许上传
    public static final String minversion = "202403011425";
    /**
     * Used for the duplicate-upload counts and for saving the finished record.
     */
    @Autowired
    private UpgradePackFileService upgradePackFileService;

    @Autowired
    private GuthonProjectService guthonProjectService;

    @Autowired
    private GuthonGroupService guthonGroupService;
    @Autowired
    private BillNoComps billNoComps;

    /**
     * Expects f to be an uploaded temp file; on success it is moved to the packs folder, so the
     * caller must not rely on the original path afterwards, while any rejection before the move
     * leaves it in place.
     */
    public GuUpgradePackFile parsePackFile(User user, String projectId, File f) {
        String tempFilePath = f.getPath();
        // 1、读取升级包描述信息，无法读取时抛出不能上传的异常
        GusenPartPackInfo pack = PackFileUtil.loadPartUpgradePackInfo(tempFilePath);
        if (null == pack ) {
            // The minversion argument passed below goes into the {} placeholder of this message.
            String msg = "解析包类型失败：无法读取包描述文件，可能原因：1、包不是谷神导出的[增量包、全量包、安装包]；或者谷神框架版本小于[{}]请升级开发环境的小版本后再重新导出升级包。";
            BaseException.throwException(msg,minversion);
        }

        // 2、判断当前用户，是否有在该项目中，上传软件的权限
        boolean b = guthonProjectService.isHaveProjectAuth(user.getUserId(),projectId);
        if(!b) {
            BaseException.throwException("您没有权限上传当前项目的升级包文件");
        }

        GuUpgradePackFile result = new GuUpgradePackFile();
        result.setOrgFileName(f.getName());
        result.setProjectId(projectId);
        // Env type starts at 0 and only changes when initEnvInfo finds a matching group for an
        // install pack.
        result.setEnvType(0);
        result.setPackType(pack.getPackFlag());

        // The pkid from billNoComps is also the last part of the saved file name.
        result.setPkid(billNoComps.getPackFilePKID());
        result.setUserId(user.getUserId());
        result.setUserName(user.getUserName());
        result.setUploadDate(new Date());

        result.setSystemId(pack.getSystemId());
        result.setNamespace(pack.getNamespace());
        result.setMainVersion(pack.getMainVersion());
        result.setDateVersion(pack.getDateVersion());
        result.setExportDate(pack.getDate());
        result.setBuildType(pack.getBuildType());

        result.setProcName(pack.getProcName());
        result.setConfName(pack.getConfName());
        result.setPrdVersion(pack.getPrdVersion());
        result.setRunVersion(pack.getRunVersion());

        result.setPackId(pack.getPartId());
        result.setIsDelete(0);
        result.setPackRemark(StringUtil.cut(pack.getPackRemark(), 800));
        result.setPackTaskId(pack.getPackTaskId());

        // Size is read here, before the move, from the temp file.
        initFileSize(result, f);
        String name = "";
        // Flag 1 is the install pack branch; flag 2 is named part-pack and any other flag
        // full-pack.
        if (1 == pack.getPackFlag()) {
            GusenSystemInfo info = PackFileUtil.loadPackFile(tempFilePath);
            if(null == info.getDatabase()) {
                BaseException.throwException("解析安装包失败：没有数据库信息");
            }
            if(null == info.getServiceInfo()) {
                BaseException.throwException("解析安装包失败：没有服务基本信息");
            }
            // The install pack duplicate check below is keyed on packTaskId, so a pack without one
            // cannot be accepted.
            if(StringUtil.isNull(result.getPackTaskId())) {
                BaseException.throwException("当前打包文件太旧不支持，请重新打包后上传");
            }

            GusenServiceInfo service = info.getServiceInfo();
            result.setMainRunJarPackFile(service.getMainRunJarPackFile());
            result.setWebPort(service.getPort());
            result.setServletPath(service.getServletPath());

            result.setIsBasic(info.getIsBasic());
            result.setMasterSystemId(info.getMasterSystemId());
            result.setSysDisName(info.getSysDisName());
            result.setSysLogoName(info.getSysLogoName());

            // These values replace the descriptor's main and date versions set earlier, so the
            // file name uses the service version for install packs.
            String packGsVer = service.getMainVersion();
            String packGsDte = service.getDateVersion();
            result.setMainVersion(packGsVer);
            result.setDateVersion(packGsDte);
            // The Nacos, file service and Redis fields must be filled before initEnvInfo runs,
            // because its checks compare exactly these fields.
            initNacosInfo(info, result);
            initFileService(info, result);
            initRedisInfo(info, result);

            initDatabase(info, result);

            name = "install-pack";
            // Install packs count as duplicates by project and packTaskId, while part and full
            // packs use project and packId.
            int c = upgradePackFileService.getInstallPackCount(projectId,result.getPackTaskId());
            if (c > 0 ) {
                BaseException.throwException("当前版本的安装包[{}]在此项目中已经上传过了，请不要重复上传",result.getPackId());
            }
            initEnvInfo(result);
        } else {
            name = pack.getPackFlag() == 2 ? "part-pack" : "full-pack";
            // When a part or full pack has no packId, no duplicate check is made.
            if(StringUtil.isNotNull(result.getPackId())) {
                int c = upgradePackFileService.getPackCount(projectId,result.getPackId());
                if (c > 0 ) {
                    BaseException.throwException("当前版本的升级包[{}]在此项目中已经上传过了，请不要重复上传",result.getPackId());
                }
            }
        }



        // 3、将文件进行重新命名，并保存文件。文件名规则为：升级包类型-版本-上传时间-流水号.zip
        String date = Format.datetime("yyyyMMddHHmm");
        String mv = result.getMainVersion();
        // For example, name part-pack, main version 3.1 and pkid 57 give
        // part-pack-3.1-<yyyyMMddHHmm>-57.zip; %d needs pkid to be an integer type.
        name = String.format("%s-%s-%s-%d.zip", name, mv, date, result.getPkid());

        // The record keeps this path relative to the files folder; the disk path below adds the
        // run path and /files in front.
        String savePath = String.format("/packs/%s/%s", projectId, name);
        result.setSavePath(savePath);

        String root = GdFilePath.getRunPath();
        savePath = String.format("%s/files%s", root, savePath);
        File target = new File(savePath);
        // Both paths are made absolute and normalized, so a projectId with .. segments that
        // resolves outside files/packs, or onto that folder itself, is rejected before anything is
        // written.
        Path packsBase = new File(String.format("%s/files/packs", root)).toPath().toAbsolutePath().normalize();
        Path targetPath = target.toPath().toAbsolutePath().normalize();
        if (!targetPath.startsWith(packsBase) || targetPath.equals(packsBase)) {
            BaseException.throwException("保存文件失败：升级包存储路径无效");
        }
        // Creates the project folder on first upload; if this fails, the move below fails too and
        // is reported there.
        target.getParentFile().mkdirs();
        // renameTo returns false when the move does not happen, and the record is saved only after
        // a successful move.
        if (!f.renameTo(target)) {
            BaseException.throwException("保存文件失败，请确认是否磁盘已满");
        }

        upgradePackFileService.savePackFileInfo(result);
        return result;
    }

    /**
     * Copies envId and envType from the first project group with the same master system id where
     * no check returns -1 and at least one returns 1. With no groups, or no such group, envType
     * stays 0. Example: file service empty on both sides (0), Nacos equal (1) and Redis equal (1)
     * gives count 2, so that group is chosen; all three empty gives count 0, and the loop moves
     * on.
     */
    private void initEnvInfo(GuUpgradePackFile pack) {
        String projectId = pack.getProjectId();
        List<GuSystemGroup> groups = guthonGroupService.getProjectGroups(projectId);
        if (StringUtil.isCollNull(groups)) {
            return ;
        }

        String masterSystemId = pack.getMasterSystemId();
        int ret = 0;
        int count = 0;
        for (GuSystemGroup group: groups) {
            // 只处理主系统相同的分组
            if (!StringUtil.equals(masterSystemId, group.getMasterSystemId())) {
                continue;
            }
            // The count is reset per group so that scores from skipped groups do not carry over.
            count = 0;

            ret = checkFileService(pack, group);
            if (ret < 0) {
                continue;
            }
            count += ret;

            ret = checkNacos(pack, group);
            if (ret < 0) {
                continue;
            }
            count += ret;

            ret = checkRedis(pack, group);
            if (ret < 0) {
                continue;
            }
            count += ret;

            if(count!=0) {
                pack.setEnvId(group.getEnvId());
                pack.setEnvType(group.getEnvType());
                break;
            }
        }
    }

    /**
     * Returns -1 on mismatch, 0 when neither side has Redis configured, and 1 on a match. Both
     * modes default to single, so a missing mode matches an explicit single.
     */
    private int checkRedis(GuUpgradePackFile pack, GuSystemGroup group) {
        String pRedisMode = (String)StringUtil.ifNull(pack.getRedisMode(), "single");
        String gRedisMode = (String)StringUtil.ifNull(group.getRedisMode(), "single");

        if(!StringUtil.equals(pRedisMode, gRedisMode)) {
            return -1;
        }
        String pHost = pack.getRedisHost();
        String gHost = group.getRedisHost();
        Integer pPort = pack.getRedisPort();
        Integer gPort = group.getRedisPort();
        Integer pDbNo = pack.getRedisDb();
        Integer gDbNo = group.getRedisDb();

        // Missing ports default to 6379 and missing db numbers to 0, so a null on one side equals
        // the explicit default on the other; for example, pack port null and group port 6379
        // compare equal.
        if (null == pPort) {
            pPort = 6379;
        }
        if (null == gPort) {
            gPort = 6379;
        }
        if (null == pDbNo) {
            pDbNo = 0;
        }
        if (null == gDbNo) {
            gDbNo = 0;
        }

        // Single and sentinel modes compare host, port and db in that order; equal empty hosts
        // return 0 before ports are looked at.
        if ("single".equals(pRedisMode) || "sentinel".equals(pRedisMode)) {
            if (!StringUtil.equals(pHost,gHost)) {
                return -1;
            }
            // 都为空，表示没有配置
            if (StringUtil.isNull(pHost)) {
                return 0;
            }
            if (pPort.intValue() != gPort.intValue()) {
                return -1;
            }
            // gDbNo is unboxed here; both sides are non-null after the defaults above.
            if (pDbNo.intValue() != gDbNo) {
                return -1;
            }
            return 1;
        } else if("cluster".equals(pRedisMode)) {
            String host1 = pack.getRedisClusterHost1();
            String host2 = pack.getRedisClusterHost2();
            String host3 = pack.getRedisClusterHost3();

            if (StringUtil.isNotNull(host1) && StringUtil.equals(host1, group.getRedisClusterHost1())) {
                return 1;
            }
            if (StringUtil.isNotNull(host1) && StringUtil.equals(host1, group.getRedisClusterHost2())) {
                return 1;
            }
            if (StringUtil.isNotNull(host1) && StringUtil.equals(host1, group.getRedisClusterHost3())) {
                return 1;
            }

            if (StringUtil.isNotNull(host2) && StringUtil.equals(host2, group.getRedisClusterHost1())) {
                return 1;
            }
            if (StringUtil.isNotNull(host2) && StringUtil.equals(host2, group.getRedisClusterHost2())) {
                return 1;
            }
            if (StringUtil.isNotNull(host2) && StringUtil.equals(host2, group.getRedisClusterHost3())) {
                return 1;
            }

            if (StringUtil.isNotNull(host3) && StringUtil.equals(host3, group.getRedisClusterHost1())) {
                return 1;
            }
            if (StringUtil.isNotNull(host3) && StringUtil.equals(host3, group.getRedisClusterHost2())) {
                return 1;
            }
            if (StringUtil.isNotNull(host3) && StringUtil.equals(host3, group.getRedisClusterHost3())) {
                return 1;
            }
        }
        // Reached for any other mode, or a cluster with no shared host; a cluster with no hosts at
        // all also gives -1 rather than 0.
        return -1;
    }

    /**
     * Both the IP list and the namespace must match as whole strings, so the same servers listed
     * in a different order count as a mismatch.
     */
    private int checkNacos(GuUpgradePackFile pack, GuSystemGroup group) {
        String pNacosIps = pack.getNacosIps();
        String gNacosIps = group.getNacosIps();
        String pNamespace = pack.getNacosNamespace();
        String gNamespace = group.getNacosNamespace();

        if (!StringUtil.equals(pNacosIps,gNacosIps)) {
            return -1;
        }
        if (!StringUtil.equals(pNamespace,gNamespace)) {
            return -1;
        }
        // Equality was checked above, so an empty pack value means the group's value is empty too.
        if (StringUtil.isNull(pNacosIps)) { // 都为空，表示没有配置
            return 0;
        }
        return 1;
    }

    /**
     * Only the IP is compared; the URL and user copied by initFileService play no part in group
     * matching.
     */
    private int checkFileService(GuUpgradePackFile pack, GuSystemGroup group) {
        String pFsIp = pack.getFsIp();
        String gFsIp = group.getFsIp();

        if (!StringUtil.equals(pFsIp,gFsIp)) {
            return -1;
        }
        if (StringUtil.isNull(pFsIp)) { // 都为空，表示没有配置
            return 0;
        }
        return 1;
    }

    /**
     * Each init helper copies a section only when it is present; a missing section leaves the
     * record's fields null, which the check methods treat as not configured.
     */
    private void initDatabase(GusenSystemInfo info, GuUpgradePackFile result) {
        if (null == info || null == info.getDatabase()) {
            return;
        }
        GusenDataBaseInfo db = info.getDatabase();
        result.setDbUser(db.getDbUser());
        result.setDbUrl(db.getDbUrl());
        result.setDbDriver(db.getDbDriver());
    }

    private void initRedisInfo(GusenSystemInfo info, GuUpgradePackFile result) {
        if (null == info || null == info.getRedis()) {
            return;
        }
        GusenRedisInfo redis = info.getRedis();
        result.setRedisMaster(redis.getRedisMaster());
        result.setRedisMode(redis.getRedisMode());
        result.setRedisHost(redis.getRedisHost());
        result.setRedisPort(redis.getRedisPort());
        result.setRedisDb(redis.getRedisDb());

        result.setRedisClusterHost1(redis.getRedisClusterHost1());
        result.setRedisClusterHost2(redis.getRedisClusterHost2());
        result.setRedisClusterHost3(redis.getRedisClusterHost3());
        result.setRedisClusterPort1(redis.getRedisClusterPort1());
        result.setRedisClusterPort2(redis.getRedisClusterPort2());
        result.setRedisClusterPort3(redis.getRedisClusterPort3());
    }

    private void initFileService(GusenSystemInfo info, GuUpgradePackFile result) {
        if (null == info || null == info.getFileService()) {
            return;
        }
        GusenFileServiceInfo fs = info.getFileService();
        result.setFsUrl(fs.getFsUrl());
        result.setFsIp(fs.getFsIp());
        result.setFsUser(fs.getFsUser());
    }

    private void initNacosInfo(GusenSystemInfo info, GuUpgradePackFile result) {
        if (null == info || null == info.getNacos()) {
            return;
        }
        GusenNacosInfo nacos = info.getNacos();
        result.setNacosIps(nacos.getNacosIps());
        result.setNacosNamespace(nacos.getNacosNamespace());
        result.setNacosUser(nacos.getNacosUser());
    }

    /**
     * Shows the size in KB, rounded up and grouped with commas: 1536 bytes gives 1.5, truncated to
     * 1 and then raised to 2, so "2KB"; 2048 bytes gives exactly 2, so "2KB"; an empty file gives
     * "0KB".
     */
    private void initFileSize(GuUpgradePackFile result, File f) {
        result.setFileSize(f.length());

        Double d = DoubleUtil.precise(result.getFileSize().doubleValue(), 1024d, "/", 6);
        Long longlen = d.longValue();
        if (d.compareTo(Double.valueOf(longlen)) > 0) {
            longlen = longlen + 1;
        }
        String disName = Format.format("#,##0", longlen);
        result.setFileSizeName(disName+ "KB");
    }


    /**
     * Reads install pack info for a path on the client server with the given IP, without saving
     * anything; a blank ip or path is rejected first.
     */
    public GusenSystemInfo parseRemotePack(String ip , String path) {
        if (StringUtil.isBlankOne(ip, path)) {
            BaseException.throwException("请求参数无效");
        }
        SvClient client = getClientServer(ip);
        GusenApi guthon = GusenApi.init(client);
        Object result = guthon.getInstallPackInfo(path);

        if(null == result) {
            BaseException.throwException("解析安装目录失败，请确认您填写的安装目录是否正确");
        }

        String json = null;
        // The API may return ready JSON text or an object; both are turned into a JSON string so a
        // single fromJson call builds the result.
        if (result instanceof String) {
            json = (String )result;
        } else {
            json = StringUtil.toJson(result);
        }

        return StringUtil.fromJson(json, GusenSystemInfo.class);
    }

}
