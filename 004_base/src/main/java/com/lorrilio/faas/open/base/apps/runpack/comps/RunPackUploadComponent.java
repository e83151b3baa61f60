/*
 * Validates an uploaded Spring Boot jar and installs it as the current pack for a pack type.
 * upload checks the inputs and unzips the jar into a throwaway directory. From the BOOT-INF
 * contents it confirms the pack type, reads the build version and the date version, and lets an
 * optional CheckVersionEvent reject the date version. It then moves the jar under the file root to
 * /runpack, with a name built from both versions. It updates the pack record through
 * RunPackService and deletes the previously recorded file when the name changed. Rejections during
 * validation remove the temporary upload and its empty parent directories.
 */
package com.lorrilio.faas.open.base.apps.runpack.comps;

import com.lorrilio.faas.open.base.apps.runpack.service.RunPackService;
import com.lorrilio.faas.open.base.common.GdBaseVar.RUN_PACK;
import com.lorrilio.faas.open.base.common.OpenFilePath;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 升级包上传组件
 */
@Component
public class RunPackUploadComponent extends BaseBusiness {
    /**
     * Supplies the pack record for a type, the earlier version record, and the final update.
     */
    @Autowired
    private RunPackService runPackService;

    /**
     * 上传升级包
     *
     * @param packType 包类型
     * @param filePath 上传文件路径
     * @param packName 升级包名称
     * @param checkEvent 版本检查事件
     * @return com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack
     */
    public OpRunPack upload(Integer packType, String filePath, String packName, CheckVersionEvent checkEvent) {
        // Delegates with removeOld true, so a replaced version file is deleted.
        return this.upload(packType, filePath, packName, checkEvent, true);
    }

    /**
     * 上传升级包
     *
     * @param packType 包类型
     * @param filePath 上传文件路径
     * @param packName 升级包名称
     * @param checkEvent 版本检查
     * @param removeOld 是否删除旧包
     * @return com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack
     */
    public OpRunPack upload(Integer packType, String filePath, String packName, CheckVersionEvent checkEvent, boolean removeOld) {
        StringUtil.checkInput(filePath, "上传文件路径必须填写");
        // A missing or zero type is rejected before any lookup. A temp file that does not exist is
        // rejected without cleanup, because there is nothing to delete.
        if (null == packType || 0 == packType) {
            BaseException.throwException("包类型必须传值，请重新上传文件");
        }
        OpRunPack runPack = runPackService.getRunPack(packType);
        if (null == runPack) {
            BaseException.throwException("包类型[{}]错误，没有找到对应的包类型", packType);
        }
        File tempFile = new File(filePath);
        if (!tempFile.exists()) {
            log.error("文件不存在：" + filePath);
            BaseException.throwException("上传临时文件[{}]不存在", filePath);
        }
        String fileType = FileUtil.getFileType(tempFile.getName());
        if (!StringUtil.equalsIgnoreCase("jar", fileType)) {
            removeTempUploadFile(tempFile);
            BaseException.throwException("文件格式错误只能上传JAR文件");
        }
        // Each call unzips into its own GUID directory under the temp path, and the finally block
        // deletes it whatever the outcome.
        String unzipDir = String.format("%s/%s", OpenFilePath.getTempPath(), StringUtil.GUID());
        String runVersion = null;
        String dateVersion = null;
        // The length is recorded from the uploaded jar before unzipping, while the file is still
        // at its temp location.
        this.setFileLength(tempFile, runPack);
        try {
            Zip.unzip(tempFile.getPath(), unzipDir);
            this.checkPackType(packType, unzipDir);
            runVersion = this.getRunVersionFromJar(unzipDir);
            dateVersion = this.getPackDateVersion(unzipDir);
            // The version file may carry surrounding whitespace such as a trailing newline, so it
            // is trimmed before the check and before it goes into the file name.
            dateVersion = dateVersion.trim();
            if (null != checkEvent) {
                checkEvent.check(dateVersion);
            }
        } catch (BaseException e) {
            log.error("解析包失败：" + e.getMessage());
            removeTempUploadFile(tempFile);
            BaseException.throwException("文件格式错误:{}", e.getMessage());
        } catch (Exception e) {
            log.error("解压缩升级文件失败：" + e.getMessage(), e);
            removeTempUploadFile(tempFile);
            BaseException.throwException("文件格式错误");
        } finally {
            FileUtil.deleteDir(unzipDir);
            unzipDir = null;
        }
        String targetName = "";
        if (RUN_PACK.RUN == packType) {
            targetName = "gusenrun-%s.%s.jar";
        } else if (RUN_PACK.BASIC == packType) {
            targetName = "gusenbasic-%s.%s.jar";
        } else {
            targetName = "gusendev-%s.%s.jar";
        }
        // The first format only wraps the pattern, so its %s placeholders stay literal. The second
        // format fills them: RUN with "1.2.0" and "7" gives /runpack/gusenrun-1.2.0.7.jar. Types
        // other than RUN and BASIC use the dev prefix.
        targetName = String.format("/runpack/%s", targetName);
        targetName = String.format(targetName, runVersion, dateVersion);
        // The versions come from inside the jar. A value containing / or .. would place the
        // resolved file outside the runpack directory, so such names are rejected.
        if (!isInRunPackDir(targetName)) {
            log.error("升级包版本信息错误：" + targetName);
            removeTempUploadFile(tempFile);
            BaseException.throwException("文件格式错误");
        }
        // 先做一次查询，如果文件名称没变化，就不删除旧版本的文件
        OpRunPackVersions oldVersions = runPackService.getPackVersions(packType, runVersion);
        // 版本比较
        boolean isNewer = true;
        if (StringUtil.isNotNull(runPack.getVersion())) {
            long oldVersionNum = StringUtil.getVersionNumber(runPack.getVersion());
            long newVersionNum = StringUtil.getVersionNumber(runVersion);
            // An equal version counts as newer. A record without a version also counts as newer.
            isNewer = oldVersionNum <= newVersionNum;
        }
        this.saveFileToLocal(tempFile, targetName);
        // The jar has already been renamed away, so this call mainly prunes the now empty temp
        // directories.
        this.removeTempUploadFile(tempFile);
        runPack.setVersion(runVersion);
        runPack.setFilePath(targetName);
        runPack.setPackName(packName);
        runPack.setDateVersion(dateVersion);
        runPackService.updatePackInfo(runPack, isNewer);
        // 如果数据库中记录的文件名和新上传的文件名不一致，则认为版本变化了，所以需要删除原来旧版的版本文件
        if (null != oldVersions && removeOld) {
            // The old file is kept when its path equals the new target; deleting it then would
            // remove the jar that was just saved.
            if(!StringUtil.equals(targetName, oldVersions.getFilePath())){
                removeFileFromLocal(oldVersions.getFilePath());
            }
        }
        return runPack;
    }

