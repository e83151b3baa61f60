/*
 * Supplies the SQL text that the mapper's getDate() runs through its select provider annotation.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.provider;

/**
 * Mybatis SQL支持类，提供注释样式SQL<p>
 * 
 * 详细请参考{@link com.lorrilio.framework.boot.services.base.dao.batis.mapper.BaseMapper#getDate()}
 *
 */
public class CommonProvider {

	/**
	 * 获取数据库当前时间的SQL，带有Mycat注解，路由到主数据库执行。
	 * 
	 * @return
	 */
	public String getTimeSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("/*#mycat:db_type=master*/ ");
		sb.append("/*master*/ ");
			
		// now() is evaluated by the database, so the time comes from the server clock, not the
		// JVM.
		sb.append("SELECT now()");

		return sb.toString();
	}
}
