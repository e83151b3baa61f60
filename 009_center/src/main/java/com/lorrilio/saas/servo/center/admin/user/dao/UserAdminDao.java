/*
 * Builds the HQL behind user administration: a filtered, ordered user listing, a login-id count
 * used to keep login ids unique, and a delete of one user's GuProjectAuth rows.
 */
package com.lorrilio.saas.servo.center.admin.user.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlHelper;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;
import com.lorrilio.saas.servo.center.domain.model.login.form.SvUsersVo;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class UserAdminDao extends BaseHibernateDao {
	/**
	 * The fixed where 1=1 gives the HqlHelper fragments, built from the matching form fields, a
	 * clause to append to, with userId descending handed to getOrderHql.
	 */
	public List<SvUsers> findPage(SvUsersVo form) {
		String hql = "from SvUsers where 1=1 ";
		hql += HqlHelper.like(form, "userName");
		hql += HqlHelper.like(form, "loginId");
		hql += HqlHelper.and(form, "status");
		hql += HqlHelper.and(form, "userType");
		hql += HqlHelper.getOrderHql(form, " order by userId desc");
		return this.list(hql, form);
	}

	public int getUserLoginIdCount(String loginId) {
		String hql = "select count(*) from SvUsers where loginId = ?";
		return this.getCountInteger(this.uniqueHQLResult(hql, loginId));
	}

	/**
	 * Called by removeUser before the user row itself is deleted.
	 */
	public void clearUserBussinessData(String userId) {
		String hql = "";
		hql = "delete from GuProjectAuth where id.userId = ?";
		execHQLUpdate(hql, userId);
	}
}
