/*
 * Rewrites each SQL statement before Hibernate prepares it. SQLTools.convert always runs first,
 * and RwLeaveMode.parse runs second only when read-write mode is on.
 */
package com.lorrilio.framework.boot.services.base.dao.hibernate.interceptor;

import com.lorrilio.framework.boot.services.base.dao.rwconfig.RwLeaveMode;
import com.lorrilio.framework.boot.services.sql.SQLTools;

import org.hibernate.EmptyInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate 拦截器，在 SQL 预编译前进行转换及读写分离处理
 */
public class BaseHibernateInterceptor extends EmptyInterceptor {
	private static final long serialVersionUID = 1L;

	protected Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Read once per instance, so changes made after construction are not seen.
	 */
	private boolean isRwModeOpen = RwLeaveMode.getInstance().isRwOpen();

	/**
	 * SQL 预编译前执行
	 * @param sql  原始 SQL
	 * @return 处理后的 SQL
	 */
	@Override
	public String onPrepareStatement(String sql){
		sql = SQLTools.convert(sql);
		if (!isRwModeOpen) return sql; //如果读写模式没打开，直接返回

		// Receives the already converted SQL.
		return RwLeaveMode.getInstance().parse(sql);
	}
}
