package com.lorrilio.framework.boot.services.common.optlog.business;

/**
 * 操作日志接口
 *
 */
public interface BaseOptLogAction {
    /**
     * 写入日志
     * @param user
     * @param mkname
     * @param message
     * @param fphm
     */
    void writeLog(Object user, String mkname, String message, String fphm);

    /**
     * 写入数据库
     */
    void insertToDB();

}
