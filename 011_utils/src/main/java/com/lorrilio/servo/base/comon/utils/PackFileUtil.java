/*
 * Reads deployment metadata for a system, from either a packaged zip or an installed directory,
 * and assembles it into a GusenSystemInfo; a separate, lighter reader handles the info.json of
 * partial upgrade zips. For a pack, loadPackFile extracts the main jar, the properties files and
 * the routeconfig data into a random temp directory, decides the pack type from what was
 * extracted, reads everything, and then deletes the directory. For an installed directory,
 * loadInstallPathInfo reads properties from its libs folder and takes systemId and the platform
 * flag from inside the main jar. Both paths end in loadServerInfo, which extracts version files
 * from the main jar and from a jar nested in it, reads them, then deletes them. Routeconfig data
 * files are DES-decrypted with a key derived from the systemId and then deserialized.
 */
package com.lorrilio.servo.base.comon.utils;

import com.lorrilio.faas.basic.domain.model.basesetup.GdSystem;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.io.props.PropsTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SerializableUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;
import com.lorrilio.saas.servo.api.bean.pack.GusenDataBaseInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenFileServiceInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenNacosInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenPartPackInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenRedisInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenServiceInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenSystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 功能描述：打包文件工具
 */
public class PackFileUtil{
    
    /**
     * Eight character positions into the MD5 hex string of a systemId. desDecFileData concatenates
     * the characters at these indexes, in this order, into the decryption key, so changing the
     * list changes the key used for every routeconfig data file.
     */
    public static List<Integer> macseqs = Arrays.asList(31,3,11,23,17,7,13,27);//从md5中取字符组成解密密钥的序列
    
    /**
     * Pack kinds as int codes. getPackType returns one of them, and the result of
     * loadPartUpgradePackInfo carries one of them, or the extra value 3, as its pack flag.
     */
    public final static class PACK_TYPE {
        public final static int UNKNOW = 0;//未知
        public final static int BASIC = 1;//平台包
        public final static int RUN = 2;//运行包
    }
    
    /**
     * Reads info.json from the root of a partial upgrade zip and maps its string fields into a
     * GusenPartPackInfo. It returns null instead of throwing when the file is missing, is not
     * named .zip, lacks info.json, does not start like a JSON object, or lacks systemId or
     * namespace.
     */
    public static GusenPartPackInfo loadPartUpgradePackInfo(String zipfile) {
        File file = new File(zipfile);
        if(!file.exists()) {
            return null;
        }
        if(!file.getName().toLowerCase().endsWith(".zip")) {
            return null;//非zip压缩文件，直接返回
        }
        // The zip is read through jar-file access; a null buffer means the entry could not be
        // loaded.
        byte[] buffer = FileUtil.loadJarFileData(file.getPath(),"/info.json");
        if(null==buffer) {
            return null;//非正常文件
        }
        String json = new String(buffer,StandardCharsets.UTF_8);
        // Only a leading brace is checked; input that starts with one but is not valid JSON is
        // left to fromJson.
        if(!json.startsWith("{")) {
            return null;//文件内容格式错误
        }
        // The JSON is read as a flat map, so every get below assumes the value is a string.
        @SuppressWarnings("unchecked")
        Map<String, String> data = StringUtil.fromJson(json,HashMap.class);
        //校验参数有效
        String systemId = data.get("systemId");
        String namespace = data.get("namespace");
        if(StringUtil.isNull(systemId) || StringUtil.isNull(namespace)) {
            return null;
        }
        // A missing packType counts as upgradepack, which makes the pack flag RUN; any other
        // explicit value falls through to the content checks below.
        String packType = data.get("packType");
        if(StringUtil.isNull(packType)) {
            packType = "upgradepack";
        }
        int pt = StringUtil.equals("upgradepack",packType)?PackFileUtil.PACK_TYPE.RUN:PackFileUtil.PACK_TYPE.UNKNOW;
        // For types other than upgradepack the zip contents decide: an entry matched by the
        // service.sh filter, or else by the basic-pack.zip filter, makes it BASIC; otherwise the
        // flag becomes 3.
        if(0==pt){
            List<String> ls = FileUtil.loadJarFileNames(file.getPath(),"/","service.sh");
            if(ls.size()>0) {
                pt = PackFileUtil.PACK_TYPE.BASIC;
            }else {
                ls = FileUtil.loadJarFileNames(file.getPath(),"/","basic-pack.zip");
                if(ls.size()>0) {
                    pt = PackFileUtil.PACK_TYPE.BASIC;
                 }else {
                    pt = 3;//其它扩展预留
                 }
            }
        }
        GusenPartPackInfo result = new GusenPartPackInfo();
        result.setSystemId(systemId);
        result.setNamespace(namespace);
        result.setMainVersion(data.get("gsMainVersion"));
        result.setDateVersion(data.get("gsDateVersion"));
        result.setPrdVersion(data.get("prdVersion"));
        result.setRunVersion(data.get("runVersion"));
        result.setCodeVersion(data.get("codeVersion"));
        result.setPartId(data.get("partId"));
        result.setPackRemark(data.get("remark"));
        result.setDate(data.get("date"));
        // The raw packType string is stored, null when absent, even though the defaulted value was
        // used for the flag above.
        result.setPackType(data.get("packType"));
        result.setProcName(data.get("procName"));
        result.setConfName(data.get("confName"));
        result.setBuilder(data.get("builder"));
        result.setPackTaskId(data.get("taskId"));
        result.setPackFlag(pt);
        // exportType is optional; when present it must be an integer string, or Integer.parseInt
        // throws NumberFormatException.
        String buildType = data.get("exportType");
        if(StringUtil.isNotNull(buildType)) {
            result.setBuildType(Integer.parseInt(buildType));
        }
        return result;
    }

