package com.lorrilio.framework.boot.services.base.dao.batis.model;

import java.io.Serializable;

/**
 * Repository 实体基类
 *
 */
public abstract class BaseModel implements Serializable {
}
