/*
 * Service under test: it hands the nested Dao to BaseService through getEntityDao, so the
 * inherited save and update use it, and it adds touch.
 */
package com.lorrilio.framework.boot.services.base.service;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;

/** A service like the project's 27: save and update run in the transaction TxAdviceInterceptor gives. */
@Service
public class TestItemService extends BaseService {

	@Repository
	public static class Dao extends BaseHibernateDao {
	}

	@Autowired
	private Dao dao;

	@Override
	protected EntityDao getEntityDao() {
		return dao;
	}

	public int touch(String id) {
		// SQLTools.getDate() stays in the HQL text to become the database's current time; the
		// result is the updated row count, 1 in the test.
		return dao.execHQLUpdate("update TestItem set updateTime=SQLTools.getDate() where id=?", id);
	}
}
