/*
 * Database administration helpers behind the db endpoints: a connection test, MySQL-only creation
 * and removal of a database with its user, and a two-stage initialization of a target database.
 * initDatabase opens one JdbcToolsRunner on newDbName. It first creates any missing tables listed
 * in the bundled upgrade XML, then seeds data sources, settings, systems and an AgGrid licence
 * from the form's JSON, and closes the runner on every path. Every seeding step checks for an
 * existing row first, updating it or leaving it alone, and inserts only when none is found.
 */
package com.lorrilio.saas.servo.center.apis.saas.db.tools;

import com.lorrilio.boot.tools.sqlrunner.InitXmlPluginComponent;
import com.lorrilio.boot.tools.sqlrunner.bean.UpgradeXmlFile;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddTableItem;
import com.lorrilio.boot.tools.sqlrunner.service.SqlUpgradeService;
import com.lorrilio.boot.tools.sqlrunner.tools.GdScriptRunner;
import com.lorrilio.framework.boot.core.spring.BeanFactory;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.markup.xml.XmlTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.api.bean.gusen.form.DsForm;
import com.lorrilio.saas.servo.api.bean.gusen.form.InitDbForm;
import com.lorrilio.saas.servo.api.bean.gusen.form.SetForm;
import com.lorrilio.saas.servo.api.bean.gusen.form.SystemForm;
import com.lorrilio.saas.servo.center.apis.saas.db.form.DbForm;
import com.lorrilio.saas.servo.center.apis.saas.db.tools.dbs.MysqlCreator;
import com.lorrilio.tools.db.bean.DbConfig;
import com.lorrilio.tools.db.tools.DbUtil;
import com.lorrilio.tools.db.tools.JdbcToolsRunner;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

public class DbTools {
	
	public static void connectTest(int dbType, String dbName, String ip, int port, String user, String pass) {
		DBDialect dbt = DbUtil.getDBDialect(dbType);
		String url = DbUtil.getDefaultDbUrl(dbt, ip, port, dbName);
		DbUtil.connectTest(user, pass, dbName, url, dbt);
	}

	public static void createDbAndUser(DbForm form){
		// Only dbType 1 is handled, through MysqlCreator; any other type throws with the type in
		// the message, here and in dropDbAndUser.
		if(form.getDbType() == 1) {
			MysqlCreator mc = new MysqlCreator();
			mc.createDbUser(form);
		}else {
			BaseException.throwException("未知数据库类型：{}", form.getDbType());
		}
	}
	
	public static void dropDbAndUser(DbForm form){
		if(form.getDbType() == 1) {
			MysqlCreator mc = new MysqlCreator();
			mc.drop(form);
		}else {
			BaseException.throwException("未知数据库类型：{}", form.getDbType());
		}
	}
	
	/**
	 * 获取默认JDBCRunner
	 */
	public static JdbcToolsRunner getDefaultJdbc(DbForm form) {
		// Opens the dialect's system database (mysql for MySQL, master for SQL Server) so it can
		// connect before any target database exists; other dialects pass a null name to getDbUrl.
		DBDialect dbt = DbUtil.getDBDialect(form.getDbType());
		String dbName = null;
		//获取存在的数据库
		if(dbt == DBDialect.MYSQL) {
			dbName = "mysql";
		}else if(dbt == DBDialect.SQLSERVER) {
			dbName = "master";
		}
		return getJdbcRunner(form, dbName);
	}
	
