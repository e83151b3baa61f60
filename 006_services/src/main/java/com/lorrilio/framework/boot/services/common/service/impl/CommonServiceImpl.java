/*
 * Implements CommonService by delegating to the injected CommonDao, which also serves as the
 * BaseService entity DAO; getDate is inherited rather than declared here.
 */
package com.lorrilio.framework.boot.services.common.service.impl;

import com.lorrilio.framework.boot.services.base.dao.IBaseDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.services.common.dao.CommonDao;
import com.lorrilio.framework.boot.services.common.service.CommonService;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 服务，和页面交互的实现
 *
 */
@Service("commonService")
public class CommonServiceImpl extends BaseService implements CommonService {


    @Autowired
    private CommonDao commonDao;

    @Override
    protected IBaseDao getEntityDao() {
        return commonDao;
    }

    /**
     * Its get* name makes TxAdviceInterceptor run it inside a read-only transaction.
     */
    @Override
    public DBDialect getDbTYPE() {
        return commonDao.getDbDialect();
    }

}
