/*
 * Gives each service the basic entity writes and the database time by forwarding every call to the
 * DAO that the subclass supplies. It adds no logic of its own, so what happens on a null or
 * failing entity is up to that DAO.
 */
package com.lorrilio.framework.boot.services.base.service;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.services.base.dao.EntityDao;

import java.util.Date;

/**
 * 服务基类：实体写操作交给getEntityDao()返回的DAO。
 * 事务由TxAdviceInterceptor按方法名加在service包的方法上。
 */
public abstract class BaseService extends BaseBusiness {

	protected abstract EntityDao getEntityDao();

	public void save(Object entity) {
		getEntityDao().save(entity);
	}

	public void update(Object entity) {
		getEntityDao().update(entity);
	}

	public void delete(Object entity) {
		getEntityDao().delete(entity);
	}

	public void saveOrUpdate(Object entity) {
		getEntityDao().saveOrUpdate(entity);
	}

	/**
	 * 数据库当前时间
	 */
	public Date getDate() {
		return getEntityDao().getDate();
	}
}
