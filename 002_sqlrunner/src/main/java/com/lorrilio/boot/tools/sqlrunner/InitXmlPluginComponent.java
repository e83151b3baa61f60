/*
 * Applies XML-described upgrade files and single schema changes to whichever database dialect the
 * init service reports. Upgrade scripts are filtered by version, and each file is parsed into an
 * UpgradeXmlFile. Data files go to the init service as plain SQL. Structure files are first
 * checked for blank or reserved column names, then handed, one change kind at a time, to a
 * SqlUpgradeService bean looked up by dialect. The public helpers reuse the same lookup for single
 * tables, columns and primary keys. Fresh install does nothing here, so all schema comes from
 * upgrade files.
 */
package com.lorrilio.boot.tools.sqlrunner;

import com.lorrilio.boot.tools.sqlrunner.base.BaseUpgradePlugin;
import com.lorrilio.boot.tools.sqlrunner.bean.UpgradeXmlFile;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.Columns;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;
import com.lorrilio.boot.tools.sqlrunner.service.SqlUpgradeService;
import com.lorrilio.boot.tools.sqlrunner.tools.DbReservedWords;
import com.lorrilio.framework.boot.core.spring.BeanFactory;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.markup.xml.XmlTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class InitXmlPluginComponent extends BaseUpgradePlugin {
	
	@Override
	protected void installAll() throws IOException {
		
	}

	@Override
	protected void upgrade(long dbVersionNumber, List<String> sfiles, List<String> dfiles) throws SQLException, IOException {
		// Structure files are applied before data files, and each list's directory comes from its
		// own configured path.
		if(null!=sfiles&&!sfiles.isEmpty()) {
			String classpath=getClassPathDir(sqlUpgradeStyleFilePath);
			execute(classpath, sfiles, dbVersionNumber);
		}
		if(null!=dfiles&&!dfiles.isEmpty()) {
			String classpath=getClassPathDir(sqlUpgradeDataFilePath);
			execute(classpath,dfiles, dbVersionNumber);
		}
	}
	
	private void execute(String classpath,List<String> files,long dbVersionNumber) throws SQLException, IOException {
		if(null==classpath) return;
		for(String file:files){
			long fileVersion=getFileVersion(file);
			// With a database at version number N, any file numbered below N is skipped; equal or
			// higher numbers run in list order.
			if(fileVersion<dbVersionNumber) continue;
			String sqlFilePath=classpath+"/"+file;
			log.info(String.format("[%s]执行插件脚本[%s]...",pluginId,sqlFilePath));
			execute(sqlFilePath);
		}
	}
	
	/**
	 * 表名更名
	 * @param oldName
	 * @param newName
	 * @throws SQLException
	 */
	public void renameTable(String oldName,String newName) throws SQLException{
		SqlUpgradeService service=this.getUpgradeService();
		service.renameTable(oldName, newName);
	}
	
	/**
	 * 获取数据库类型对应的升级组件名称
	 * @param dialect
	 * @return
	 */
	public String getUpgradeServiceName(DBDialect dialect){
		// Maps the dialect to a Spring bean name; any dialect not listed goes to
		// BaseException.throwException.
		String name=null;
		if(dialect==DBDialect.MYSQL){
			name="mysqlSqlUpgradeService";
		}else if(dialect==DBDialect.ORACLE){
			name="oracleSqlUpgradeService";
		}else if(dialect==DBDialect.SQLSERVER){
			name="mssqlSqlUpgradeService";
		}else if(dialect==DBDialect.DM){
			name="dmSqlUpgradeService";
		}else if(dialect==DBDialect.SHENTONG){
			name="shenTongSqlUpgradeService";
		}else if(dialect==DBDialect.SQLITE){
			name="sqliteSqlUpgradeService";
		}else if(dialect==DBDialect.POSTGRESQL
			||dialect==DBDialect.GAUSS) {
			//GAUSS与PostgreSQL共用同一个升级组件
			name="postgreSqlUpgradeService";
		}else {
			BaseException.throwException("不支持当前数据库的升级文件");
		}
		return name;
	}
	
	/**
	 * 获取升级组件
	 * @return
	 */
	public SqlUpgradeService getUpgradeService(){
		// The bean is looked up on every call rather than cached, so each helper asks the init
		// service for the current dialect.
		DBDialect dialect=pluginInitService.getDBDialect();
		String name=getUpgradeServiceName(dialect);
		return (SqlUpgradeService)BeanFactory.getBean(name);
	}
	
	/**
	 * 加载升级XML文件
	 * @param file
	 * @return
	 * @throws IOException 
	 */
	public UpgradeXmlFile loadXmlFile(String file) throws IOException{
		byte[] buffer=FileUtil.readResourceFile(file);
		// Bytes are decoded as UTF-8 regardless of the platform default before XML binding.
		String xml=new String(buffer,"utf-8");
		UpgradeXmlFile bean=XmlTools.getXmlForm(xml, UpgradeXmlFile.class);
		if(null==bean) {
			BaseException.throwException("文件[{}]格式错误：读取文件失败", file);
		}
		// A parsed file must also name its type; a null bean and a blank type each raise a message
		// naming the file.
		if(StringUtil.isNull(bean.getType())) {
			BaseException.throwException("文件[{}]格式错误：未指定文件的类型", file);
		}
		return bean;
	}
	
	/**
	 * 执行升级XML文件
	 * @param file
	 * @throws SQLException 
	 * @throws IOException 
	 */
	public void execute(String file) throws SQLException, IOException{
		UpgradeXmlFile bean=loadXmlFile(file);	
		// Data files skip the reserved-word checks and run only their SQL list, through the init
		// service rather than the dialect service.
		if(bean.isDataUpgrade()) {
			pluginInitService.exeuectXmlSqls(bean.getSqls());
			return;
		}
		// All three checks run before the first DDL call, so a bad column name in any section is
		// reported before the database is changed.
		SqlUpgradeService service=getUpgradeService();
		//校验是否存在数据库中的关键字
		checkTablesName(bean.getAddTables());
		//校验新增字段时是否出现数据库关键字
		checkAddColumns(bean.getAddColumns());
		//校验修改字段时是否出现数据库关键字
		checkAlterColumns(bean.getAlterColumns());
		// Changes run in a fixed order: new tables, added columns, dropped columns, altered
		// columns, table alterations, then free SQL. Later statements in one file can therefore
		// rely on tables and columns created earlier in it.
		service.exeuectXmlTableCreate(bean.getAddTables());
		service.exeuectXmlAddColumn(bean.getAddColumns());
		service.exeuectXmlDropColumn(bean.getDropColumns());
		service.exeuectXmlAlterColumn(bean.getAlterColumns());
		service.exeuectXmlAlterTable(bean.getAlterTables());
		service.exeuectXmlSqls(bean.getSqls());
	}
	
	/**
	 * 新增表字段
	 * @param column
	 * @throws SQLException 
	 */
	public void addTableColumn(AddColumnItem column) throws SQLException{
		// Arrays.asList wraps the single item in a fixed-size one-element list, so the list-based
		// check and service call can be reused.
		List<AddColumnItem> fields=Arrays.asList(column);
		checkAddColumns(fields);
		SqlUpgradeService service=getUpgradeService();
		service.exeuectXmlAddColumn(fields);
	}
	
	/**
	 * 新增表
	 * @param table
	 * @throws SQLException 
	 */
	public void createTable(AddTableItem table) throws SQLException{
		List<AddTableItem> tables=Arrays.asList(table);
		//校验是否存在数据库中的关键字
		checkTablesName(tables);
		SqlUpgradeService service=getUpgradeService();
		service.exeuectXmlTableCreate(tables);
	}
	
	/**
	 * 校验新增的的表是否存在数据库关键字
	 * @param tables
	 */
	public void checkTablesName(List<AddTableItem> tables) {
		if(null==tables) return ;
		if(tables.isEmpty()) return ;
		List<String> words=DbReservedWords.getWords();
		// Only column names are compared here, and each table must carry a non-null column list
		// for forEach.
		for(AddTableItem table:tables) {
			List<Columns> columns=table.getColumns();
			columns.forEach(col->{
				if(StringUtil.isNull(col.getColumnName())) 
					BaseException.throwException("表[{}]中存在字段名为空的列", table.getTableName());
				// Names are trimmed and upper-cased before lookup, so " select " is tested as
				// "SELECT"; the blank-name test comes first.
				if(words.contains(col.getColumnName().trim().toUpperCase())) 
					BaseException.throwException("表[{}]中字段[{}]为数据库保留字段，请更换", table.getTableName(),col.getColumnName());
			});
		}
	}
	
	/**
	 * 校验新增的字段是否存在数据库关键字
	 * @param columns
	 */
	public void checkAddColumns(List<AddColumnItem> columns) {
		if(null==columns) return ;
		if(columns.isEmpty()) return ;
		List<String> words=DbReservedWords.getWords();
			// Same blank and reserved-word rules as for new tables, reported with the table name
			// each column item carries.
			columns.forEach(col->{
				if(StringUtil.isNull(col.getColumnName())) 
					BaseException.throwException("新增字段：表[{}]中存在字段名为空的列", col.getTableName());
				if(words.contains(col.getColumnName().trim().toUpperCase())) 
					BaseException.throwException("新增字段：表[{}]中字段[{}]为数据库保留字段，请更换", col.getTableName(),col.getColumnName());
			});
	}
	
	/**
	 * 校验修改的的字段是否存在存在数据库关键字
	 * @param columns
	 */
	public void checkAlterColumns(List<AlterColumnItem> columns) {
		if(null==columns) return ;
		if(columns.isEmpty()) return ;
		List<String> words=DbReservedWords.getWords();
			// Applies the same trim and upper-case comparison to the column name each alteration
			// carries.
			columns.forEach(col->{
				if(StringUtil.isNull(col.getColumnName())) 
					BaseException.throwException("修改字段：表[{}]中存在字段名为空的列", col.getTableName());
				if(words.contains(col.getColumnName().trim().toUpperCase())) 
					BaseException.throwException("修改字段：表[{}]中字段[{}]为数据库保留字段，请更换", col.getTableName(),col.getColumnName());
			});
	}
	
	/**
	 * 判断表中是否存在某个字段
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	public boolean checkIsHaveTableField(String tableName,String columnName){
		SqlUpgradeService service=getUpgradeService();
		int count=service.checkIsHaveTableField(tableName, columnName);
		// The dialect service returns a count, and any positive count means the column exists.
		return count>0;
	}
	
	/**
	 * 获取某张表的主健信息
	 * @param tableName
	 * @return
	 */
	public TableIndex getTablePkField(String tableName){
		SqlUpgradeService service=getUpgradeService();
		return service.getTablePkField(tableName);
	}
	
	/**
	 * 移除表主键
	 * @param tableName
	 * @param pkName
	 * @throws SQLException 
	 */
	public void dropTablePkField(String tableName,String pkName) throws SQLException{
		SqlUpgradeService service=getUpgradeService();
		service.dropTablePkField(tableName, pkName);
	}
	
	/**
	 * 删除表
	 * @param tableName
	 * @throws SQLException 
	 */
	public void dropTable(String tableName) throws SQLException{
		SqlUpgradeService service=getUpgradeService();
		service.dropTable(tableName);
	}
}