	private static JdbcToolsRunner getJdbcRunner(DbForm form, String dbName) {
		// istName comes from the form's dbName and goes to getDbUrl next to the database to open;
		// the config's name is the opened database, not istName.
		String istName = form.getDbName();
		String ip = form.getIp();
		int port = form.getPort();
		String user = form.getUser();
		String pass = form.getPass();
		DBDialect dbt = DbUtil.getDBDialect(form.getDbType());
		String url = DbUtil.getDbUrl(dbt, ip, port, dbName, istName);
		
		DbConfig conf = new DbConfig();
		conf.setUserName(user);
		conf.setPass(pass);
		conf.setDevice(DbUtil.getDbDriver(dbt));
		conf.setUrl(url);
		conf.setName(dbName);
		return new JdbcToolsRunner(conf);
	}
	

	
	private static void initDevelopDataBase(JdbcToolsRunner runner) {
		// A null buffer from the classpath read is treated as a missing init file.
		byte[] buffer = FileUtil.readResourceFile("/upgrade/gusen-database.sql.xml");
		if(null == buffer) {
			BaseException.throwException("获取初始化SQL文件失败");
		}
		try {
			String xml = new String(buffer, "utf-8");
			UpgradeXmlFile upgrade = XmlTools.getXmlForm(xml, UpgradeXmlFile.class);
			// An upgrade file with no addTables aborts, since no table would be created.
			if(null == upgrade || null == upgrade.getAddTables() || upgrade.getAddTables().isEmpty()) {
				BaseException.throwException("SQL升级错误，没有对应的初始化表");
			}
			
			SqlUpgradeService service = getSqlUpgradeService(runner);
			// All tables go through one GdScriptRunner on the runner's connection, and existing
			// tables are skipped, so a rerun only adds the missing ones. Every failure here,
			// including the BaseExceptions above, is rethrown with an init-failed message.
			Connection conn= runner.getConnect();
			GdScriptRunner gdScriptRunner = new GdScriptRunner(conn);
			List<AddTableItem> tables = upgrade.getAddTables();
			for(AddTableItem table : tables) {
				if(runner.checkIsHaveTable(table.getTableName()))continue; //跳过已存在
				service.createTable(gdScriptRunner, table);
			}
		}catch (Exception e) {
			BaseException.throwException("执行初始化失败：{}", e.getMessage());
		}
	}

	private static SqlUpgradeService getSqlUpgradeService(JdbcToolsRunner runner) {
		DBDialect d = runner.getDialect();
		// The upgrade service is picked per dialect: InitXmlPluginComponent maps the dialect to a
		// bean name, which is then looked up as a SqlUpgradeService.
		String serviceName = new InitXmlPluginComponent().getUpgradeServiceName(d);
		return BeanFactory.getBean(serviceName, SqlUpgradeService.class);
	}
	
	private static void initSystemData(JdbcToolsRunner runner, String json) {
		
		if(StringUtil.isNull(json)) {
			BaseException.throwException("初始化数据为空");
		}
		// Absent sections are skipped; present ones run in a fixed order: datasources, sets,
		// systems, then the AgGrid licence.
		InitDbForm form = StringUtil.fromJson(json, InitDbForm.class);
		
		if(null != form.getDatasources()) {
			for(DsForm dsform : form.getDatasources()) {
				initDataSource(runner, dsform);
			}
		}
		
		if(null != form.getSets()) {
			for(SetForm setform : form.getSets()) {
				initSets(runner, setform);
			}
		}
		
		if(null != form.getSystems()) {
			for(SystemForm system : form.getSystems()) {
				initSystem(runner, system);
			}
		}
		
		if(StringUtil.isNotNull(form.getAgGridLincese())) {
			initAgGrid(runner, form.getAgGridLincese());
		}
	}

	private static void initAgGrid(JdbcToolsRunner runner, String agGridLincese) {
		// An existing authCode row means nothing is written, so a stored licence is never
		// replaced; otherwise authCode and versionType '2' are inserted as two statements.
		String sql = "select count(0) as COUNT from GD_VALUE where DATA_SOURCE_ID = 'SYSTEM' and GID='AgGrid' and VL_KEY='authCode'";
		int c = runner.count(sql);
		if(c > 0) return;
		sql = "insert into GD_VALUE(DATA_SOURCE_ID,GID,VL_KEY,VALUE) VALUES ('SYSTEM','AgGrid','authCode',?)";
		runner.executeSQL(sql,agGridLincese);
		sql = "insert into GD_VALUE(DATA_SOURCE_ID,GID,VL_KEY,VALUE) VALUES ('SYSTEM','AgGrid','versionType','2')";
		runner.executeSQL(sql);
	}

