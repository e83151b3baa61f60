/*
 * Installs and upgrades a plugin's database objects through one DAO, whose reported dialect
 * chooses both the DDL text and which query errors are tolerated. checkIsInstall treats a positive
 * DAO count as installed and otherwise creates the SYS_PLUGIN_SETUP table. install and upgrade run
 * classpath SQL scripts through GdScriptRunner on the DAO session's connection. exeuectXmlSqls
 * runs lists of SqlsItem, each optionally tied to one dialect and guarded by a count query whose
 * result isExecute compares against a condition such as "=0". Version lookups and updates pass
 * straight to the DAO.
 */
package com.lorrilio.boot.tools.sqlrunner.service.impl;

import com.lorrilio.boot.tools.sqlrunner.bean.items.SqlsItem;
import com.lorrilio.boot.tools.sqlrunner.dao.SqlRunnerPluginInitDao;
import com.lorrilio.boot.tools.sqlrunner.service.SqlRunnerPluginInitService;
import com.lorrilio.boot.tools.sqlrunner.sql.SqlFile;
import com.lorrilio.boot.tools.sqlrunner.tools.GdScriptRunner;
import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.microsoft.sqlserver.jdbc.SQLServerException;

import dm.jdbc.driver.DMException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.stereotype.Service;

@Service("sqlRunnerPluginInitService")
public class SqlRunnerPluginInitServiceImpl extends BaseService implements SqlRunnerPluginInitService{

	@Autowired
	private SqlRunnerPluginInitDao pluginInitDao;
	
	@Override
	protected EntityDao getEntityDao(){
		return pluginInitDao;
	}

	@Override
	public boolean checkIsInstall() {
		// Only a count above zero counts as installed. Zero or a negative count creates the setup
		// table before returning false, so this check has a side effect.
		int i = pluginInitDao.checkIsInstall();
		if(i>0){
			//已经有安装表数据，则可以认为是已经安装，那就直接返回
			return true;
		}
		//以下执行的是没安装的工作
		//先创建安装表
		createPluginSetupTable();
		return false;
	}
	@Override
	public boolean isHaveTable(String tableName){
		int i = pluginInitDao.checkIsHaveTable(tableName);
		return i>0;
	}

	@Override
	public void install(String sqlStyleFile, String sqlDataFile) throws IOException {
		// The structure script runs before the data script, so inserts find their tables. Either
		// path may be null or empty and is then skipped by runScript.
		runScript(sqlStyleFile);
		runScript(sqlDataFile);

	}

	@Override
	public void upgrade(String sqlFilePath) throws IOException {
		runScript(sqlFilePath);
	}

	@Override
	public void updateVersion(String pluginId, String version) {
		pluginInitDao.updateVersion(version, pluginId);
	}

	/**
	 * The path is resolved with Class.getResourceAsStream, so it is relative to this class's
	 * package unless it starts with "/".
	 */
	public void runScript(String sqlfile) throws IOException {
		if(StringUtil.isNull(sqlfile)){
			return;
		}
		// The session's connection is left open here; only the reader and stream are closed in the
		// finally block.
		Connection conn = pluginInitDao.getSqlSession().getConnection();
		GdScriptRunner runner = new GdScriptRunner(conn); 
		runner.setSendFullScript(true);
		InputStreamReader sqlReader = null;
		InputStream inputStream = null;
		try {
			inputStream = this.getClass().getResourceAsStream(sqlfile);
			// A missing resource gives a null stream, and the InputStreamReader constructor then
			// throws NullPointerException, which the catch below reports.
			sqlReader = new InputStreamReader(inputStream);
			runner.runScript(sqlReader);
		}catch(Exception e){
			log.error(e.getMessage(),e);
			// Every failure, including SQL errors from the script, is logged with its stack and
			// passed on to BaseException.throwException as the message alone.
			BaseException.throwException(e.getMessage());
		}finally{
			if(null!=inputStream){
				inputStream.close();
			}
			if(null!=sqlReader){
				sqlReader.close();
			}

		}
	}
	
