/*
 * Hibernate lookups on SvUsers: all users, one user by loginId or by userId, and the total user
 * count.
 */
package com.lorrilio.saas.servo.center.admin.login.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class LoginDao extends BaseHibernateDao {
	
	public List<SvUsers> getUsers(){
		
		String hql="from SvUsers";
		
		return list(hql);
	}
	
	
	@SuppressWarnings("unchecked")
	public SvUsers getUser(String userId){
		
		// Despite the parameter name, this matches the loginId column; getUserFromUserId matches
		// the userId column.
		String hql="from SvUsers where loginId=?";
		
		return (SvUsers) this.uniqueHQLResult(hql, userId);
	}
	
	@SuppressWarnings("unchecked")
	public SvUsers getUserFromUserId(String userId){
		
		String hql="from SvUsers where userId=?";
		
		return (SvUsers) this.uniqueHQLResult(hql, userId);
	}
	
	public int getUserCount() {
		
		String hql="select count(*) from SvUsers";
		
		// The count query's unique result is converted to an int by getCountInteger.
		return this.getCountInteger(this.uniqueHQLResult(hql));
	}
}
