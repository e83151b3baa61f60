/*
 * Validates an uploaded install package and extracts its version information, and fills in the
 * display sizes of a run-pack record. parse unzips the archive into a temporary directory and
 * calls checkPackType, getRunVersionFromJar and getPackDateVersion in that order. All three read
 * files below BOOT-INF inside the extracted tree. The main jar is recognised by a fixed set of
 * name prefixes in BOOT-INF/lib, and those prefixes decide both the accepted package type and
 * which properties file holds the build version. Validation failures are reported through
 * BaseException.throwException, and parse deletes the temporary directory on every path.
 */
package com.lorrilio.saas.servo.center.admin.installpack;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;
import com.lorrilio.saas.servo.center.admin.installpack.bean.PackVersion;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackFileParse {

    private static Logger log= LoggerFactory.getLogger(PackFileParse.class);

    /**
     * Unzips srcFile into a GUID-named folder under the temp path, so concurrent uploads do not
     * share a directory. The type check runs before any version is read. The returned PackVersion
     * holds the build version and the trimmed date version.
     */
    public static PackVersion parse(int packType, File srcFile){
        //解压压缩包到临时目录
        String tempExtFilePath=String.format("%s/%s", GdFilePath.getTempPath(),StringUtil.GUID());
        PackVersion result=new PackVersion();
        try{
            boolean unzipped=Zip.unzip(srcFile.getPath(),tempExtFilePath);
            if(!unzipped){
                BaseException.throwException("解压缩失败");
            }
            //判断包类型
            checkPackType(packType,tempExtFilePath);
            //找到mainVersion
            String version=getRunVersionFromJar(tempExtFilePath);
            //找到dateVersion
            String dateVersion= getPackDateVersion(tempExtFilePath);
            dateVersion=dateVersion.trim();
            //开始装填结果

            result.setDateVersion(dateVersion);
            result.setMainVersion(version);
            return result;

        }catch (BaseException e) {
            // A validation message is rethrown prefixed with "文件格式错误:", while any other exception
            // is logged with its stack and reported only as "文件格式错误".
            log.error("解析包失败："+e.getMessage());
            BaseException.throwException("文件格式错误:{}",e.getMessage());
        }catch (Exception e) {
            log.error("解压缩升级文件失败：" + e.getMessage(), e);
            BaseException.throwException("文件格式错误");
        }finally {
            //删除临时目录
            FileUtil.deleteDir(tempExtFilePath);
            tempExtFilePath=null;
        }
        return null;
    }

    /**
     * An empty file leaves pack unchanged. Otherwise it stores the byte count with thousands
     * separators and a KB figure that is always rounded up.
     */
    public static void setFileLength(File srcFile, OpRunPack pack){
        //按字节来算
        File file= new File(srcFile.getPath());
        Long fileLength =file.length();
        if(NumberTools.isZero(fileLength)){
            return;
        }
        pack.setFileLength(Format.format("#,##0",fileLength));
        //按KB来算
        Double sizeKb= DoubleUtil.precise (Double.valueOf(fileLength),1024d,"/",6);
        Long longlen=sizeKb.longValue();
        if(sizeKb.compareTo(longlen.doubleValue())>0){
            longlen+=1;
        }
        String disName=Format.format("#,##0",longlen);
        pack.setFileDisLength(disName+"KB");
    }

    /**
     * Finds the product jar in BOOT-INF/lib and returns its golden.build.version property. If that
     * key is absent, Properties returns null.
     */
    public static String getRunVersionFromJar(String tempExtFilePath){
        String dirPath=String.format("%s/BOOT-INF/lib",tempExtFilePath);
        File file=new File(dirPath);
        if(!file.exists()){
            BaseException.throwException("解压缩包中没有找到[{}]目录",dirPath);
        }
        String [] files=file.list();
        String runFileName="golden-faas-run-";//1.0-SNAPSHOT.jar 升级包
        String openFileName = "golden-faas-open-local-apps-";//资源服务器
        String upgradeFileName = "golden-faas-upgrade-client-";//客户端
        String servoFileName = "golden-servo-client-";//客户端
        String servoCenterFileName = "golden-servo-center-";
        String webscoketFileName = "golden-cloud-websocket-app-";//消息服务
        String runJarFile=null;
        // The first listed name matching any of the six prefixes wins. File.list gives no
        // guaranteed order, so if several are present, which one is chosen is not fixed.
        for(String f:files){
            if(f.startsWith(runFileName)){
                runJarFile=f;
                break;
            }else if(f.startsWith(openFileName)){
                runJarFile=f;
                break;
            }else if(f.startsWith(upgradeFileName)){
                runJarFile=f;
                break;
            }else if(f.startsWith(servoFileName)){
                runJarFile=f;
                break;
            }else if(f.startsWith(servoCenterFileName)){
                runJarFile=f;
                break;
            }else if(f.startsWith(webscoketFileName)){
                runJarFile=f;
                break;
            }
        }
        if(null==runJarFile){
            BaseException.throwException("升级包格式错误，没有找到golden-faas-run-1.0-SNAPSHOT.jar文件");
        }
        //加载配置项
        String configFile="application-gusen.properties";//1.0-SNAPSHOT.jar 升级包
        // Jars with the golden-faas-run- prefix keep application-gusen.properties; the other five
        // prefixes map to their own file. No two prefixes overlap, so at most one override
        // applies.
        if(runJarFile.startsWith(openFileName)) {
            configFile="application-openlocal.properties";
        }
        if(runJarFile.startsWith(upgradeFileName)) {
            configFile="application-upgrade.properties";
        }
        if(runJarFile.startsWith(servoFileName)) {
            configFile="application-servowebs.properties";
        }
        if(runJarFile.startsWith(servoCenterFileName)) {
            configFile="application-servo.properties";
        }
        if(runJarFile.startsWith(webscoketFileName)) {
            configFile="application-websocket.properties";
        }
        // The properties file is read from inside the jar without unpacking it; a null result is
        // treated as the file being missing.
        byte [] buffer= FileUtil.loadJarFileData(dirPath+"/"+runJarFile,configFile);
        if(null==buffer){
            //未找到配置文件
            String msg="golden-faas-run-1.0-SNAPSHOT.jar文件中没有包含application-gusen.properties文件";
            BaseException.throwException(msg);
        }
        InputStream propsStream=new ByteArrayInputStream(buffer);
        Properties props=new Properties();
        try{
            props.load(propsStream);
        }catch(IOException e){
            BaseException.throwException("application-gusen.properties文件读取失败，可能是格式错误？");
        }
        //开始取版本号
        return props.getProperty("golden.build.version");
    }

    /**
     * Reads BOOT-INF/classes/version as UTF-8; a null read is reported as a missing version file,
     * and parse trims the result.
     */
    private static String getPackDateVersion(String tempExtFilePath) throws IOException {
        String dirPath=String.format("%s/BOOT-INF/classes/version",tempExtFilePath);
        File file=new File(dirPath);
        byte[] buffer=FileUtil.readFile(file);
        if(null==buffer){
            BaseException.throwException("升级包文件未包含版本文件信息");
        }
        //读取
        return new String(buffer,"utf-8");
    }

    /**
     * 判断包类型
     * @param packType
     * @param tempExtFilePath
     */
    private static void checkPackType(Integer packType,String tempExtFilePath){
        // Scans BOOT-INF/lib to set one flag per product kind, then checks the flag that matches
        // packType.
        String dirPath=String.format("%s/BOOT-INF/lib",tempExtFilePath);
        File file=new File(dirPath);
        if(!file.exists()){
            BaseException.throwException("解压缩包中没有找到[{}]目录",dirPath);
        }
        String [] files=file.list();
        boolean isHaveRun=false;
        boolean isHaveBasic=false;
        boolean isHaveDev=false;
        boolean isOpenLocal =false;
        boolean isUpgrade =false;

        boolean isServoClient =false;
        boolean isServoCenter =false;

        boolean isWebsocket =false;
        for(String f:files){
            // The -api- jars are skipped first because their names would otherwise match the
            // broader golden-faas-basic- and golden-faas-run- prefixes below.
            if(f.startsWith("golden-faas-basic-api-")){
                //跳过
                continue;
            }
            if(f.startsWith("golden-faas-run-api-")){
                //跳过
                continue;
            }

            // These types end the scan at their first match, so flags for names listed after it
            // stay false.
            if(f.startsWith("golden-servo-client-")){
                isServoClient =true;
                break;
            }

            if(f.startsWith("golden-servo-center-")){
                isServoCenter =true;
                break;
            }

            if(f.startsWith("golden-cloud-websocket-app-")){
                isWebsocket =true;
                break;
            }

            // The run, basic and dev flags accumulate, and the scan stops early once all three are
            // set.
            if(f.startsWith("golden-faas-run-")){
                isHaveRun=true;
                if(isHaveBasic&&isHaveDev){
                    break;
                }
            }
            if(f.startsWith("golden-faas-upgrade-client-")){
                isUpgrade =true;
                break;
            }
            // Open-local does not stop the scan, so later names can still set other flags.
            if(f.startsWith("golden-faas-open-local-apps-")){
                isOpenLocal =true;
            }
            if(f.startsWith("golden-faas-basic-")){
                isHaveBasic=true;
                if(isHaveRun&&isHaveDev){
                    break;
                }
            }
            if(f.startsWith("golden-faas-dev-")){
                isHaveDev=true;
                if(isHaveRun&&isHaveBasic){
                    break;
                }
            }
        }
        // Types 5, 4, 6, 8 and 9 each need only their own flag. Any other value falls through to
        // the run/basic/dev rules.
        if(packType.intValue()==5){
            if(!isUpgrade){
                BaseException.throwException("当前包不是[升级工具]包，不允许上传");
            }
            return;
        }
        if(packType.intValue()==4){
            if(!isOpenLocal){
                BaseException.throwException("当前包不是[资源管理]包，不允许上传");
            }
            return;
        }
        if(packType.intValue()==6){
            if(!isServoClient){
                BaseException.throwException("当前包不是[伺服客户端]包，不允许上传");
            }
            return;
        }
        if(packType.intValue()==8){
            if(!isServoCenter){
                BaseException.throwException("当前包不是[伺服中心]包，不允许上传");
            }
            return;
        }

        if(packType.intValue()==9){
            if(!isWebsocket){
                BaseException.throwException("当前包不是[消息服务]包，不允许上传");
            }
            return;
        }

        // Every remaining type needs a golden-faas-run- jar.
        if(!isHaveRun){
            BaseException.throwException("当前包不是升级包，请核实您上传的文件是否正确");
        }
        // typeName names the target environment in the error text: 1 is 运行, 2 is 基础, and any other
        // value is 开发.
        String typeName="开发";
        if(packType.intValue()==1){
            typeName="运行";
        }else if(packType.intValue()==2){
            typeName="基础";
        }
        // Dev takes precedence over basic, and basic over plain run. Example: a lib folder with
        // run and basic jars but no dev jar counts as 基础, so it passes only for type 2, and type 1
        // fails with "...不允许上传到运行环境".
        if(isHaveDev){
            if(packType.intValue()!=3){
                BaseException.throwException("当前包是[开发]包，不允许上传到{}环境",typeName);
            }
        }else if(isHaveBasic){
            if(packType.intValue()!=2){
                BaseException.throwException("当前包是[基础]包，不允许上传到{}环境",typeName);
            }
        }else{
            if(packType.intValue()!=1){
                BaseException.throwException("当前包是[运行]包，不允许上传到{}环境",typeName);
            }
        }
    }


}
