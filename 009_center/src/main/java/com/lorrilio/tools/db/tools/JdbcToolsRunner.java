/*
 * Opens one JDBC connection from a DbConfig when constructed and runs every query and update
 * through a JdbcTemplate bound to that connection. Callers use the methods in any order and must
 * call close() at the end, because nothing else releases the connection.
 */
package com.lorrilio.tools.db.tools;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.tools.db.bean.DbConfig;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 在一个JDBC连接上执行SQL（创建时即连接，用完 close）
 */
public class JdbcToolsRunner {

	private final DbConfig conf;

	private final Connection conn;

	private final JdbcTemplate jdbc;

	public JdbcToolsRunner(DbConfig conf) {
		this.conf = conf;
		this.conn = DbUtil.getConnection(conf.getDevice(), conf.getUrl(), conf.getUserName(), conf.getPass());
		// With suppressClose set to true, the close JdbcTemplate calls after each operation is
		// ignored, so this one connection stays open across calls.
		this.jdbc = new JdbcTemplate(new SingleConnectionDataSource(conn, true));
	}

	public Connection getConnect() {
		return conn;
	}

	/** 按驱动类判断数据库类型 */
	public DBDialect getDialect() {
		for (DBDialect d : DBDialect.values()) {
			// Dialects whose driver is null (SQLITE, UNKNOWN) never match, so a SQLite config
			// reports UNKNOWN.
			if (conf.getDevice().equals(DbUtil.getDbDriver(d))) {
				return d;
			}
		}
		return DBDialect.UNKNOWN;
	}

	/** 当前库（模式）下是否有该表，表名不分大小写 */
	public boolean checkIsHaveTable(String tableName) {
		try {
			DatabaseMetaData md = conn.getMetaData();
			// Tries the name as given, then upper case, then lower case, so "sv_users" finds a
			// table stored as SV_USERS. getTables treats the name as a pattern, so "_" and "%" act
			// as wildcards.
			for (String name : new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() }) {
				try (ResultSet rs = md.getTables(conn.getCatalog(), conn.getSchema(), name, new String[] { "TABLE" })) {
					if (rs.next()) {
						return true;
					}
				}
			}
			return false;
		} catch (SQLException e) {
			throw new BaseException(e.getMessage(), e);
		}
	}

	/** 第一行第一列的数值 */
	public int count(String sql, Object... args) {
		Integer c = jdbc.queryForObject(sql, Integer.class, args);
		// queryForObject throws unless exactly one row comes back; a SQL NULL in that row gives 0.
		return null == c ? 0 : c;
	}

	/**
	 * 执行更新：args 依次填充 ?；只传一个对象参数时，SQL 中的 :name 取该对象的同名属性
	 */
	public int executeSQL(String sql, Object... args) {
		// A single bean argument switches to named parameters: ":a" takes the bean's property a. A
		// single String, number or null still fills "?" by position.
		if (args.length == 1 && null != args[0] && !BeanUtils.isSimpleValueType(args[0].getClass())) {
			return new NamedParameterJdbcTemplate(jdbc).update(sql, new BeanPropertySqlParameterSource(args[0]));
		}
		return jdbc.update(sql, args);
	}

	/**
	 * INSERT INTO T (A_B,C) VALUES (?,?)：按列顺序取 bean 的属性 aB、c 填充 ?
	 */
	public int insert(String sql, Object bean) {
		// Takes the text between the first "(" and the first ")", so the column list must be the
		// first parentheses in the SQL.
		String cols = sql.substring(sql.indexOf('(') + 1, sql.indexOf(')'));
		BeanWrapperImpl bw = new BeanWrapperImpl(bean);
		Object[] values = Arrays.stream(cols.split(","))
				.map(c -> bw.getPropertyValue(JdbcUtils.convertUnderscoreNameToPropertyName(c.trim()))).toArray();
		return jdbc.update(sql, values);
	}

	/** 结果行的键为列名（不分大小写） */
	public List<Map<String, Object>> select(String sql) {
		return jdbc.queryForList(sql);
	}

	public void close() {
		// Closes the real connection, because the data source's suppressClose does not apply here.
		// After this the runner cannot be used.
		JdbcUtils.closeConnection(conn);
	}
}
