/*
 * Periodically checks, on Windows and only when ServerTools.isRootUser is set, whether a process
 * named servoclient.exe is running, and ends the JVM if it is not. Spring calls run() with a fixed
 * delay from golden.event.scheduled.scan, 10000 ms by default. Any exception is logged so the
 * schedule keeps going. ClientInit sets isRootUser at startup.
 */
package com.lorrilio.saas.servo.client.common.comps;

import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.WindowsTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.WinProcess;
import com.lorrilio.servo.core.base.BaseBusiness;

import java.util.List;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时检查Windows服务进程是否存在
 * */
@Component
public class ServoClientScheduled extends BaseBusiness {

    /**
     * A fixed delay counts from the end of one check to the start of the next, so slow process
     * listings never overlap.
     */
    @Scheduled(fixedDelayString = "${golden.event.scheduled.scan:10000}")
    public void run() {
        try{
            scanServiceIsRun();
        } catch (Exception e) {
            log.error("检查服务进程是否存在时出错", e);
        }
    }

    /**
     * 以Windows服务身份运行时，若服务进程不存在则退出当前程序
     * */
    private void scanServiceIsRun(){
        if (ServerInfo.isWindows() && ServerTools.isRootUser){
            String osUserHome = System.getProperty("user.home");
            // Skip the check unless the user home path contains "windows" in any case. ClientInit
            // applies the same test to the home path.
            if (osUserHome.toLowerCase().indexOf("windows") < 0){
                return ;
            }
            String service = "servoclient.exe";
            List<WinProcess> process = WindowsTools.getProcess();
            for (WinProcess p: process) {
                // Only the process name is lowercased, so the service constant must stay lowercase
                // to match.
                if (p.getName().toLowerCase().equals(service)){
                    return ;
                }
            }
            log.info("服务[{}]已宕机？自动退出服务运行。", service);
            // Exit status 0 ends the whole client process, not just this task.
            System.exit(0);
            return ;
        }
    }

}
