package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

/**
 * SV_CLIENT_PROCESS_HISTORY 表的实体基类: 未被使用, 无字段, 也未映射
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClientProcessHistory extends BaseModel {
}
