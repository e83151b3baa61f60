/*
 * Spring repository bean named commonDao that exposes the inherited execSQLUpdate as a public exec
 * call and returns its int result.
 */
package com.lorrilio.framework.boot.services.common.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;

import org.springframework.stereotype.Repository;

@Repository( "commonDao" )
public class CommonDao  extends BaseHibernateDao {
	
	/**
	 * 执行SQL更新
	 * @param sql
	 * @param args
	 * @return
	 */
	public int exec( String sql, Object... args ) {
		return execSQLUpdate( sql, args );
	}
}
