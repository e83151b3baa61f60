/*
 * Restarts the running service on Linux or Windows and manages which servo-center jar the
 * servocenter.xml in the run directory points to. changeStartUpJar rewrites the jar name in that
 * XML, getCurRunJar reads it back, and clearOldRunPack uses that name to delete the other files
 * starting with "servo-center." in the run directory. These three methods resolve the directory
 * through GdFilePath.getRunPath() and locate the jar through the marker \servo-center. exeCmd is
 * the private shell helper used while preparing the Linux restart script.
 */
package com.lorrilio.saas.servo.center.admin.installpack;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsServerTools {

    private static Logger log = LoggerFactory.getLogger(OsServerTools.class);

    /**
     * Returns at once and does the work on a new thread, which ends the JVM with System.exit(0)
     * whether or not the restart script could be started.
     */
    public static void restartLinuxService(){
        String path=GdFilePath.getRunPath();
        new Thread(()->{
            File shellfile=new File(path,".restart.sh");
            String shell=shellfile.getPath();
            try {
                // The script is written and made executable only when it is absent, so an existing
                // .restart.sh is reused as it is.
                if(!shellfile.exists()){
                    FileUtil.saveFile(shell,"./service.sh stop\n./service.sh start".getBytes());
                    exeCmd(String.format("chmod u+x %s",shell));
                }
                String cmd=String.format("%s/.restart.sh > .start.log", path);
                String [] arr=new String[]{"/bin/sh","-c",cmd};
                log.info("开始启动服务[{}]...",cmd);
                // The working directory is the run path, so the relative ./service.sh inside the
                // script and the .start.log redirect resolve there.
                Runtime.getRuntime().exec(arr,null,new File(path));
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }
            System.exit(0);
        }).start();
    }

    /**
     * Runs cmd through /bin/sh -c, reading stdout fully and then stderr, both as UTF-8. Any
     * non-blank stderr is passed to BaseException.throwException; otherwise the trimmed stdout is
     * returned, or "" when it is blank.
     */
    private static String exeCmd(String cmd){
        InputStream inputStream = null;
        InputStream errorStream = null ;
        try{
            final String charSet="utf-8";
            String [] arr=new String[]{"/bin/sh","-c",cmd};
            Process proc = Runtime.getRuntime().exec(arr);
            inputStream = proc.getInputStream();
            errorStream = proc.getErrorStream();
            String isResult = IOUtils.toString(inputStream, charSet);
            String esResult = IOUtils.toString(errorStream, charSet);
            if(StringUtil.isNotBlank(esResult)){
                BaseException.throwException(esResult);
            }else if(StringUtil.isNotBlank(isResult)){
                return isResult.trim();
            }
            return "";
        } catch (IOException e) {
            BaseException.throwException(e.getMessage());
        } catch(Exception e){
            // A raised message whose lowercased, trimmed text starts with "redirecting", "警告" or
            // "warning" counts as success and yields ""; any other exception is rethrown.
            String errMsg=e.getMessage().toLowerCase().trim();
            if(errMsg.startsWith("redirecting")){
                return "";
            }
            if(errMsg.startsWith("警告")){
                return "";
            }
            if(errMsg.startsWith("warning")){
                return "";
            }
            throw e;
        }finally{
            try{ if(null!=inputStream){FileUtil.close(inputStream);}}catch(Exception e){}
            try{ if(null!=errorStream){FileUtil.close(errorStream);}}catch(Exception e){}
        }
        return "";
    }

    /**
     * Launches the command through cmd /c without a working directory or waiting, so
     * servocenter.exe is resolved from the process's current directory.
     */
    public static void restartWinService() throws IOException {
        String cmd="servocenter.exe restart";
        String [] arr=new String[]{"cmd","/c",cmd};
        log.info("开始发送重启命令....");
        Runtime.getRuntime().exec(arr);
    }

    /**
     * 修改启动Jar包的配置
     * @param rand
     */
    public static int changeStartUpJar(String rand){
        // Returns 0 when the XML is missing or lacks the marker; otherwise it replaces the text
        // between the marker and the next ".jar" with "." plus rand, saves the file and returns 1.
        File xmlfile=new File(GdFilePath.getRunPath(),"servocenter.xml");
        if(!xmlfile.exists()){
            return 0;
        }
        try{
            byte[] buffer=FileUtil.readFile(xmlfile);
            String xml=new String(buffer,StandardCharsets.UTF_8);
            String marker="\\servo-center";
            if(xml.indexOf(marker)<0){
                return 0;
            }
            StringBuffer content=new StringBuffer();
            // Example: "...\servo-center.old.jar</x>" with rand "abc" gives head
            // "...\servo-center", then the remainder from ".jar" is ".jar</x>", so the result is
            // "...\servo-center.abc.jar</x>".
            String head=xml.substring(0,xml.indexOf(marker)+marker.length());
            content.append(head);
            xml=xml.substring(head.length());
            xml=xml.substring(xml.indexOf(".jar"));
            content.append(".").append(rand).append(xml);
            xml=content.toString();
            //保存
            FileUtil.saveFile(xmlfile.getPath(),xml.getBytes(StandardCharsets.UTF_8));
        }catch (IOException e){
            BaseException.throwException("修改配置文件失败：{}",e.getMessage());
        }
        return 1;
    }
    /**
     * Returns null when the XML or the marker is missing, or when reading fails.
     */
    public static String getCurRunJar(){
        File xmlfile=new File(GdFilePath.getRunPath(),"servocenter.xml");
        if(!xmlfile.exists()){
            return null;
        }
        try{
            byte[] buffer=FileUtil.readFile(xmlfile);
            String xml=new String(buffer,StandardCharsets.UTF_8);
            String marker="\\servo-center";
            if(xml.indexOf(marker)<0){
                return null;
            }
            // Skipping one character drops the backslash, and the cut at the next "<" ends the
            // name, e.g. "D:\app\servo-center.abc.jar</x>" yields "servo-center.abc.jar".
            xml=xml.substring(xml.indexOf(marker)+1);
            xml=xml.substring(0,xml.indexOf("<"));
            return xml;
        }catch (IOException e){
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * 清除旧包
     */
    public static void clearOldRunPack(){
        // Nothing is deleted unless the XML names a current jar.
        String newname=getCurRunJar();
        if(null==newname){
            return;
        }
        File root=new File(GdFilePath.getRunPath());
        File[] files=root.listFiles();
        for(File file:files){
            String name=file.getName();
            if(name.equals(newname)){
                continue;
            }
            // Only names starting with "servo-center." are removed; the jar the XML currently
            // points to is kept by the check above.
            if(name.startsWith("servo-center.")){
                file.delete();
            }
        }
    }
}