    /**
     * 加载安装目录信息
     * 
     * @param args
     * @throws Exception 
     */
    public static void main(String[] args) throws Exception {
        // Runs loadInstallPathInfo on a fixed local directory and prints the result as JSON.
        String path = "D:\\apps\\basic8081";
        GusenSystemInfo info = loadInstallPathInfo(path);
        System.out.println(StringUtil.toJson(info));
    }
    
    
    
    /**
     * 加载安装包信息
     * 
     * @param packFile  安装包文件（必须是zip格式的安装包）
     */
    public static GusenSystemInfo loadPackFile(String packFile){
        // The rest of the method assumes both checks passed and the pack file exists.
        if(StringUtil.isNull(packFile)) {
            BaseException.throwException("请传值打包文件");
        }
        File file = new File(packFile);
        if(!file.exists()) {
            BaseException.throwException("打包文件不存在");
        }
        // Every extracted file goes into a fresh random temp directory. The finally block removes
        // it whether reading succeeds or throws, so all data must be read before returning.
        String dstPath = GdFilePath.getRandTempPath();
        try {
            String jarfile = exportFile(packFile,dstPath);
            // 判断是否为基础平台包
            int packType = getPackType(dstPath);
            return loadPackFile(dstPath,jarfile,1==packType);
        }finally {
            FileUtil.deleteDir(dstPath);
        }
    }
    
    /**
     * 导出文件
     * 
     * @param packFile  安装的压缩文件
     * @param dstPath   导出目录
     */
    private static String exportFile(String packFile ,String dstPath) {
        // Root-level .jar entries mean a platform pack, whose main jar name starts with
        // gusenbasic-. With none, the pack is treated as a run pack and its main jar is looked up
        // under run-pack with the prefix run-pack/gusenrun-. The first matching name wins.
        List<String> list = FileUtil.loadJarFileNames(packFile,"/",".jar");
        boolean isBasic = true;
        if(list.isEmpty()) {
            isBasic = false;
            list = FileUtil.loadJarFileNames(packFile,"/run-pack",".jar");
        }
        String jarfile = null;
        for(String file : list) {
            if(isBasic) {
                if(!file.startsWith("gusenbasic-")) {
                    continue;
                }
                jarfile = file;
            }else {
                if(!file.startsWith("run-pack/gusenrun-")) {
                    continue;
                }
                jarfile = file;
            }
            break;
        }
        // Without a main jar nothing else can be read, so the export stops here.
        if(null==jarfile) {
            BaseException.throwException("打包文件格式错误：未找到主运行jar文件");
        }
        File file = new File(jarfile);
        // The main jar is written flat into dstPath under its bare file name, which is also the
        // name returned to the caller.
        exportFile(packFile,jarfile,dstPath,file.getName());
        String appconf = "application-conf.properties";
        String bootstp = "bootstrap.properties";
        if(isBasic) {
            // The two properties files are flattened to the root of dstPath, so later code reads
            // them from the same place for either pack type; the routeconfig files keep their
            // subfolder.
            exportFile(packFile,String.format("libs/%s",appconf),dstPath,appconf);
            exportFile(packFile,String.format("libs/%s",bootstp),dstPath,bootstp);
            exportFile(packFile,"routeconfig/systemId",dstPath,"routeconfig/systemId");
            exportFile(packFile,"routeconfig/GdSystem",dstPath,"routeconfig/GdSystem");
        }else {
            exportFile(packFile,String.format("run-pack/libs/%s",appconf),dstPath,appconf);
            exportFile(packFile,String.format("run-pack/libs/%s",bootstp),dstPath,bootstp);
            
            // A run pack carries the platform pack as a nested zip. It must be written to disk
            // first, because the routeconfig entries are then read from that extracted copy; its
            // presence in dstPath is also what getPackType later reads as RUN.
            exportFile(packFile,"basic-pack.zip",dstPath,"basic-pack.zip");
            //导出嵌套zip文件中的routeconfig目录下数据
            String basicpack = String.format("%s/basic-pack.zip",dstPath);
            exportFile(basicpack,"routeconfig/systemId",dstPath,"routeconfig/systemId");
            exportFile(basicpack,"routeconfig/GdSystem",dstPath,"routeconfig/GdSystem");
        }
        return file.getName();
    }
    
