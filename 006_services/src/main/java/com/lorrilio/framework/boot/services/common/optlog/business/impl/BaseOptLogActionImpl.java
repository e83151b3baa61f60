/*
 * Records user operations as log entries without blocking the caller, then flushes them to the
 * database on demand. writeLog fills a LogInfo from the user, module, message, fphm and the
 * runtime platform and run type, and renders it to SQL text. A new thread then appends that text
 * to the shared LogFileQueue under LOG_PATH/platform/runType. insertToDB hands the flush to
 * OptLogService, which reads that same directory, and a static flag lets only one flush run at a
 * time.
 */
package com.lorrilio.framework.boot.services.common.optlog.business.impl;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.core.runtime.RunTime;
import com.lorrilio.framework.boot.services.common.optlog.LogFileQueue;
import com.lorrilio.framework.boot.services.common.optlog.LogInfo;
import com.lorrilio.framework.boot.services.common.optlog.business.BaseOptLogAction;
import com.lorrilio.framework.boot.services.common.optlog.service.OptLogService;

import java.io.File;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 操作日志类
 *
 */
@Component("baseOptLogAction")
public class BaseOptLogActionImpl extends BaseBusiness implements BaseOptLogAction {

    @Autowired
    private OptLogService optLogService;
    /**
     * Shared by every instance; insertToDB claims it under the class lock.
     */
    private static volatile boolean isRun=false;

    private LogFileQueue queue;

    public BaseOptLogActionImpl(){
      super();
      queue = LogFileQueue.getInstance();
      log.info("初始化操作日志服务....");
    }


    @Override
    public void writeLog(Object user, String mkname, String message, String fphm) {
        LogInfo model = new LogInfo();
        if (null != user) {
            model.LoadUser(user);
        }

        String paltform = RunTime.getTableShortName();
        if(null==paltform){
            paltform="ex";
        }
        model.setRunType(paltform.toString());
        model.setOpmodule(mkname);
        model.setLogtitle(message);
        model.setOpfphm(fphm);
        model.setRq(new Date());
        Integer runTYPE = RunTime.getSystemRunType();
        model.setPtyp(runTYPE);

        // Platform "abc" with run type 2 gives LOG_PATH/abc/2; a null run type becomes the
        // directory name "null" through string concatenation.
        String log_path = LogFileQueue.LOG_PATH + File.separator + paltform + File.separator + runTYPE;
        String sql = model.getSql();
        Thread t = new Thread(){
            synchronized public  void run() {
                queue.write(sql,log_path);
            }
        };
        t.start();

    }

    @Override
    public void insertToDB() {
        // The check and the set happen under one lock, so a concurrent second caller returns at
        // once instead of flushing twice.
        synchronized (BaseOptLogActionImpl.class) {
            if(isRun){
                return;
            }
            isRun=true;
        }
        try {
            optLogService.insertToDB();
        }catch (Exception e){
            log.error("刷日志失败："+e.getMessage());
        }
        isRun=false;
    }

}
