/*
 * Creates a MySQL database and a matching user through an admin JDBC connection built from a
 * DbForm, and can remove both again. createDbUser first lists the existing schemas. If the target
 * name is already taken, it succeeds only when the new credentials can connect. Otherwise it runs
 * CREATE DATABASE, then CREATE USER, then GRANT, undoing the earlier steps when a later one fails.
 * Names go into the SQL text through escapeIdentifier and escapeLiteral.
 */
package com.lorrilio.saas.servo.center.apis.saas.db.tools.dbs;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.saas.servo.center.apis.saas.db.form.DbForm;
import com.lorrilio.saas.servo.center.apis.saas.db.tools.DbTools;
import com.lorrilio.tools.db.tools.JdbcToolsRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MysqlCreator {

	/**
	 * Runs "show databases" and takes the column under the key Database, DATABASE or database, or
	 * else the only key of a one-column row. A row matching none of these throws. Names are
	 * lowercased so the lookup in createDbUser ignores case.
	 */
	private List<String> getDatabases(JdbcToolsRunner runner){ 
		List<Map<String, Object>> list = runner.select("show databases");
		List<String> result = new ArrayList<String>();
		for(Map<String, Object> item : list){
			String db = (String)item.get("Database");
			if(null == db) {db = (String)item.get("DATABASE");}
			if(null == db) {db = (String)item.get("database");}
			if(null == db && item.size() == 1) {
				String k = item.keySet().iterator().next();
				db = (String)item.get(k);
			}
			if(null == db) {BaseException.throwException("未找到数据库键值:{}", StringUtil.toJson(item));}
			result.add(db.toLowerCase());
		}
		return result;
	}
	
	public void createDbUser(DbForm form){
		JdbcToolsRunner runner = DbTools.getDefaultJdbc(form);
		String user = form.getNewUser();
		String pass = form.getNewPass();
		String dbName = form.getNewDbName();
		List<String> dbs = this.getDatabases(runner);
		// String.valueOf turns a null name into the text "null" instead of throwing, so null is
		// compared as that word.
		if(dbs.contains(String.valueOf(dbName).toLowerCase())){
			// The copy logs in as the new user, leaving the admin form unchanged.
			DbForm newForm = BeanUtil.copyProperties(DbForm.class, form);
			newForm.setUser(user);
			newForm.setPass(pass);
			// the database already exists: accept it only if the new user can connect
			try{
				// Opening a connection is the whole test: if it works, both runners are closed and
				// nothing is created.
				JdbcToolsRunner nRunner = DbTools.getDefaultJdbc(newForm);
				nRunner.close();
				runner.close();
				return;
			}catch(Exception e){runner.close(); BaseException.throwException("当前数据库服务器中，已经存在名为[{}]数据库，请核实。", dbName);}
		}
		try{
			String sql = "CREATE DATABASE `%s` default character set utf8mb4 collate utf8mb4_unicode_ci";
			sql = String.format(sql, escapeIdentifier(dbName));
			runner.executeSQL(sql);
		}catch(Exception e){
			// Before closing and rethrowing, a DROP DATABASE for the same name is attempted.
			dropDataBase(runner, form.getNewDbName());
			runner.close();
			BaseException.throwException("创建数据库失败：{}", e.getMessage());
		}
		try{
			// After formatting, '%%' becomes '%', so user "app" becomes CREATE USER 'app'@'%' and
			// may connect from any host.
			String sql = "CREATE USER '%s'@'%%' IDENTIFIED BY '%s'";
			sql = String.format(sql, escapeLiteral(user), escapeLiteral(pass));
			runner.executeSQL(sql);
			sql = "GRANT ALL PRIVILEGES ON `%s`.* TO '%s'@'%%' WITH GRANT OPTION";
			runner.executeSQL(String.format(sql, escapeIdentifier(dbName), escapeLiteral(user)));
		}catch(Exception e){
			// The user drop is wrapped in its own try because CREATE USER may be the step that
			// failed; the database is then dropped so neither object is left behind.
			try{dropUser(runner, user);}catch(Exception ex){}
			dropDataBase(runner, dbName);
			runner.close();
			BaseException.throwException("创建数据库失败，请确认权限是否足够：{}", e.getMessage());
		}
		runner.close();
	}
	
	public void drop(DbForm form){
		JdbcToolsRunner runner = DbTools.getDefaultJdbc(form);
		String user = form.getNewUser();
		String dbName = form.getNewDbName();
		// Each drop is tried on its own and its failure ignored, so a missing user does not stop
		// the database drop.
		try{dropUser(runner, user);}catch(Exception e){}
		try{dropDataBase(runner, dbName);}catch(Exception e){}
		runner.close();
	}
	
	public static void main(String[] args) {
		String sql = "grant all privileges on %s.* to ?@'%%' with grant option";
		sql = String.format(sql, "golden");
		System.out.println(sql);
		
	}

	private void dropDataBase(JdbcToolsRunner runner, String dbname) {
		runner.executeSQL("DROP DATABASE `" + escapeIdentifier(dbname) + "`");
	}

	private void dropUser(JdbcToolsRunner runner, String user) {
		runner.executeSQL("DROP USER '" + escapeLiteral(user) + "'@'%'");
	}

	/** Escapes a value for use inside a single-quoted SQL string literal. */
	private static String escapeLiteral(String value) {
		if(null == value) {return value;}
		// Backslashes are doubled before quotes so the quote escapes are not touched again:
		// O'Brien\ becomes O''Brien\\. A null value is returned as is.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/** Escapes a value for use inside a backtick-quoted identifier. */
	private static String escapeIdentifier(String value) {
		if(null == value) {return value;}
		// A backtick is doubled, so a`b becomes a``b.
		return value.replace("`", "``");
	}
	
}
