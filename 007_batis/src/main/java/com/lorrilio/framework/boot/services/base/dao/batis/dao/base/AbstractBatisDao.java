package com.lorrilio.framework.boot.services.base.dao.batis.dao.base;

import com.lorrilio.framework.boot.services.base.dao.IBaseDao;
import com.lorrilio.framework.boot.utils.exception.BaseException;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * MyBatis 核心 Dao 抽象基类。
 * <p>当前类直接继承自 {@link SqlSessionDaoSupport} ，所有方法的实现可直接参考原始的 MyBatis 用法。
 *
 */
public abstract class AbstractBatisDao extends SqlSessionDaoSupport implements IBaseDao {
	
	/** 日志类 */
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * 注入 SqlSessionFactory 实例
	 */
	@Override
	@Autowired
	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		// Overridden only to add @Autowired, so the container injects the SqlSessionFactory into
		// every subclass.
		super.setSqlSessionFactory(sqlSessionFactory);
	}

	/**
	 * MyBatis DAO 暂不支持该方法，调用此方法将会抛出异常
	 * @param entity
	 */
	@Deprecated
	public void saveOrUpdate(Object entity) {
		// Always fails, for any entity. Writes go through mapper statements instead.
		BaseException.throwException("MyBatis Dao not support saveOrUpdate method");
	}

	/**
	 * MyBatis DAO 暂不支持该方法，调用此方法将会抛出异常
	 * @param entity
	 */
	@Deprecated
	public void save(Object entity) {
		// Always fails. Use a mapper insert method instead.
		BaseException.throwException("MyBatis Dao not support save method");
	}

	/**
	 * MyBatis DAO 暂不支持该方法，调用此方法将会抛出异常
	 * @param entity
	 */
	@Deprecated
	public void delete(Object entity) {
		// Always fails. Use a mapper delete method instead.
		BaseException.throwException("MyBatis Dao not support delete method");
	}

	/**
	 * MyBatis DAO 暂不支持该方法，调用此方法将会抛出异常
	 * @param entity
	 */
	@Deprecated
	public void update(Object entity) {
		// Always fails. Use a mapper update method instead.
		BaseException.throwException("MyBatis Dao not support update method");
	}
}
