/*
 * Moves queued operation-log entries into the database. insertToDB first runs reflash on the
 * shared LogFileQueue.tmpDate. It then rebuilds the LOG_PATH/platform/runType directory that
 * BaseOptLogActionImpl.writeLog writes to, plus a LOG_BACK_PATH directory of the same shape, and
 * passes both with the CommonDao to LogFileQueue.read.
 */
package com.lorrilio.framework.boot.services.common.optlog.service.impl;

import com.lorrilio.framework.boot.core.runtime.RunTime;
import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.services.common.dao.CommonDao;
import com.lorrilio.framework.boot.services.common.optlog.LogFileQueue;
import com.lorrilio.framework.boot.services.common.optlog.service.OptLogService;

import java.io.File;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 操作日志接口
 *
 */
@Service("optLogService")
public class OptLogServiceImpl extends BaseService implements OptLogService {

    @Autowired
    private CommonDao commonDao;
    private LogFileQueue queue;
    @Override
    protected EntityDao getEntityDao() {
        return commonDao;
    }


    public OptLogServiceImpl() {
        super();
        queue = LogFileQueue.getInstance();
    }

    /**
     * The class sits in a service package and this name matches only the "*" rule in
     * TxAdviceInterceptor, so it runs in a transaction that rolls back on any Exception.
     */
    @Override
    public void insertToDB() {
        reflash();
        String paltform = RunTime.getTableShortName();
        // Same directory as writeLog: "ex" when there is no table short name.
        if(null==paltform){
            paltform="ex";
        }
        Integer runTYPE = RunTime.getSystemRunType();
        String log_path = LogFileQueue.LOG_PATH + File.separator + paltform + File.separator + runTYPE;
        String log_back_path = LogFileQueue.LOG_BACK_PATH + File.separator + paltform + File.separator + runTYPE;
        queue.read(log_path,log_back_path,commonDao);
    }

    public void reflash(){
        // tmpDate moves to now only after more than 24*3600*1000 = 86,400,000 ms have passed since
        // it was last set; otherwise it is left unchanged.
        if (System.currentTimeMillis() > LogFileQueue.tmpDate+(24*3600*1000)) {
            LogFileQueue.tmpDate = System.currentTimeMillis();
        }
    }

    @Override
    public Date getDate(){
        return this.commonDao.getDate();
    }

}
