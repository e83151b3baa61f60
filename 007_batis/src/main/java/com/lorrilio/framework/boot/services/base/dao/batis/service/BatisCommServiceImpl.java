/*
 * Hands the injected MyBatis DAO to the base service as its entity DAO. It also reads the database
 * version through JDBC metadata on a connection taken from that DAO's SQL session.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.service;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.dao.batis.dao.impl.BatisDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.services.common.service.BatisCommService;
import com.lorrilio.framework.boot.services.sql.bean.DbVersion;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.springframework.stereotype.Service;

/**
 * MyBatis 公用实现类
 *
 */
@Service("batisCommService")
public class BatisCommServiceImpl extends BaseService implements BatisCommService {

	private final BatisDao batisDao;

	public BatisCommServiceImpl(BatisDao batisDao) {
		this.batisDao = batisDao;
	}

	protected EntityDao getEntityDao() {
		return batisDao;
	}

	/**
	 * 获取数据库版本信息
	 * @return 
	 */
	public DbVersion getDbVersion() {
		// The dialect is set first, so the result carries it even if reading the metadata fails.
		DbVersion result = new DbVersion(batisDao.getDbDialect());

		Connection conn = batisDao.getSqlSession().getConnection();
		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			// 获取主版本
			result.setMajorVersion(dbmd.getDatabaseMajorVersion());
			// A failure on the minor version is swallowed, so an already read major version is
			// still returned.
			try {
				result.setMinorVersion(dbmd.getDatabaseMinorVersion());
			} catch (Exception e) {
			}
		} catch (Exception e) {
			// Any other failure only logs the message, and the partly filled result is returned.
			log.error("获取数据库版本信息失败：{}", e.getMessage());
		}
		return result;
	}

}
