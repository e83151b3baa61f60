/*
 * Runs SQL on one caller-owned connection. runScript reads the whole script into memory, sends it
 * whole or splits it with SqlFile.parseSql into executeStatement calls, then calls
 * commitConnection; select returns rows as ordered maps. Each call opens and closes its own
 * Statement, and sendFullScript must be set before runScript.
 */
package com.lorrilio.boot.tools.sqlrunner.tools;

import com.lorrilio.boot.tools.sqlrunner.sql.SqlFile;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 在给定连接上执行SQL语句和脚本。不改变连接的自动提交状态，也不关闭连接。
 */
public class GdScriptRunner {

	private final Connection connection;

	// true：整个脚本一次发送；false：按引号外的分号拆成单条执行
	private boolean sendFullScript;

	public GdScriptRunner(Connection connection) {
		this.connection = connection;
	}

	public void setSendFullScript(boolean sendFullScript) {
		this.sendFullScript = sendFullScript;
	}

	public void runScript(Reader reader) throws SQLException {
		String script = new BufferedReader(reader).lines().collect(Collectors.joining("\n"));
		if (sendFullScript) {
			try (Statement st = connection.createStatement()) {
				// sqlite-jdbc的execute只执行第一条语句，executeUpdate才执行整个脚本
				if ("SQLite".equals(connection.getMetaData().getDatabaseProductName())) {
					st.executeUpdate(script);
				} else {
					st.execute(script);
				}
			}
		} else {
			for (String sql : SqlFile.parseSql(script)) {
				sql = sql.trim();
				// parseSql leaves the semicolon on each piece, e.g. "insert into t values('a;b');"
				// becomes "insert into t values('a;b')" here.
				if (sql.endsWith(";")) {
					sql = sql.substring(0, sql.length() - 1);
				}
				// Blank pieces, such as whitespace after the last semicolon, are skipped.
				if (StringUtil.isNotNull(sql.trim())) {
					executeStatement(sql);
				}
			}
		}
		// Reached only when every statement succeeded; an SQLException skips it and leaves the
		// uncommitted work to the caller.
		commitConnection();
	}

	public void executeStatement(String sql) throws SQLException {
		try (Statement st = connection.createStatement()) {
			st.execute(sql);
		}
	}

	/**
	 * 非自动提交时提交当前连接上的修改
	 */
	public void commitConnection() throws SQLException {
		if (!connection.getAutoCommit()) {
			connection.commit();
		}
	}

	/**
	 * 查询结果，每行一个Map，列名转为大写
	 */
	public List<Map<String, Object>> select(String sql) {
		List<Map<String, Object>> list = new ArrayList<>();
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Upper-casing makes PostgreSQL's lower-case labels match other databases; two
					// columns with the same label keep the later value in the first position.
					row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
				}
				list.add(row);
			}
		} catch (SQLException e) {
			// Unlike the other methods, failures here surface as the unchecked BaseException.
			throw new BaseException(e.getMessage(), e);
		}
		return list;
	}
}
