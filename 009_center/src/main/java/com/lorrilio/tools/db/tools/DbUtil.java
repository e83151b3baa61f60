/*
 * Maps a numeric database type to a DBDialect, then maps the dialect to a JDBC URL and a driver
 * class. It also opens connections through DriverManager. The usual order is getDBDialect, then
 * getDbUrl and getDbDriver, then getConnection or connectTest. Any failure is raised as a
 * BaseException.
 */
package com.lorrilio.tools.db.tools;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.springframework.jdbc.support.JdbcUtils;

/**
 * 数据库类型、连接地址及驱动
 */
public class DbUtil {

	/**
	 * 表单的数据库类型：0 内置SQLite，1 MySQL（MariaDB驱动），2 Oracle，3 SQLServer
	 */
	public static DBDialect getDBDialect(int dbType) {
		switch (dbType) {
		case 0:
			return DBDialect.SQLITE;
		case 1:
			return DBDialect.MYSQL;
		case 2:
			return DBDialect.ORACLE;
		case 3:
			return DBDialect.SQLSERVER;
		default:
			// Any code outside 0–3, for example 7, gives UNKNOWN. getDbUrl rejects UNKNOWN and
			// getDbDriver returns null for it.
			return DBDialect.UNKNOWN;
		}
	}

	public static String getDefaultDbUrl(DBDialect dialect, String ip, int port, String dbName) {
		// dbName is passed twice, so for Oracle the database name also serves as the service name.
		return getDbUrl(dialect, ip, port, dbName, dbName);
	}

	/**
	 * @param instName Oracle 的服务名
	 */
	public static String getDbUrl(DBDialect dialect, String ip, int port, String dbName, String instName) {
		// A null dbName becomes "", so the MySQL URL ends in "/" and the SQL Server URL gets no
		// databaseName part.
		String db = null == dbName ? "" : dbName;
		switch (dialect) {
		case MYSQL:
			return String.format("jdbc:mariadb://%s:%d/%s", ip, port, db);
		case ORACLE:
			return String.format("jdbc:oracle:thin:@//%s:%d/%s", ip, port, instName);
		case SQLSERVER:
			return String.format("jdbc:sqlserver://%s:%d;encrypt=false", ip, port) + (db.isEmpty() ? "" : ";databaseName=" + db);
		default:
			// SQLITE and UNKNOWN both end up here, so no URL is built for them.
			throw new BaseException("不支持的数据库类型：" + dialect.getKey());
		}
	}

	public static String getDbDriver(DBDialect dialect) {
		switch (dialect) {
		case MYSQL:
			return "org.mariadb.jdbc.Driver";
		case ORACLE:
			return "oracle.jdbc.OracleDriver";
		case SQLSERVER:
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		default:
			return null;
		}
	}

	public static String getHibernateDialect(DBDialect dialect) {
		return dialect.getDialect();
	}

	/**
	 * 连接失败时抛出异常
	 */
	public static void connectTest(String user, String pass, String dbName, String url, DBDialect dialect) {
		// The connection is closed as soon as it opens, so only the exception matters.
		JdbcUtils.closeConnection(getConnection(getDbDriver(dialect), url, user, pass));
	}

	public static Connection getConnection(String driver, String url, String user, String pass) {
		try {
			// Loads the driver class before DriverManager looks it up. A missing class or an SQL
			// error keeps its cause inside the BaseException.
			Class.forName(driver);
			return DriverManager.getConnection(url, user, pass);
		} catch (ClassNotFoundException | SQLException e) {
			throw new BaseException("数据库连接失败：" + e.getMessage(), e);
		}
	}
}