	/**
	 * 安装表创建
	 */
	private void createPluginSetupTable(){
		// One CREATE TABLE is built per dialect. On MySQL, for example, it reads "CREATE TABLE
		// SYS_PLUGIN_SETUP(TARGET_ID varchar(50) not null,VALUE varchar(200),primary key
		// (TARGET_ID) )".
		StringBuffer sb = new StringBuffer();
		DBDialect d = pluginInitDao.getDbDialect();
		if(d==DBDialect.MYSQL || d==DBDialect.DM || d==DBDialect.SHENTONG){//MYSQL、DM、SHENTONG
			sb.append("CREATE TABLE ").append("SYS_PLUGIN_SETUP").append("(");
			sb.append("TARGET_ID varchar(50) not null").append(",");
			sb.append("VALUE varchar(200)").append(",");
			sb.append("primary key (TARGET_ID) ").append(")");
		}else if(d==DBDialect.SQLITE){//SQLite
			sb.append("CREATE TABLE ").append("SYS_PLUGIN_SETUP").append("(");
			sb.append("TARGET_ID varchar(50) PRIMARY KEY not null").append(",");
			sb.append("VALUE varchar(200)").append(")");
		}else if(d==DBDialect.SQLSERVER||d==DBDialect.POSTGRESQL || d==DBDialect.GAUSS){//SqlServer、PostgreSQL、Gauss
			sb.append("CREATE TABLE ").append("SYS_PLUGIN_SETUP").append("(");
			sb.append("TARGET_ID varchar(50) not null").append(",");
			sb.append("VALUE varchar(300)").append(",");
			sb.append("CONSTRAINT PK_").append("SYS_PLUGIN_SETUP");
			sb.append(" primary key (TARGET_ID) ").append(")");
		}else if(d==DBDialect.ORACLE){
			sb.append("CREATE TABLE ").append("SYS_PLUGIN_SETUP").append("(");
			sb.append("TARGET_ID varchar2(50) not null").append(",");
			sb.append("VALUE VARCHAR2(300)").append(",");
			sb.append("primary key (TARGET_ID) ").append(")");
		}else{
			BaseException.throwException("不支持当前数据库创建表");
		}
		Connection conn = pluginInitDao.getSqlSession().getConnection();
		GdScriptRunner runner = new GdScriptRunner(conn); 
		try {
			// The DDL runs as a single statement rather than as a script. Any SQLException, such
			// as a failure because the table already exists, goes to BaseException.throwException.
			runner.executeStatement(sb.toString());
		} catch (SQLException e) {
			String msg = "创建插件表失败：" + e.getMessage();
			log.error(msg,e);
			BaseException.throwException(msg);
		}
	}

	@Override
	public void createDualView() {
		pluginInitDao.createDualView();
	}

	@Override
	public String getPluginVersion(String pluginId) {
		return pluginInitDao.getPluginSetup(pluginId);
	}

