/*
 * Tracks whether the system has been set up and manages two files under the run path: the
 * datasource properties and a serialized admin-user form. isDbInit is 0 before setup and 1 when
 * the config file exists. It is 2 just after setup with a non-default database, and a later
 * startup that finds the file reports 1. createDbConfigFile writes both files for a non-default
 * database, and parseInitUserFile turns the saved form into the admin user. connectTest checks
 * connection parameters without writing anything.
 */
package com.lorrilio.saas.servo.center.admin.init.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SerializableUtil;
import com.lorrilio.saas.servo.center.admin.init.bean.InitDataForm;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.lorrilio.tools.db.bean.DbConfig;
import com.lorrilio.tools.db.tools.DbUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemInitInfoComps extends BaseBusiness {

	private static final String DBF = "/libs/application-db.properties";

	private static final String INIT = "/libs/init-user.json";

	// 0=未安装，1=安装，数据库己存在，2=安装，数据库未存在
	private int isDbInit = 0;

	@Autowired
	private LoginService loginService;

	@Autowired
	private BillNoComps billNoComps;

	@PostConstruct
	public void init() {
		File dbcon = getDbConfigFile();
		// Whether the properties file exists is all that decides the startup state; state 2 is
		// only set in memory by setDbInitOkStatus.
		this.isDbInit = dbcon.exists() ? 1 : 0;
	}

	public void parseInitUserFile() {
		// Runs only in state 1; in states 0 and 2 the file is left untouched.
		if (1 != this.isDbInit) {
			return;
		}
		File initFile = getInitUserFile();
		if (!initFile.exists()) {
			return;
		}
		// 判断表中是否已存在用户
		int userCount = this.loginService.getUserCount();
		// If any user exists, the file is deleted without creating an admin.
		if (userCount > 0) {
			initFile.delete();
			return;
		}
		// 解析用户创建文件
		try {
			byte[] buffer = FileUtil.readFile(initFile);
			if (null == buffer) {
				initFile.delete();
				this.log.error("初始化管理员用户失败：文件内容为空");
				return;
			}
			// Deserializes the form written by saveInitAdminUserFile; a null result is treated as
			// invalid content. Its userId is then replaced with a fresh admin id.
			InitDataForm form = (InitDataForm) SerializableUtil.GetObject(buffer);
			if (null == form) {
				initFile.delete();
				this.log.error("初始化管理员用户失败：文件内容非法");
				return;
			}
			// 重构userId
			form.setUserId(this.billNoComps.getAdminUserId());
			// 创建用户
			this.loginService.initAdminUser(form);
		} catch (Exception e) {
			this.log.error("初始化管理员用户失败：" + e.getMessage(), e);
			// The failure is logged and rethrown as BaseException; the finally block still deletes
			// the file, so the file cannot be used for another attempt.
			BaseException.throwException("初始化管理员用户失败：{}", e.getMessage());
		} finally {
			initFile.delete();
		}
	}

	/**
	 * 获取初始化管理用户文件
	 * 
	 * @return
	 */
	private File getInitUserFile() {
		String root = GdFilePath.getRunPath();
		return new File(root + SystemInitInfoComps.INIT);
	}

	/**
	 * 设置管理员初始化完毕后设置
	 * 
	 * @param dbType
	 *            数据库类型
	 */
	public void setDbInitOkStatus(int dbType) {
		// dbType 0 gives 1, where no restart follows; any other type gives 2.
		this.isDbInit = 0 == dbType ? 1 : 2;
	}

	/**
	 * 获取数据库默认连接设置文件
	 * 
	 * @return
	 */
	private File getDbConfigFile() {
		String root = GdFilePath.getRunPath();
		return new File(root + SystemInitInfoComps.DBF);
	}

	/**
	 * @return the isDbInit
	 */
	public int isDbInit() {
		return isDbInit;
	}

	public void createDbConfigFile(InitDataForm form) throws IOException {
		int dbType = form.getDbType();
		DbConfig db = form.getDb();
		File dbcon = getDbConfigFile();
		if (dbcon.exists()) {
			dbcon.delete();
		}
		// The file is recreated empty first, so for dbType 0 an empty properties file remains and
		// the next startup reports state 1.
		dbcon.createNewFile();
		// 是否不存在
		if (0 == dbType) {
			return;
		}
		// 否则生成文件
		Properties p = new Properties();
		try {
			// 首先生成临时文件
			this.saveInitAdminUserFile(form);
			DBDialect dialect = DbUtil.getDBDialect(dbType);
			String ip = db.getIp();
			// A non-numeric port throws here and reaches the catch, which deletes both files.
			int port = Integer.parseInt(db.getPort());
			String dbname = db.getName();
			String instName = db.getInstName();
			String userName = db.getUserName();
			String dbpass = db.getPass();
			String driver = DbUtil.getDbDriver(dialect);
			// For Oracle, an empty instance name falls back to the database name, the same rule
			// that connectTest applies.
			if (dialect == DBDialect.ORACLE && StringUtil.isNull(instName)) {
				instName = dbname;
			}
			String url = DbUtil.getDbUrl(dialect, ip, port, dbname, instName);
			p.put("spring.datasource.url", url);
			p.put("spring.datasource.username", userName);
			p.put("spring.datasource.password", dbpass);
			p.put("spring.datasource.driver-class-name", driver);
			p.put("spring.datasource.hikari.connection-test-query", "SELECT 1 FROM DUAL");
			p.put("hibernate.dialect", DbUtil.getHibernateDialect(dialect));
			try (FileWriter writer = new FileWriter(dbcon)) {
				p.store(writer, "");
			}
		} catch (Exception e) {
			dbcon.delete();
			this.getInitUserFile().delete();
			BaseException.throwException("修改文件服务配置文件失败：{}", e.getMessage());
		}
	}

	private void saveInitAdminUserFile(InitDataForm form) {
		// 保存用户创建文件
		try {
			byte[] buffer = SerializableUtil.GetSerializable(form);
			String root = GdFilePath.getRunPath();
			FileUtil.saveFile(root + INIT, buffer);
		} catch (IOException e) {
			BaseException.throwException("序列化失败：{}", e.getMessage());
		}
	}

	public void connectTest(int dbType, DbConfig db) {
		DBDialect dialect = DbUtil.getDBDialect(dbType);
		String ip = db.getIp();
		// Here a non-numeric port throws NumberFormatException directly, because it is outside the
		// try.
		int port = Integer.parseInt(db.getPort());
		String dbname = db.getName();
		String instName = db.getInstName();
		String userName = db.getUserName();
		String dbpass = db.getPass();

		if (dialect == DBDialect.ORACLE && StringUtil.isNull(instName)) {
			instName = dbname;
		}
		String url = DbUtil.getDbUrl(dialect, ip, port, dbname, instName);
		try {
			DbUtil.connectTest(userName, dbpass, dbname, url, dialect);
		} catch (Exception e) {
			// Any driver or connection error is replaced by one fixed message, and the cause is
			// not included.
			BaseException.throwException("数据库连接失败，请检查参数。");
		}
	}
}
