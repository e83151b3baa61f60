/*
 * Sets process-wide static values in SvVar and does startup housekeeping in two phases. After
 * injection, init reads the SaaS switch and the build version from the environment and the
 * /version resource, and on Windows clears old run packs. On each context refresh,
 * onApplicationEvent empties the temp directory, parses the initial user file, runs
 * RegistUtil.init and, only when SaaS is enabled, loads TRAN_MAC from configuration. Because the
 * SvVar fields are static, later request checks read these values directly.
 */
package com.lorrilio.saas.servo.center.common.init.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.os.OsInfo;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.init.comps.SystemInitInfoComps;
import com.lorrilio.saas.servo.center.admin.installpack.OsServerTools;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class InitComponent extends BaseBusiness implements ApplicationListener<ContextRefreshedEvent> {
    @Autowired
    private SvConfigService svConfigService;
    @Autowired
    private SystemInitInfoComps systemInitInfoComps;

    @PostConstruct
    public void init() {
        // A missing property falls back to "false", so SaaS stays off unless it is explicitly
        // configured as true.
        String en = environment.getProperty("guthon.servo.enable-saas", "false");
        SvVar.IS_ENABLE_SAAS = StringUtil.equals(en, "true");

        // Environment.getProperty with no default returns null when the key is absent, and the log
        // line below then prints null.
        SvVar.MAIN_VERSION = environment.getProperty("golden.build.version");

        try {
            // A null buffer leaves DATE_VERSION unchanged, and trim strips surrounding whitespace
            // such as a trailing newline.
            byte[] buffer = FileUtil.readResourceFile("/version");
            if(null != buffer) {
                String version = new String(buffer, "utf-8");
                version = version.trim();

                SvVar.DATE_VERSION = version;
            }
        } catch (Exception e) {
            // A read failure is only logged, so startup continues with DATE_VERSION unchanged.
            log.error("读取编译版本失败：{}", e.getMessage());
        }
        log.info("Version: {}-{}", SvVar.MAIN_VERSION, SvVar.DATE_VERSION);

        OsInfo os = new OsInfo();
        if(os.isWindows()) {
            OsServerTools.clearOldRunPack();
        }
    }

    /**
     * Spring fires this on every context refresh, so the temp directory is deleted and the user
     * file is parsed each time a refresh happens.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        String tempdir = GdFilePath.getTempPath();
        FileUtil.deleteDir(tempdir);

        systemInitInfoComps.parseInitUserFile();
        RegistUtil.init();

        // With SaaS off, TRAN_MAC is not loaded here.
        if(!SvVar.IS_ENABLE_SAAS) {
            return;
        }

        try {
            log.info("初始化通信密钥...");
            String mac = svConfigService.getConfig("TRAN_MAC");
            // An empty stored key is only logged and leaves TRAN_MAC unchanged. Only an exception
            // from the lookup aborts startup.
            if (StringUtil.isNull(mac)) {
                log.error("密钥未初始化");
            } else {
                SvVar.TRAN_MAC = mac;
            }
        } catch (Exception e) {
            log.error("密钥初始化失败：" + e.getMessage());
            // The exception propagates out of the refresh, so the application does not finish
            // starting without a readable key.
            throw new IllegalStateException("密钥初始化失败", e);
        }
    }
}
