/*
 * Runs once when Spring Boot reports the application ready. On Windows it clears old run packages,
 * then registers with the center through CenterApiUtils, then works out which OS user runs the
 * client. A failed registration is logged and retried 30 seconds later, again after every failure.
 * checkRunUser sets the static ServerTools.isRootUser and ServerTools.runUserName, which
 * ServoClientScheduled reads later.
 */
package com.lorrilio.saas.servo.client.common.init;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.WindowsTools;
import com.lorrilio.saas.servo.client.common.utils.CenterApiUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * golden服务启动回调接口
 * */
@Component
public class ClientInit implements ApplicationListener<ApplicationReadyEvent> {

    protected Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private Environment environment;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        clearOldRunPack();

        // doRegister catches its own failures, so checkRunUser still runs when registration fails.
        doRegister();

        checkRunUser();
    }

    private void clearOldRunPack(){
        if (ServerInfo.isWindows()){
            WindowsTools.clearOldRunPack();
            return;
        }
    }

    private void doRegister(){
        try {
            CenterApiUtils.register();
        } catch(Exception e) {
            log.error("注册到伺服中心失败:" + e.getMessage(), e);
            initRegister();
        }

    }

    /**
     * 30秒后触发注册，延时注册
     * */
    private void initRegister() {
        // Each retry creates a new Timer. If the retried doRegister fails again, it schedules
        // another Timer before this one is cancelled.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                doRegister();
                // Cancelling after the single run ends this Timer's thread. Without it, the idle
                // timer thread would stay alive.
                timer.cancel();
            }
        }, 30000);
    }

    private void checkRunUser() {
        if (ServerInfo.isWindows()){
            String osUserHome = System.getProperty("user.home");
            // True only when "windows" appears after the first character of the lowercased home
            // path.
            ServerTools.isRootUser = osUserHome.toLowerCase().indexOf("windows") > 0;
            if (!ServerTools.isRootUser){
                log.warn(osUserHome);
                log.warn("警告：当前伺服客户端不是以windows服务的身份启动，部分功能可能无法使用");
            }
            return ;
        }
        // Outside Windows, root status is judged by the user.name property alone.
        String curuser = System.getProperty("user.name");
        if (!StringUtil.equals(curuser, "root")){
            ServerTools.isRootUser = false;
            log.error("警告：当前启动服务的用户不是root用户，一些需要root权限的功能将无法使用");
            return ;
        }
        // golden.startup.user overrides the run user. Its default is the value already held in
        // ServerTools.runUserName.
        String user = environment.getProperty("golden.startup.user",  ServerTools.runUserName);
        ServerTools.runUserName = user;
        boolean b = ServerTools.isHaveUser(user);
        if (b) {
            log.info("启动服务的操作系统用户：" + user);
            return ;
        }
        log.info("启动服务的操作系统用户[" + user + "]不存在，尝试创建...");
        try {
            ServerTools.createUser(user);
        } catch (Exception e) {
            // On Linux a failed user creation falls back to running as root. On any other system
            // the exception propagates out of onApplicationEvent.
            if (ServerInfo.isLinux()) {
                log.info("Linux服务启动用户[" + user + "]创建失败[{}]，尝试以root启动... ", e.getMessage(), e);
                ServerTools.runUserName = "root";
                return ;
            }
            throw e;
        }
    }
}
