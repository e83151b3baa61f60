/*
 * Handles a request that installs a new jar already placed in the run directory's tempFiles
 * folder, then restarts the service. The handler checks the name, copies the file into the run
 * directory and points service.sh's JAR_NAME at it when that script exists. A separate thread then
 * launches the new process and exits this JVM. The reply is built on the request thread without
 * waiting for that thread.
 */
package com.lorrilio.saas.servo.client.apps.upgrade.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.WindowsTools;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.lorrilio.servo.core.common.action.BaseServoAction;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ResponseBody
@RequestMapping("/servo/client/upgrade/*")
public class UpgradeAction extends BaseServoAction {

    private static Logger log = LoggerFactory.getLogger(UpgradeAction.class);

    @RequestMapping("upgrade.htm")
    public String upgrade(String fileName) {
        try {
            //文件名只允许普通字符，防止路径穿越和命令注入
            if (fileName == null || !fileName.matches("[\\w\\-][\\w.\\-]*")) {
                BaseException.throwException("升级文件名不合法！");
            }
            String path = String.format("%s/tempFiles/%s", GdFilePath.getRunPath(), fileName);
            String runPath = GdFilePath.getRunPath();
            File f = new File(path);
            if (!f.exists()) {
                BaseException.throwException("升级文件不存在！");
            }
            //拷贝文件
            FileUtil.copyFileToDirectory(f, new File(runPath));
            f.delete();
            path = String.format("%s/%s", runPath, "service.sh");
            //linux下重新写入配置
            if (new File(path).exists()) {
                String content = ServerTools.readFile(path);
                //写入jar名称
                content = content.replaceAll("(?<=(JAR_NAME=\"))[^\\s\"]*", fileName);
                ServerTools.writeFile(path, content, false);
            }
            //异步执行
            new Thread(() -> {
                if (ServerInfo.isWindows()) {
                    // On Windows the new jar is started from the run directory, chained after a cd
                    // with &.
                    String cmd = WindowsTools.getCdCmd(runPath);
                    cmd += " & java -jar " + fileName;
                    ServerTools.exeCmd(cmd);
                     //执行线程关闭程序
                    System.exit(0);
                } else {
                    String restartSh = runPath + "/restart.sh";
                    // The script stops and starts through service.sh, which now names the new jar,
                    // and runs under nohup in the background so it is detached from this JVM.
                    ServerTools.writeFile(restartSh, "./service.sh stop && sleep 3 && ./service.sh start", false);
                    String cmd = String.format("chmod +x %s && nohup %s > ./nohup.log 2>&1 &", restartSh, restartSh);
                    ServerTools.exeCmd(cmd);
                     //执行线程关闭程序
                    System.exit(0);
                }
            }).start();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Failures, including the name and existence checks, come back as an error result
            // instead of propagating.
            return errAjaxResult(e.getMessage());
        }
        return mobileAjaxReturn();
    }

}