	@Override
	public void exeuectXmlSqls(List<SqlsItem> sqls) {
		if(null == sqls || sqls.isEmpty()) {
			return ;
		}
		// An item with a null dialect runs on every database. An item with a dialect runs only
		// when that dialect equals the DAO's.
		DBDialect d = pluginInitDao.getDbDialect();
		for(SqlsItem sqlbean:sqls) {
			if(null != sqlbean.getDBDialect() && d!=sqlbean.getDBDialect()) {
				continue;
			}
			String select = sqlbean.getSelect();
			if(StringUtil.isNotNull(select)) {
				// The guard query loses its trailing semicolon, and its count is checked by
				// isExecute. A count of 3 with condition ">0" lets the item run, while the same
				// count with a null condition (read as "=0") skips it.
				select = removeLastChar(select);
				//不为空，则需要验证当前条件，满足的话，则执行sql；否则不执行
				try {
					int c = pluginInitDao.getSqlCount(select);
					if(!this.isExecute(c, sqlbean.getCondition())) {
						continue;
					}
				}catch(Exception e) {
					// Only some guard failures skip the item so it can run on a later pass. On SQL
					// Server, code 208 skips it. On PostgreSQL and Gauss, the failure always goes
					// to BaseException.throwException. MySQL 1146 and Oracle 942 skip the item.
					// Every other case reaches the log-and-throw below.
					if(e instanceof BadSqlGrammarException) {
						// 这里查询是为了判断是否该执行SQL，表不存在时不在乎数据库执行结果，等待下次执行即可
						BadSqlGrammarException eh = (BadSqlGrammarException)e;
						if(d==DBDialect.SQLSERVER) {
							SQLServerException t =(SQLServerException)eh.getCause();
							int errCode = t.getErrorCode();
							if(errCode==208){
								log.error("执行SQL失败，等待下次执行，错误信息："+e.getMessage());
								continue;
							}
						} else if(d==DBDialect.POSTGRESQL || d==DBDialect.GAUSS) {
							log.error(e.getMessage(),e);
							BaseException.throwException(e.getMessage());
						}
						SQLSyntaxErrorException t =(SQLSyntaxErrorException)eh.getCause();
						int errCode = t.getErrorCode();
						if((d==DBDialect.MYSQL && errCode==1146) 
								||(d==DBDialect.ORACLE && errCode==942)){
							log.error("执行SQL失败，等待下次执行，错误信息："+e.getMessage());
							continue;
						}
					}else if(e instanceof DataIntegrityViolationException) {
						//这里处理达梦数据库的超长情况，其它数据库可能不同情况
						DataIntegrityViolationException de = (DataIntegrityViolationException)e;
						// This applies only on DM. Error code -2106 together with SQLState "22000"
						// skips the item. Any other integrity violation is logged and thrown.
						if(d==DBDialect.DM && de.getCause() instanceof DMException) {
							DMException dm = (DMException)de.getCause();
							int errCode = dm.getErrorCode();
							String sqlstate = dm.getSQLState();
							if(-2106==errCode && "22000".equals(sqlstate)) {
								log.error("执行SQL失败，等待下次执行，错误信息："+e.getMessage());
								continue;
							}
						}
					}
					log.error(e.getMessage(),e);
					BaseException.throwException(e.getMessage());
				}
			}
			
			// SqlFile.parseSql splits the item's SQL into statements. A null or empty result skips
			// the item, even after its guard has passed.
			List<String> sqlList = SqlFile.parseSql(sqlbean.getSql());
			if(null==sqlList || sqlList.isEmpty()) {
				continue;
			}
			for(String sql:sqlList) {
				// The statements run one at a time in parsed order, each trimmed and with one
				// trailing semicolon removed.
				sql = removeLastChar(sql);
				pluginInitDao.executeSql(sql);
			}
		}
	}	
	/**
	 * 去除SQL最后的分号字符（虽然jdbc执行不带分号，但是直接在数据库运行时，往往需要带分号，因此整理）
	 * @param sql 原SQL语句，可能带分号，也可能不带分号
	 * @return 不带分号的sql字符串
	 */
	private String removeLastChar(String sql) {
		// Null or empty input is returned unchanged. Trimming comes first, so "select 1; " becomes
		// "select 1". Only one semicolon is removed, so "a;;" becomes "a;".
		if(StringUtil.isNull(sql)) {
			return sql;
		}
		sql = sql.trim();
		if(!sql.endsWith(";")) {
			return sql;
		}
		int len = sql.length();
		return sql.substring(0,len-1);
	}
	/**
	 * 判断是否该执行SQL
	 * @param c sql执行的是统计数，结果
	 * @param cd 比较条件（如：=0 则表示统计数等于0的时候才执行SQL）
	 * @return 满足条件时返回true
	 */
	@Override
	public boolean isExecute(int c,String cd) {
		// The condition is an operator prefix followed by an integer and defaults to "=0". ">=" is
		// tested before ">" so that ">=5" is not read as ">" with "=5", which Integer.parseInt
		// would reject. "<=" can be tested after "=" because it starts with "<". For c=2, ">=2"
		// gives true and "<2" gives false. A prefix with no number after it, a prefix such as
		// "!=", or a space as in "= 0" is not accepted. The first two go to
		// BaseException.throwException, and the third makes parseInt throw NumberFormatException.
		if(null==cd) {
			cd = "=0";
		}
		//先比较长的字符串
		if(cd.startsWith(">=")) {
			String strnum = cd.substring(2);
			if(StringUtil.isNull(strnum)) {
				BaseException.throwException("无法识别条件符condition：{}",cd);
			}
			int num = Integer.parseInt(strnum);
			return c>=num;
		}else if(cd.startsWith(">")) {
			String strnum = cd.substring(1);
			if(StringUtil.isNull(strnum)) {
				BaseException.throwException("无法识别条件符condition：{}",cd);
			}
			int num = Integer.parseInt(strnum);
			return c>num;
		}else if(cd.startsWith("=")) {
			String strnum = cd.substring(1);
			if(StringUtil.isNull(strnum)) {
				BaseException.throwException("无法识别条件符condition：{}",cd);
			}
			int num = Integer.parseInt(strnum);
			return c==num;
		}else if(cd.startsWith("<=")) {
			String strnum = cd.substring(2);
			if(StringUtil.isNull(strnum)) {
				BaseException.throwException("无法识别条件符condition：{}",cd);
			}
			int num = Integer.parseInt(strnum);
			return c<=num;
		}else if(cd.startsWith("<")) {
			String strnum = cd.substring(1);
			if(StringUtil.isNull(strnum)) {
				BaseException.throwException("无法识别条件符condition：{}",cd);
			}
			int num = Integer.parseInt(strnum);
			return c<num;
		}else {
			BaseException.throwException("无法识别条件符condition：{}",cd);
			return false;
		}
	}

	@Override
	public DBDialect getDBDialect() {
		return pluginInitDao.getDbDialect();
	}
}
