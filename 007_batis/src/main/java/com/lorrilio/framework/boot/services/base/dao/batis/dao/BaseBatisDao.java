/*
 * Base class for MyBatis DAOs. initDao builds a JdbcTemplate and a BatisSqlMapper from the session
 * factory's configuration, so the ? methods and the #{name} methods work only after it has run.
 * The dialect is read once from the Environment and cached, and getDate picks its query by that
 * dialect and runs it through uniqueSQLResult.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.dao;

import com.lorrilio.framework.boot.services.base.dao.batis.dao.base.AbstractBatisDao;
import com.lorrilio.framework.boot.services.base.dao.batis.util.BatisSqlMapper;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SingleColumnRowMapper;

/**
 * MyBatis DAO基类：带?参数的原生SQL（走JdbcTemplate，与MyBatis用同一数据源和事务），
 * 以及#{name}参数的动态SQL（sqlMapper）。
 */
public abstract class BaseBatisDao extends AbstractBatisDao {

	@Autowired
	private Environment environment;

	private DBDialect dbDialect;

	private JdbcTemplate jdbcTemplate;

	/** 动态SQL执行器，SQL中用#{name}取参数 */
	public BatisSqlMapper sqlMapper;

	@Override
	protected void initDao() {
		jdbcTemplate = new JdbcTemplate(getSqlSessionFactory().getConfiguration().getEnvironment().getDataSource());
		sqlMapper = new BatisSqlMapper(getSqlSession(), getSqlSessionFactory().getConfiguration());
	}

	/**
	 * 与BaseHibernateDao.getDbDialect相同：读顶层属性hibernate.dialect，为空或无法识别时按MySQL
	 */
	@Override
	public DBDialect getDbDialect() {
		// Once cached, a later change to the property is not seen.
		if (null == dbDialect) {
			DBDialect d = DBDialect.getDBDialect(environment.getProperty("hibernate.dialect"));
			dbDialect = d == DBDialect.UNKNOWN ? DBDialect.MYSQL : d;
		}
		return dbDialect;
	}

	@Override
	public Date getDate() {
		DBDialect d = getDbDialect();
		// SQLite answers with the JVM's clock instead of a query.
		if (d == DBDialect.SQLITE) {
			return new Date();
		}
		String sql = "select current_timestamp";
		if (d == DBDialect.ORACLE || d == DBDialect.DM || d == DBDialect.SHENTONG) {
			sql = "select sysdate from dual";
		} else if (d == DBDialect.SQLSERVER) {
			sql = "select getdate()";
		}
		// Oracle, DM and SHENTONG read sysdate from dual, SQL Server calls getdate(), and every
		// other dialect selects current_timestamp.
		return uniqueSQLResult(sql, Date.class);
	}

	protected int getCountInteger(Object obj) {
		if (null == obj) return 0;
		// Parses the value's text, so 12L or "12" give 12, while text that is not an integer, such
		// as "12.0", throws NumberFormatException.
		return Integer.parseInt(obj.toString());
	}

	/**
	 * 第一行第一列的值，转换为clazz（如Long、String）；无记录返回null
	 */
	public <T> T uniqueSQLResult(String sql, Class<T> clazz, Object... args) {
		List<T> list = jdbcTemplate.query(sql, new SingleColumnRowMapper<>(clazz), args);
		// Rows after the first are ignored; SingleColumnRowMapper fails if the query returns more
		// than one column.
		return list.isEmpty() ? null : list.get(0);
	}

	public int execSQLUpdate(String sql, Object... args) {
		return jdbcTemplate.update(sql, args);
	}

	/**
	 * 执行任意语句（如DDL），param提供#{name}参数，可为null
	 */
	public void execute(String sql, Object param) {
		sqlMapper.update(sql, param);
	}
}
