package com.lorrilio.framework.boot.services.base.dao;

/**
 * 这里定义的是顶层dao
 */
public interface IBaseDao extends EntityDao {
}