	private static void initSystem(JdbcToolsRunner runner, SystemForm system) {
		if(null == system) return;
		
		String sql = "select count(0) as COUNT from GD_SYSTEM where SYSTEM_ID = ?";
		// An existing SYSTEM_ID leaves that row untouched; the defaults below are written onto the
		// form object itself before insert.
		int c = runner.count(sql, system.getSystemId());
		if(c > 0) return;
		
		List<String> fieldlist = Arrays.asList("SYSTEM_ID","SYSTEM_NAME","IS_BASIC_SYSTEM","DIS_NAME",
					"LOGO_TYPE","LOGO_ICON","LOGO_NAME","SHOW_ORDER","IS_LOG_CENTER","DATA_SOURCE_ID",
					"IS_MANAGER","MASTER_SYSTEM_ID","IS_PRODUCT","IS_BRANCH","MAIN_VERSION","DATE_VERSION");
		
		if(null == system.getIsBasicSystem()) {
			system.setIsBasicSystem(1);
		}
		
		if(StringUtil.isNull(system.getDisName())) {
			system.setDisName(system.getSystemName());
		}
		
		if(StringUtil.isNull(system.getLogoName())) {
			system.setLogoName(system.getSystemName());
		}
		
		// The icon is overwritten whatever the JSON supplied.
		system.setLogoIcon("iconfont icon-gongzuozu");
		
		if(null == system.getLogoType()) {
			system.setLogoType(1);
		}
		
		if(null == system.getIsProduct()) {
			system.setIsProduct(1);
		}
		
		if(null == system.getIsBranch()) {
			system.setIsBranch(0);
		}
		
		if(null == system.getShowOrder()) {
			system.setShowOrder(1);
		}
		
		if(null == system.getIsManager()) {
			system.setIsManager(0);
		}
		
		// isLogCenter defaults to 1 only for a basic manager system, e.g. isBasicSystem 1 and
		// isManager 1 with no isLogCenter give 1; every other case defaults to 0. Both flags were
		// defaulted above, so unboxing here never meets null.
		if(1 == system.getIsBasicSystem() && 1 == system.getIsManager() 
				&& null == system.getIsLogCenter()
				) {
			system.setIsLogCenter(1);
		}
		
		if(null == system.getIsLogCenter()) {
			system.setIsLogCenter(0);
		}
		
		insert(runner, "GD_SYSTEM", fieldlist, system);
	}

	private static void initSets(JdbcToolsRunner runner, SetForm setform) {
		if(null == setform) return;
		String sql = "UPDATE GDP_SETTING SET VALUE = ? WHERE ID = ?";
		// Update first; a row count of 0 means no row has that ID, so one is inserted.
		int c = runner.executeSQL(sql, setform.getValue(), setform.getId());
		if(c > 0) return;
		
		sql = "insert into GDP_SETTING(ID,VALUE) VALUES (?,?)";
		runner.executeSQL(sql,setform.getId(), setform.getValue());
	}

	private static void initDataSource(JdbcToolsRunner runner, DsForm dsform) {
		if(null == dsform) return;
		
		// dsform is passed as the source of the named parameters; the update leaves
		// IS_MAIN_SOURCE, DB_TYPE, DB_USER, IS_PRODUCT and UPGRADE_VERSION unchanged, while the
		// insert path writes them.
		String sql = "UPDATE GDP_DATA_SOURCE SET DATA_SOURCE_NAME=:dataSourceName,DB_PASS=:dbPass,DB_URL=:dbUrl,DB_NAME=:dbName WHERE DATA_SOURCE_ID=:dataSourceId";
		int c = runner.executeSQL(sql ,dsform);
		if(c > 0) return;
		
		createDataSource(runner, dsform);
	}
	
	private static void createDataSource(JdbcToolsRunner runner, DsForm ds) {
		List<String> fieldlist = Arrays.asList("DATA_SOURCE_ID","DATA_SOURCE_NAME","IS_MAIN_SOURCE","DB_TYPE",
				"DB_USER","DB_PASS","DB_URL","DB_NAME","IS_PRODUCT","UPGRADE_VERSION");
		insert(runner, "GDP_DATA_SOURCE", fieldlist, ds);
	}

	
	private static void insert(JdbcToolsRunner runner, String tableId, List<String> fieldlist, Object bean) {
		// Builds column and placeholder lists of the same length, e.g. [A,B,C] gives (A,B,C)
		// VALUES (?,?,?); the bean is handed to runner.insert for the values.
		String fields = "";
		String values = "";
		for(int i=0;i<fieldlist.size();i++) {
			String field = fieldlist.get(i);
			if(i > 0 ) {
				fields+=",";
				values+=",";
			}
			fields+= field;
			values+="?";
		}
		
		String sql = String.format("INSERT INTO %s (%s) VALUES (%s)", tableId, fields, values);
		runner.insert(sql,bean);
	}

	public static void initDatabase(DbForm form) {
		// Connects to the target database itself, unlike getDefaultJdbc, which opens the system
		// database.
		JdbcToolsRunner runner = getJdbcRunner(form, form.getNewDbName());
		try {
			/**
			 * 初始化数据结构
			 */
			initDevelopDataBase(runner);
			
			/**
			 * 初始化系统表数据
			 */
			initSystemData(runner, form.getJson());
		}catch (BaseException e) {
			// BaseExceptions pass through unchanged, other exceptions are rewrapped with their
			// message, and the runner is closed in every case.
			throw e;
		}catch (Exception e) {
			BaseException.throwException(e.getMessage());
		}finally {
			runner.close();
		}
	}

}
