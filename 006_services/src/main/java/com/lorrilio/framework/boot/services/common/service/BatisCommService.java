package com.lorrilio.framework.boot.services.common.service;

import com.lorrilio.framework.boot.services.sql.bean.DbVersion;

/**
 * 通用服务
 *
 */
public interface BatisCommService {

    /**
     * 获取数据库版本和是否可以升级
     *
     * @return
     */
    DbVersion getDbVersion();
}