    /**
     * 导出打包文件中的文件
     * 
     * @param packFile
     * @param sourcefile
     * @param dstPath
     * @param outfile
     */
    private static void exportFile(String packFile , String sourcefile , String dstPath , String outfile ) {
        try {
            // outfile may contain a subfolder, e.g. routeconfig/systemId, so missing parent
            // directories are created before writing.
            String dstFile = String.format("%s/%s", dstPath,outfile);
            File dst = new File(dstFile);
            if(!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            // An entry that is not in the archive writes nothing, because the inner call returns
            // 0; only exceptions, such as I/O errors, become a BaseException carrying the message.
            exportFile(packFile,sourcefile,dst);
        }catch(Exception e) {
            e.printStackTrace();
            BaseException.throwException("导出文件失败：{}",e.getMessage());
        }
    }
    
    /**
     * 导出打包文件中的文件
     * 
     * @param packfile
     * @param name 数据文件名
     * @param dstFile  目标文件
     * @throws IOException
     */
    private static int exportFile(String packfile,String name,File dstFile) throws IOException{
        // Returns 1 after copying the entry named exactly name to dstFile, or 0 without creating
        // dstFile when no entry has that name.
        InputStream is = null;
        JarFile jarfile = null;
        FileOutputStream osfile = null;
        try{
            jarfile = new JarFile(packfile);
            Enumeration<JarEntry> entries = jarfile.entries();
            JarEntry entry = null;
            // Linear scan for an exact entry-name match, so callers pass names without a leading
            // slash, e.g. BOOT-INF/classes/version.
            while(entries.hasMoreElements()){
                JarEntry jarEntry = entries.nextElement();
                String fname = jarEntry.getName();
                if(fname.equals(name)){
                    entry = jarEntry;
                    break;
                }
            }
            if(null==entry){
                return 0;//文件不存在
            }
            // The output file is opened only once the entry is known to exist, so a missing entry
            // leaves no empty file behind.
            osfile = new FileOutputStream(dstFile);
            is = jarfile.getInputStream(getJarEntry(entry,jarfile,name));
            // Copies in 100 KB chunks until read reports end of entry.
            while(true){
                byte[] buf = new byte[1024*100];
                int i = is.read(buf);
                if(i>0){
                    osfile.write(buf,0,i);
                }else {
                    break;
                }
            }
            return 1;
        }finally{
            // All three resources are closed here whichever way the method exits, including the
            // early return of 0.
            if(null!=is){
                is.close(); 
            }
            if(null!=jarfile){
                jarfile.close(); 
            }
            if(null!=osfile){
                osfile.close(); 
            }
        }
    }
    
    /**
     * 获取数据条目：目录条目时取其下以suffix结尾的文件条目
     * 
     * @param entry
     * @param jarfile
     * @param suffix
     * @return
     */
    private static JarEntry getJarEntry(JarEntry entry,JarFile jarfile,String suffix){
        // Plain file entries are used as they are.
        if(!entry.isDirectory()){
            return entry;
        }
//      OUT             BOOT-INF/lib/
//      IN              BOOT-INF/lib/spring-jdbc-5.3.5.jar
        Enumeration<JarEntry> enums = jarfile.entries();
        // For a directory such as BOOT-INF/lib/, this takes the first entry whose name starts with
        // the directory name and ends with suffix; if none does, the directory entry itself is
        // returned.
        while(enums.hasMoreElements()){
            JarEntry jarEntry = enums.nextElement();
            String name = jarEntry.getName();
            if(name.startsWith(entry.getName())){
                if(null!=suffix&&name.endsWith(suffix)){
                    entry = jarEntry;
                    break;//找到我们需要的文件了
                }
           }
        }
        return entry;
    }
    
    /**
     * 加载安装包信息
     * 
     * @param dstPath   安装包解压路径
     * @param jarfile   
     * @param isBasic
     * @return
     */
    private static GusenSystemInfo loadPackFile(String dstPath , String jarfile ,boolean isBasic) {
        // isBasic is stored as 1 or 0.
        GusenSystemInfo system = new GusenSystemInfo();
        system.setIsBasic(isBasic?1:0);
        // All properties come from the application-conf.properties that exportFile flattened into
        // dstPath; loadPropertieFile throws if it was not extracted.
        Map<String, String> prop = PackFileUtil.loadPropertieFile(dstPath,"application-conf.properties");
        system.setMasterSystemId(prop.get("golden.system.master-system-id"));
        //上下文路径
        system.setServletPath(prop.get("server.servlet.context-path"));
        //namespace
        system.setNamespace(prop.get("golden.websocket.service.namespace"));
        // 获取routeconfig的systemId和GdSystem信息
        String routeconfig = String.format("%s/routeconfig",dstPath);
        // Called after masterSystemId is set from properties, so a non-empty masterSystemId in
        // GdSystem overrides it.
        loadCurSystemInfo(system,routeconfig);
        system.setNacos(PackFileUtil.loadNacosInfo(dstPath));
        system.setRedis(PackFileUtil.loadRedisInfo(dstPath));
        system.setFileService(PackFileUtil.loadFileServiceInfo(dstPath));
        system.setDatabase(PackFileUtil.loadDataBaseInfo(dstPath));
        String servlet = system.getServletPath();
        // isRunPath is false, so the version files are extracted into and read from the temp dir
        // itself.
        GusenServiceInfo si = loadServerInfo(dstPath,jarfile,isBasic,servlet,false);
        system.setServiceInfo(si);
        return system;
    }
    
    /**
     * 加载安装目录信息
     * 
     * @param path      安装目录
     * @return
     */
    public static GusenSystemInfo loadInstallPathInfo(String path){
        // Checks that path names an existing directory before reading anything.
        if(StringUtil.isNull(path)) {
            BaseException.throwException("请指定安装目录");
        }
        File file = new File(path);
        if(!file.exists()) {
            BaseException.throwException("安装目录[{}]不存在",path);
        }
        if(!file.isDirectory()) {
            BaseException.throwException("安装目录[{}]不是一个目录？",path);
        }
        
        GusenSystemInfo system = new GusenSystemInfo();
        // 获取主版本,masterSystemId,namespace,servletPath
        String libpath = path+"/libs";
        Map<String, String> prop = PackFileUtil.loadPropertieFile(libpath,"application-conf.properties");
        system.setMasterSystemId(prop.get("golden.system.master-system-id"));
        system.setServletPath(prop.get("server.servlet.context-path"));
        system.setNamespace(prop.get("golden.websocket.service.namespace"));
        system.setNacos(PackFileUtil.loadNacosInfo(libpath));
        system.setRedis(PackFileUtil.loadRedisInfo(libpath));
        system.setFileService(PackFileUtil.loadFileServiceInfo(libpath));
        system.setDatabase(PackFileUtil.loadDataBaseInfo(libpath));
        // 获取systemId,主运行包所在的jar文件名,是否平台包
        String jarfile = getRunPathJarFileName(path);
        String runpath = path+"/"+jarfile;
        // 获取systemId
        String systemId = getRunPathSystemId(runpath);
        system.setSystemId(systemId);
        // 获取平台包信息
        boolean isBasic = isRunPathBasic(runpath);
        system.setIsBasic(isBasic?1:0);
        String servlet = system.getServletPath();
        // isRunPath true makes loadServerInfo strip the /libs suffix, so version extraction writes
        // its temporary files into the installation directory itself and deletes them afterwards.
        GusenServiceInfo si = loadServerInfo(libpath,jarfile,isBasic,servlet,true);
        system.setServiceInfo(si);
        return system;
    }
    
    /**
     * 加载运行主jar文件的systemId
     * 
     * @param runpath
     * @return
     */
    private static String getRunPathSystemId(String runpath){
        // Reads systemId from a Spring XML inside the main jar by plain text search, not XML
        // parsing: it takes the text after the first "systemId" token, skips two characters, and
        // keeps everything up to the next double quote.
        String resource = "/BOOT-INF/classes/spring/applicationContext-resource.xml";
        byte[] buffer = FileUtil.loadJarFileData(runpath,resource);
        if(null==buffer){
            BaseException.throwException("解析系统编码失败：是否不是正确的安装目录？");
        }
        String xml = new String(buffer,StandardCharsets.UTF_8);
        String tag = "\"systemId\"";
        if(xml.indexOf(tag)<0){
            BaseException.throwException("解析系统编码失败：是否不是正确的安装目录？");
        }
        // E.g. if the token is followed by =" and then S01", skipping two characters leaves S01"
        // and cutting at the quote gives S01.
        xml = xml.substring(xml.indexOf(tag)+tag.length()+2);
        xml = xml.substring(0,xml.indexOf("\""));
        return xml;
    }
    
    /**
     * 解析运行包是否平台包
     * 
     * @param runjarfile
     * @return
     */
    private static boolean isRunPathBasic(String runjarfile) {
        // A run jar with no nested jars under BOOT-INF/lib is rejected as not a project jar.
        List<String> names = FileUtil.loadJarFileNames(runjarfile,"/BOOT-INF/lib",".jar");
        if(names.isEmpty()) {
            BaseException.throwException("获取运行jar文件失败，当前目录不是谷神项目目录？");
        }
        String basic = "golden-faas-basic-";//golden-faas-basic-2.0.0.33.jar
        // Names come with their path, so the prefix is found at an index above 0. E.g.
        // BOOT-INF/lib/golden-faas-basic-2.0.0.33.jar leaves 2.0.0.33.jar, whose leading digit
        // marks a platform pack; a name where a non-digit follows the prefix does not count.
        for(String name : names) {
            if(name.indexOf(basic)>0) {
                name = name.substring(name.indexOf(basic)+basic.length());
                char ch = name.charAt(0);
                if(ch>='0' && ch<='9') {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 获取运行的主jar文件名
     * 
     * @param path 安装目录
     * @return
     */
    private static String getRunPathJarFileName(String path) {
        // With exactly one .jar in the directory (case-insensitive), that jar is the main one.
        File dir = new File(path);
        File[] files = dir.listFiles();
        List<String> names = new ArrayList<String>();
        for(File f : files) {
            String name = f.getName();
            if(name.toLowerCase().endsWith(".jar")) {
                names.add(name);
            }
        }
        if(names.size()==1) {
            return names.get(0);
        }
        // With zero or several jars, the start script decides: service.sh is read, with
        // winstart.bat as fallback if that read fails.
        File shfile = new File(dir,"service.sh");
        String shcontext = null;
        try {
            shcontext = FileUtil.readFileToString(shfile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // 尝试读取windows文件信息
            shfile = new File(dir,"winstart.bat");
            try {
                shcontext = FileUtil.readFileToString(shfile, StandardCharsets.UTF_8);
            } catch (IOException e1) {
                
            }
        }
        // If neither script could be read, the lookup fails here.
        if(null==shcontext) {
            BaseException.throwException("获取运行jar文件失败，当前目录不是谷神项目目录？");
        }
        // Returns the first jar whose name appears in the script text after its first character;
        // if none does, or the directory had no jars, it throws.
        for(String name : names) {
            if(shcontext.indexOf(name)>0) { //java -jar -Dfile.encoding=utf-8 golden-service-1.0.0.jar &
                return name;
            }
        }
        BaseException.throwException("获取运行jar文件失败，当前目录不是谷神项目目录？");
        return null;
    }
    
    /**
     * 加载数据库配置信息
     * 
     * @return
     */
    public static GusenDataBaseInfo loadDataBaseInfo(String libPath){
        // Reads the spring.datasource settings; url and user are required, while password and
        // driver may be null.
        Map<String, String> prop = PackFileUtil.loadPropertieFile(libPath,"application-conf.properties");
        GusenDataBaseInfo database = new GusenDataBaseInfo();
        database.setDbUrl(prop.get("spring.datasource.url"));
        database.setDbUser(prop.get("spring.datasource.username"));
        database.setDbPass(prop.get("spring.datasource.password"));
        database.setDbDriver(prop.get("spring.datasource.driver-class-name"));
        if(StringUtil.isNull(database.getDbUrl()) || StringUtil.isNull(database.getDbUser())) {
            BaseException.throwException("打包文件格式错误：数据库配置信息不存在");
        }
        return database;
    }

    /**
     * 加载当前系统信息
     * 
     * @param system  当前系统
     * @param routeConfigPath routeconfig路径
     */
    private static void loadCurSystemInfo(GusenSystemInfo system ,String routeConfigPath){
        // 当前系统ID
        File systemIdFile = new File(routeConfigPath,"systemId");
        // The full text of the systemId file becomes the systemId. It is also the input to the
        // decryption key for GdSystem, so both files must come from the same pack.
        String systemId = null;
        try {
            systemId = FileUtil.readFileToString(systemIdFile, StandardCharsets.UTF_8);
            system.setSystemId(systemId);
        } catch (IOException e) {
            BaseException.throwException("打包文件格式错误：不存在routeconfig文件");
        }
        // 当前系统信息
        List<GdSystem> systems =  PackFileUtil.loadFile(systemId,routeConfigPath,"GdSystem", GdSystem.class);
        if(null==systems || systems.isEmpty()) {
            BaseException.throwException("打包文件格式错误：不存在GdSystem文件");
        }
        GdSystem sysinfo = systems.get(0);
        system.setSysLogoName(sysinfo.getLogoName());
        system.setSysDisName(sysinfo.getDisName());
        // A non-empty master system id in GdSystem replaces the one from
        // application-conf.properties.
        if(StringUtil.isNotNull(sysinfo.getMasterSystemId())){
            system.setMasterSystemId(sysinfo.getMasterSystemId());
        }
    }
    
    
    /**
     * 加载系统信息
     * 
     * @param libPath 配置文件所在目录
     * @param jarfile 主运行jar文件名
     * @return
     */
    public static GusenServiceInfo loadServerInfo(String libPath , String jarfile ,boolean isBasic,String servletPath,boolean isRunPath){
        // Reads application-conf.properties again for the port, then fills version data from the
        // main jar.
        Map<String, String> prop = PackFileUtil.loadPropertieFile(libPath,"application-conf.properties");
        // 应用主要信息
        GusenServiceInfo bean = new GusenServiceInfo();
        bean.setServletPath(servletPath);
        // 运行端口
        String port = prop.get("server.port");
        // The port may be a plain number or a placeholder with a default. For ${SERVER_PORT:8888}
        // the colon is past index 0, so the text after it, 8888}, loses its last character and
        // parses as 8888.
        if(StringUtil.isNotNull(port)) {
            if(port.indexOf(":")>0) {
                port = port.substring(port.indexOf(":")+1);
                port = port.substring(0,port.length()-1);//${?:8888}
            }
            // Any other non-numeric value makes parseInt throw NumberFormatException; a missing
            // port leaves the port unset.
            bean.setPort(Integer.parseInt(port));
        }
        if(isRunPath) {//运行目录
            // Assumes libPath ends with /libs, as loadInstallPathInfo builds it: root/libs becomes
            // root, where the main jar lives.
            String path = libPath.substring(0,libPath.length()-5);//移除/libs后缀
            parseVersion(bean,path,jarfile,isBasic);
        }else {
            // For a pack, libPath is the temp dir holding both the flattened properties and the
            // main jar.
            parseVersion(bean,libPath,jarfile,isBasic);
        }
        return bean;
    }
    
    /**
     * 解析版本
     * 
     * @param rootPath
     * @param jarfile
     * @param isBasic
     */
    private static void parseVersion(GusenServiceInfo bean , String rootPath , String jarfile , boolean isBasic) {
        // The main jar file name is stored as given.
        bean.setMainRunJarPackFile(jarfile);//主运行包文件
        //从主jar包中提取发布版本的详细日期文件
        String runjar = String.format("%s/%s",rootPath,jarfile);
        String outfile = String.format("%s/version",rootPath);
        try{
            // BOOT-INF/classes/version is written next to the jar as version, and its whole text
            // becomes the date version. If the entry is missing, no file is written and the failed
            // read is reported as a format error.
            exportFile(runjar,"BOOT-INF/classes/version",rootPath,"version");
            try{
                String dateVersion = FileUtil.readFileToString(new File(outfile), StandardCharsets.UTF_8);
                bean.setDateVersion(dateVersion);
            }catch(IOException e){
                BaseException.throwException("打包文件格式错误：未找到发布版本声明文件");
            }
        }finally{
            // The extracted version file is deleted even when reading fails, so the root directory
            // is left as before.
            new File(outfile).delete();
        }
        // Runs after the date version is read; the main version comes from a jar nested inside the
        // main jar.
        bean.setMainVersion(parseMainVersion(runjar,rootPath));
    }
    
    /**
     * 解析主版本号
     * 
     * @param runjar
     * @param rootPath
     * @return
     */
    private static String parseMainVersion(String runjar , String rootPath) {
        // The nested run jar is found by name, e.g. BOOT-INF/lib/golden-faas-run-2.0.0.14.jar.
        String runsubname = PackFileUtil.getRunJarFile(runjar);//获取压缩包中的gusenrun运行包路径
        if(null==runsubname) {
            BaseException.throwException("获取运行包信息失败");
        }
        //BOOT-INF/lib/golden-faas-run-2.0.0.14.jar
        File runfile = new File(runsubname);
        String conf = "application-gusen.properties";
        String runjarfile = runfile.getName();
        try {
            // Two-level extraction: the nested jar is written to rootPath under its bare name,
            // then application-gusen.properties is pulled from that copy and golden.build.version
            // is read as the main version.
            PackFileUtil.exportFile(runjar,runsubname,rootPath,runjarfile);
            runjarfile = String.format("%s/%s",rootPath,runjarfile);
            PackFileUtil.exportFile(runjarfile,conf,rootPath,conf);
            Map<String, String> prop = PackFileUtil.loadPropertieFile(rootPath,"application-gusen.properties");
            String version = prop.get("golden.build.version");
            if(StringUtil.isNull(version)) {
                BaseException.throwException("打包文件格式错误：版本声明文件中未包含主版本号");
            }
            return version;
        }finally {
            // Both temporary files are removed whichever way the try block exits.
            new File(runjarfile).delete();
            new File(rootPath,conf).delete();
        }
    }
    
    /**
     * 获取压缩包中的gusenrun包名
     * 
     * @param runjar
     * @return
     */
    private static String getRunJarFile(String runjar) {
        // Returns the first nested jar whose name starts with a digit after the
        // BOOT-INF/lib/golden-faas-run- prefix, or null if none does. E.g.
        // golden-faas-run-2.0.0.14.jar qualifies, but a name with a letter right after the prefix
        // does not.
        List<String> list = FileUtil.loadJarFileNames(runjar,"/BOOT-INF/lib",".jar");
        String fileHead = "BOOT-INF/lib/golden-faas-run-";
        for(String name : list) {
            if(!name.startsWith(fileHead)) {
                continue;
            }
            String tname = name.replace(fileHead,"");
            char ch = tname.charAt(0);
            if(ch>='0' && ch<='9') {
                return name;
            }
        }
        return null;
    }
    
    
    /**
     * 加载文件服务信息
     * 
     * @param path
     */
    public static GusenFileServiceInfo loadFileServiceInfo(String path){
        // Copies the golden.file-service settings as strings; absent keys stay null and none is
        // required.
        Map<String, String> prop = PackFileUtil.loadPropertieFile(path,"application-conf.properties");
        GusenFileServiceInfo bean = new GusenFileServiceInfo();
        bean.setFsUrl(prop.get("golden.file-service.url"));
        bean.setFsIp(prop.get("golden.file-service.ip"));
        bean.setFsUser(prop.get("golden.file-service.ftp-user"));
        bean.setFsPass(prop.get("golden.file-service.user-pass"));
        return bean;
    }
    
    
    /**
     * 加载redis信息
     * 
     * @param path
     */
    public static GusenRedisInfo loadRedisInfo(String path){
        // String settings are copied as they are. Numeric ones go through getMapInteger, so an
        // absent key becomes 0 and a non-numeric value throws NumberFormatException.
        Map<String, String> prop = PackFileUtil.loadPropertieFile(path,"application-conf.properties");
        GusenRedisInfo redis = new GusenRedisInfo();
        redis.setRedisHost(prop.get("golden.redis.host"));
        redis.setRedisPass(prop.get("golden.redis.pass"));
        redis.setRedisMode(prop.get("golden.redis.mode"));
        redis.setRedisMaster(prop.get("golden.redis.sentinel.master"));
        redis.setRedisClusterHost1(prop.get("golden.redis.cluster.host1"));
        redis.setRedisClusterHost2(prop.get("golden.redis.cluster.host2"));
        redis.setRedisClusterHost3(prop.get("golden.redis.cluster.host3"));
        redis.setRedisClusterPort1(getMapInteger(prop,"golden.redis.cluster.port1"));
        redis.setRedisClusterPort2(getMapInteger(prop,"golden.redis.cluster.port2"));
        redis.setRedisClusterPort3(getMapInteger(prop,"golden.redis.cluster.port3"));
        redis.setRedisDb(getMapInteger(prop,"golden.redis.database"));
        redis.setRedisPort(getMapInteger(prop,"golden.redis.port"));
        return redis;
    }
    /**
     * Returns 0 for a value that StringUtil.isNull flags, otherwise the parsed int.
     */
    private static int getMapInteger(Map<String, String> map ,String k) {
        String v = map.get(k);
        if(StringUtil.isNull(v)) {
            return 0;
        }
        return Integer.parseInt(v);
    }
    
    
    /**
     * 加载nacos信息
     * 
     * @param libPath
     */
    public static GusenNacosInfo loadNacosInfo(String libPath){
        // Nacos settings come from bootstrap.properties, not application-conf.properties, and the
        // server address string is stored as it is.
        Map<String, String> prop = PackFileUtil.loadPropertieFile(libPath,"bootstrap.properties");
        GusenNacosInfo nacos = new GusenNacosInfo();
        nacos.setNacosNamespace(prop.get("spring.cloud.nacos.discovery.namespace"));
        String address = prop.get("spring.cloud.nacos.discovery.server-addr");
        nacos.setNacosIps(address);
        return nacos;
    }
    
    /**
     * 加载配置文件
     * 
     * @param path 配置文件所在的目录
     */
    public static Map<String, String> loadPropertieFile(String path , String name){
        // Every call reads the file anew from path/name and throws when it is missing, which is
        // how callers detect a directory that is not a pack or an installation.
        String filePath = String.format("%s/%s",path,name);
        File file = new File(filePath);// 打包文件中
        if(!file.exists()){
            BaseException.throwException("当前不是打包文件：包文件[{}]不存在",name);
        }
        return PropsTools.loadFile(filePath);
    }
    
    /**
     * 获取安装包类型
     * 
     * @param dstPath
     * @return
     */
    private static int getPackType(String dstPath) {
        // Checks in order: basic-pack.zip present means RUN, since only the run-pack branch of
        // exportFile extracts it; otherwise application-conf.properties means BASIC; neither gives
        // UNKNOW.
        File file = new File(dstPath,"basic-pack.zip");
        if(file.exists()) {
            return PACK_TYPE.RUN;
        }
        file = new File(dstPath,"application-conf.properties");// 打包文件中
        if(file.exists()) {
            return PACK_TYPE.BASIC;
        }
        return PACK_TYPE.UNKNOW;
    }
    
    /**
     * 加载数据文件
     * 
     * @param systemId
     * @param path
     * @param fileName
     * @param clazz
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> loadFile(String systemId,String path , String fileName , Class<T> clazz) {
        // Returns null when the file is missing. Otherwise it reads all bytes, decrypts them with
        // the systemId-derived key and casts the deserialized object to a List unchecked; I/O and
        // class-loading errors become a BaseException naming the file.
        File file = new File(path,fileName);
        if(!file.exists()){
            return null;
        }
        try{
            byte[] buffer = FileUtil.readFile(file);
            buffer = desDecFileData(systemId,buffer);
            return (List<T>)SerializableUtil.GetObject(buffer);
        } catch (IOException | ClassNotFoundException e) {
            String msg = "读取升级文件[" + fileName + "]失败：" + e.getMessage();
            BaseException.throwException(msg);
            return null;
        }
    }
    
    /**
     * 解密数据
     * 
     * @param systemId
     * @param buffer
     * @return
     */
    private static byte[] desDecFileData(String systemId, byte[] buffer) {
        // Key derivation: the MD5 hex string of systemId is indexed at each macseqs position and
        // the characters are appended in list order, giving an 8-character key for DES decryption.
        // Index 31 needs a string of at least 32 characters.
        String mac = StringUtil.getMd5(systemId);
        char[] chs = mac.toCharArray();
        mac = "";
        for(Integer i : macseqs) {
            mac += chs[i];
        }
        buffer = SignTools.DESDecrypt(buffer, mac);
        return buffer;
    }
    
}
