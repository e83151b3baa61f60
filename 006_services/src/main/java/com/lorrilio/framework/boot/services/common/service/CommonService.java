/*
 * Contract giving callers the database dialect type and a date.
 */
package com.lorrilio.framework.boot.services.common.service;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

import java.util.Date;

/**
 * 服务，和页面交互的接口
 *
 */
public interface CommonService {

    /**
     * 获取数据库类型
     * @return
     */
    DBDialect getDbTYPE();

    Date getDate();
}
