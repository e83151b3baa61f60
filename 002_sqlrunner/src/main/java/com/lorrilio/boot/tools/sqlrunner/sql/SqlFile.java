/*
 * Splits SQL text into single statements, and lists the upgrade script file names under a resource
 * location that suit the current database.
 */
package com.lorrilio.boot.tools.sqlrunner.sql;

import com.lorrilio.framework.boot.core.spring.BeanFactory;
import com.lorrilio.framework.boot.services.common.service.CommonService;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class SqlFile {
	
	/**
	 * Walks the text one character at a time and toggles an in-string flag on each single quote,
	 * so a semicolon counts as a statement end only outside quotes. Each statement keeps its
	 * semicolon. For example, "a;b';'c;" gives "a;" and "b';'c;". Text left after the last
	 * semicolon is added only if it is not blank.
	 */
	public static  List<String> parseSql(String sql){
		boolean isStrStart = false;
		int pos = 0;
		char[] chs = sql.toCharArray();
		String temp = "";
		List<String> list = new ArrayList<String>();
		while(pos < chs.length){
			char ch = chs[pos];
			pos++;
			if('\'' == ch){
				isStrStart = !isStrStart;
			}
			temp += ch;
			if(!isStrStart && ';' == ch){
				list.add(temp);
				temp = "";
			}
		}
		
		if(StringUtil.isNotNull(temp.trim())) {
			list.add(temp);
		}
		
		return list;
	}
	
	/**
	 * Returns file names only, not paths, and returns null for an empty location. Names not ending
	 * in ".sql" are always kept. For MySQL, .sql names containing "oracle", "mssql" or "dm" after
	 * the first character are dropped. For Oracle, SQL Server and DM, a .sql name is kept only if
	 * it contains "oracle", "mssql" or "dm" respectively. For any other dialect, every .sql file
	 * is kept.
	 */
	public static List<String> loadUpgradeFile(String location) throws IOException{
		if(StringUtil.isNull(location)){
			return null;
		}
		CommonService commonService = (CommonService) BeanFactory.getBean("commonService");
		DBDialect d = commonService.getDbTYPE();
		
		ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Resource[] resources = resolver.getResources(location);
		if(null == resources) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		
		for(Resource resource:resources) {
			String fileName = resource.getFilename();
			// 只有sql文件按数据库类型过滤
			if(fileName.endsWith(".sql")) {
				if(d == DBDialect.MYSQL) {
					if(fileName.indexOf("oracle")>0 || fileName.indexOf("mssql")>0 || fileName.indexOf("dm")>0) {
						continue;
					}
				} else if (d == DBDialect.ORACLE) {
					if(fileName.indexOf("oracle")<0) {
						continue;
					}
				} else if (d == DBDialect.SQLSERVER) {
					if(fileName.indexOf("mssql")<0) {
						continue;
					}
				} else if (d==DBDialect.DM) {
					if(fileName.indexOf("dm")<0) {
						continue;
					}
				}
			}
			list.add(resource.getFilename());
		}
		return list;
	}
	
}
