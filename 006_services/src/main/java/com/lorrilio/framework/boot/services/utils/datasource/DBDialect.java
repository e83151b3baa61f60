/*
 * Enumerates the supported database types, each with a numeric id, a lookup key, a description and
 * a Hibernate dialect class name. getDBDialect maps free text to a constant by case-insensitive
 * substring tests in a fixed order, while getDataBase matches the key exactly.
 */
package com.lorrilio.framework.boot.services.utils.datasource;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的数据库类型
 * 
 *
 */
public enum  DBDialect {

	/**
	 * The fallback for blank or unrecognised input; its id 0 is what getId returns in those cases.
	 */
	UNKNOWN(0, "unknown", "unknown db", ""),
	ORACLE(100,"oracle","","org.hibernate.dialect.OracleDialect"),

	POSTGRESQL(150,"postgresql","","org.hibernate.dialect.PostgreSQL10Dialect"),

	GAUSS(151,"opengauss","","org.hibernate.dialect.OpenGaussDialect"),

	SHENTONG(110,"shentong","","org.hibernate.dialect.ShenTongDialect"),

	MYSQL(200,"mysql","mysql","org.hibernate.dialect.MySQLDialect"),

	SQLSERVER(300,"sqlserver","","org.hibernate.dialect.SQLServerDialect"),

	DM(400,"DAMENG","DMDB","org.hibernate.dialect.DmOracleDialect"),

	SQLITE(500,"sqlite","sqlite","org.sqlite.hibernate.dialect.SQLiteDialect")
	;

	/**
	 * id号
	 */
	private int id;

	/**
	 * 关键字
	 */
	private String key;

	/**
	 * 描述 
	 */
	private String desc;

	/**
	 * hibernate的dialect类
	 */
	private String dialect;

	private DBDialect(int id,String key, String desc,String dialect) {
		this.id=id;
		this.key = key;
		this.desc = desc;
		this.dialect=dialect;
	}

	/**
	 * 获得对应的id
	 * @param dialect
	 * @return
	 */
	public static int getId(String dialect){
		return getDBDialect(dialect).getId();
	}

	public static DBDialect getDBDialect(String dialect){
		if(StringUtil.isNull(dialect)){
			return UNKNOWN;
		}
		// Tested first because DM's own class, org.hibernate.dialect.DmOracleDialect, also
		// contains "oracle": lowercased it holds ".dmoracle", so this returns DM before the oracle
		// test. "dm." counts only at position 0.
		if(dialect.toLowerCase().indexOf(".dm")>=0 || dialect.toLowerCase().indexOf("dm.")==0|| dialect.toLowerCase().indexOf("dmoracle")>=0){
			return DM;
		}
		if(dialect.toLowerCase().indexOf("shentong")>=0 || dialect.toLowerCase().indexOf("oscar")>=0){
			return SHENTONG;
		}
		if(dialect.toLowerCase().indexOf("mysql")>=0){
			return MYSQL;
		}
		if(dialect.toLowerCase().indexOf("oracle")>=0){
			return ORACLE;
		}
		if(dialect.toLowerCase().indexOf("sqlserver")>=0){
			return SQLSERVER;
		}
		if(dialect.toLowerCase().indexOf("sqlite")>=0){
			return SQLITE;
		}
		if(dialect.toLowerCase().indexOf("postgresql")>=0){
			return POSTGRESQL;
		}
		if(dialect.toLowerCase().indexOf("opengauss")>=0){
			return GAUSS;
		}
		return UNKNOWN;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取对应的数据库
	 * @param key 判断关键字
	 * @return
	 */
	public static List<DBDialect> getDataBase(String key) {
		List<DBDialect> list = new ArrayList<DBDialect>();
		if (StringUtil.isNull(key)) {
			return list;
		}
		for (DBDialect code : DBDialect.values()) {
			// equals is case-sensitive, so "DAMENG" finds DM and "dameng" finds nothing; the
			// declared keys are all distinct, so the list holds at most one constant.
			if (code.getKey().equals(key)) {
				list.add(code);
			}
		}
		return list;

	}

	public String getKey() {
		return key;
	}

	/**
	 * Setters change the one shared enum constant for the whole JVM; a new key changes what
	 * getDataBase matches.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}
}
