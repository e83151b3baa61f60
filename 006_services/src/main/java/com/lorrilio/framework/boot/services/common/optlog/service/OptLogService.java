package com.lorrilio.framework.boot.services.common.optlog.service;

/**
 * 操作日志接口
 *
 */
public interface OptLogService  {
    /**
     * 写入数据库
     */
    void insertToDB();


}
