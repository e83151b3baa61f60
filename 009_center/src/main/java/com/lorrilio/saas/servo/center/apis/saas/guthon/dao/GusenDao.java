/*
 * Empty Hibernate repository bean; everything it offers comes from BaseHibernateDao.
 */
package com.lorrilio.saas.servo.center.apis.saas.guthon.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;

import org.springframework.stereotype.Repository;

@Repository
public class GusenDao extends BaseHibernateDao {

}