    /**
     * 设置文件长度
     *
     * @param file 文件
     * @param runPack 数据信息
     * @return void
     */
    private void setFileLength(File file, OpRunPack runPack){
        Long length = file.length();
        // A zero-length file leaves both length fields unset.
        if(NumberTools.isZero(length)){
            return;
        }
        // 1、获取文件大小，单位字节
        runPack.setFileLength(Format.format("#,##0",length));
        // 2、显示用的文件大小，单位K，不足1K按1K向上取整
        Double kb = DoubleUtil.precise(length.doubleValue(), 1024d, "/", 6);
        Long kbLong = kb.longValue();
        if(kb.compareTo(kbLong.doubleValue()) > 0){
            kbLong++;
        }
        String formatted = Format.format("#,##0", kbLong);
        runPack.setFileDisLength(formatted + "KB");
    }

    /**
     * 判断目标文件是否直接位于升级包目录中
     *
     * @param targetPath
     * @return boolean
     */
    private boolean isInRunPackDir(String targetPath) {
        try {
            // Both paths are canonicalized, so . and .. segments are resolved before the parent
            // directories are compared.
            File dir = new File(String.format("%s/runpack", OpenFilePath.getFilePath())).getCanonicalFile();
            File target = new File(String.format("%s/%s", OpenFilePath.getFilePath(), targetPath)).getCanonicalFile();
            return dir.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 保存文件到本地
     *
     * @param source
     * @param targetPath
     * @return void
     */
    private void saveFileToLocal(File source, String targetPath) {
        String fullPath = String.format("%s/%s", OpenFilePath.getFilePath(), targetPath);
        File target = new File(fullPath);
        // An existing target is deleted first because renameTo may not overwrite. Otherwise the
        // runpack directory is created if needed.
        if (target.exists()) {
            target.delete();
        } else {
            target.getParentFile().mkdirs();
        }
        boolean renamed = source.renameTo(target);
        if (!renamed) {
            // renameTo失败不会抛异常
            BaseException.throwException("移动文件失败");
        }
    }

    /**
     * 删除本地文件
     *
     * @param path
     * @return void
     */
    public void removeFileFromLocal(String path) {
        // The path is relative to the file root, the same form stored as the pack file path. A
        // missing file is ignored, and the result of delete is not checked.
        String fullPath = String.format("%s/%s", OpenFilePath.getFilePath(), path);
        File file = new File(fullPath);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * 检查程序包
     *
     * @param packType
     * @param tmpDir
     * @return void
     */
    private void checkPackType(Integer packType, String tmpDir) {
        String libPath = String.format("%s/BOOT-INF/lib", tmpDir);
        File libDir = new File(libPath);
        if (!libDir.exists()) {
            BaseException.throwException("解压缩包中没有找到[{}]目录", libPath);
        }
        String[] names = libDir.list();
        boolean hasRun = false;
        boolean hasBasic = false;
        boolean hasDev = false;
        for (String name : names) {
            // The api jars share the run and basic prefixes, so they are skipped first; otherwise
            // they would set the wrong flags.
            if (name.startsWith("golden-faas-basic-api-") || name.startsWith("golden-faas-run-api-")) {
                continue;
            }
            if (name.startsWith("golden-faas-run-")) {
                hasRun = true;
                // The scan stops early only once all three kinds have been seen.
                if (hasBasic && hasDev) {
                    break;
                }
            }
            if (name.startsWith("golden-faas-basic-")) {
                hasBasic = true;
                if (hasRun && hasDev) {
                    break;
                }
            }
            if (name.startsWith("golden-faas-dev-")) {
                hasDev = true;
                if (hasRun && hasBasic) {
                    break;
                }
            }
        }
        // Every pack must contain the run jar. A dev jar makes it a dev pack and, failing that, a
        // basic jar makes it a basic pack. For example, a lib with run and basic jars must be
        // uploaded as BASIC.
        if (!hasRun) {
            BaseException.throwException("当前包不是升级包，请核实您上传的文件是否正确");
        }
        // typeName names the target environment that was requested, used only in the rejection
        // messages.
        String typeName = packType == RUN_PACK.RUN ? "运行" : packType == RUN_PACK.BASIC ? "基础" : "开发";
        if (hasDev) {
            if (packType != RUN_PACK.DEV) {
                BaseException.throwException("当前包是[开发]包，不允许上传到{}环境", typeName);
            }
        } else if (hasBasic) {
            if (packType != RUN_PACK.BASIC) {
                BaseException.throwException("当前包是[基础]包，不允许上传到{}环境", typeName);
            }
        } else {
            if (packType != RUN_PACK.RUN) {
                BaseException.throwException("当前包是[运行]包，不允许上传到{}环境", typeName);
            }
        }
    }

    /**
     * 获取运行版本
     *
     * @param dirPath
     * @return java.lang.String
     */
    private String getRunVersionFromJar(String dirPath) {
        String libPath = String.format("%s/BOOT-INF/lib", dirPath);
        File libDir = new File(libPath);
        if (!libDir.exists()) {
            BaseException.throwException("解压缩包中没有找到[{}]目录", libPath);
        }
        String[] names = libDir.list();
        String runJarName = null;
        for (String name : names) {
            // The first run jar in listing order that is not an api jar is taken.
            if (name.startsWith("golden-faas-run-api-") || !name.startsWith("golden-faas-run-")) {
                continue;
            }
            runJarName = name;
            break;
        }
        if (null == runJarName) {
            BaseException.throwException("升级包格式错误，没有找到golden-faas-run-1.0-SNAPSHOT.jar文件");
        }
        // The properties file is read from inside the nested run jar, not from the unzipped tree.
        byte[] jarData = FileUtil.loadJarFileData(libPath + "/" + runJarName, "application-gusen.properties");
        if (null == jarData) {
            BaseException.throwException("golden-faas-run-1.0-SNAPSHOT.jar文件中没有包含application-gusen.properties文件");
        }
        InputStream stream = new ByteArrayInputStream(jarData);
        Properties props = new Properties();
        try {
            props.load(stream);
        } catch (IOException e) {
            BaseException.throwException("application-gusen.properties文件读取失败，可能是格式错误？");
        }
        // Returns null when golden.build.version is absent from the properties.
        return props.getProperty("golden.build.version");
    }

    /**
     * 获取升级包的版本
     *
     * @param dirPath
     * @return java.lang.String
     */
    private String getPackDateVersion(String dirPath) throws IOException {
        String versionPath = String.format("%s/BOOT-INF/classes/version", dirPath);
        File versionFile = new File(versionPath);
        // The date version is read from BOOT-INF/classes/version in the unzipped tree and decoded
        // as UTF-8.
        byte[] data = FileUtil.readFile(versionFile);
        if (null == data) {
            BaseException.throwException("升级包文件未包含版本文件信息");
        }
        return new String(data, "utf-8");
    }

    /**
     * 删除临时路径
     *
     * @param file
     * @return void
     */
    private void removeTempUploadFile(File file) {
        // 删除上传的临时文件，再逐级删除上级目录（最多四级），目录非空删除失败即停止
        file.delete();
        // File.delete removes only empty directories, so the pruning stops at the first ancestor
        // that still holds other files.
        boolean deleted = file.getParentFile().delete();
        if (!deleted) {
            return;
        }
        File dir = file.getParentFile().getParentFile();
        deleted = dir.delete();
        if (!deleted) {
            return;
        }
        dir = dir.getParentFile();
        deleted = dir.delete();
        if (!deleted) {
            return;
        }
        dir = dir.getParentFile();
        dir.delete();
    }

    /**
     * Callback that receives the trimmed date version inside the upload's try block. Throwing a
     * BaseException rejects the upload with its message and removes the temp file.
     */
    public interface CheckVersionEvent {
        /**
         * 事件方法
         *
         * @param dateVersion 日期版本号
         * @return void
         */
        void check(String dateVersion);
    }
}
