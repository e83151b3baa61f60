/*
 * Applies XML-described schema changes to a SQLite database: it creates tables with their indexes,
 * adds columns, changes column types, drops columns, renames tables, and reads index and
 * primary-key metadata. Column checks read the table's stored CREATE statement from sqlite_master
 * and parse it into a map keyed by upper-case column name. Adds and alters use that map to skip
 * columns that already exist or already have the requested type. A type change copies the column
 * into a backup column, drops the column and re-adds it with the new definition, copies the data
 * back, then drops the backup. Statements go through the runner from getRunner; on SQLException
 * the SQL is logged and the exception rethrown.
 */
package com.lorrilio.boot.tools.sqlrunner.service.impl;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AddColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.Columns;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;
import com.lorrilio.boot.tools.sqlrunner.service.impl.base.BaseSqlUpgradeService;
import com.lorrilio.boot.tools.sqlrunner.tools.DmdbUtils;
import com.lorrilio.boot.tools.sqlrunner.tools.GdScriptRunner;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("sqliteSqlUpgradeService")
public class SqliteSqlUpgradeService extends BaseSqlUpgradeService{

	/**
	 * Creates each listed table unless checkIsHaveTable reports a positive count for its name, so
	 * re-running the same list leaves existing tables alone; a null or empty list returns at once.
	 */
	@Override
	public void exeuectXmlTableCreate(List<AddTableItem> addTables) throws SQLException {
		if(null == addTables || addTables.isEmpty()){
			return;
		}
		GdScriptRunner runner = getRunner();
		for(AddTableItem table:addTables){
			int i = checkIsHaveTable(table.getTableName());
			if(i>0){
				continue;
			}
			createTable(runner,table);
		}
		
	}

	/**
	 * The table's columns are re-read for every item, so a list naming the same column twice adds
	 * it only once.
	 */
	@Override
	public void exeuectXmlAddColumn(List<AddColumnItem> columns) throws SQLException {
		if(null == columns || columns.isEmpty()){
			return;
		}
		GdScriptRunner runner = getRunner();
		for(AddColumnItem column:columns){
			String tableName = column.getTableName();
			String columnName = column.getColumnName();
			Map<String,Columns> fields = getTableColumns(tableName,runner);
			// Looked up in upper case because getTableColumns keys its map that way.
			Columns field = fields.get(columnName.toUpperCase());
			if(null != field){
				continue;
			}
			String dt = getColumnType(column.getDataType());
			// Only isNotNull 1 gives NOT NULL; any other value gives NULL.
			String nullstr = column.getIsNotNull()==1 ? "NOT NULL":"NULL";
			String defaultValue = "";
			if(StringUtil.isNotNull(column.getDefaultValue())){
				defaultValue = String.format(" DEFAULT %s ", column.getDefaultValue());
			}
			// Example: table T, column AGE, type int, not null, default 0 gives "alter table T add
			// AGE int NOT NULL  DEFAULT 0  "; the extra spaces are harmless.
			String sql = String.format("alter table %s add %s %s %s %s ",tableName,columnName,dt,nullstr,defaultValue);
			// Each column is committed on its own, so columns added before a failing item stay in
			// place.
			try {
				runner.executeStatement(sql);
				runner.commitConnection();
			}catch(SQLException e) {
				log.info(sql);
				throw e;
			}
		}
	}

	/**
	 * The whole CREATE TABLE is built before any SQL runs, so a table with no columns, a nameless
	 * or untyped column, or no key column raises BaseException without touching the database.
	 */
	@Override
	public void createTable(GdScriptRunner runner, AddTableItem table) throws SQLException {
		//创建表
		if(null == table.getColumns() || table.getColumns().isEmpty()){
			BaseException.throwException("表格[{}]无列",table.getTableName());
		}
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append(table.getTableName()).append("(");
		List<Columns> columns = table.getColumns();
		String pkids = "";
		for(int i=0;i<columns.size();i++){
			Columns column = columns.get(i);
			sb.append(getAddTableColumnSql(table.getTableName(),column)).append(",");
			// Key columns collect in list order, e.g. ID then CODE gives "ID,CODE".
			if(column.getIsPkid()==1){
				if(StringUtil.isNull(pkids)){
					pkids = column.getColumnName();
				}else{
					pkids += ","+column.getColumnName();
				}
			}
		}
		// An auto-increment column must still carry isPkid 1, otherwise this check throws even
		// though no table-level key would be written.
		if(StringUtil.isNull(pkids)){
			BaseException.throwException("表[{}]无主键",table.getTableName());
		}
		// An auto-increment column already is the key (INTEGER PRIMARY KEY AUTOINCREMENT), so
		// no table-level PRIMARY KEY follows it.
		if(columns.stream().noneMatch(c->c.getIsAuthIncrement()==1)){
			sb.append(String.format("PRIMARY KEY (%s),",pkids));
		}
		
		String sql = sb.toString();
		// Drops the trailing comma and closes the list; every fragment ends with a comma.
		sql = sql.substring(0, sql.length()-1)+")";
		try {
			runner.executeStatement(sql);
			runner.commitConnection();
		}catch(SQLException e) {
			log.info(sql);
			throw e;
		}
		//索引：SQLite的建表语句中不能写KEY子句，建表后用CREATE INDEX创建
		List<TableIndex> indexs = table.getIndexs();
		if(null != indexs){
			for(TableIndex index:indexs){
				createIndex(table.getTableName(), index);
			}
		}
	}

	/**
	 * Returns one column definition without a trailing comma. Example: NAME, varchar(50), not
	 * null, default 'x' gives "NAME varchar(50)  NOT NULL  DEFAULT 'x' ". An auto-increment column
	 * ignores its declared type, nullability and default.
	 */
	private String getAddTableColumnSql(String tableName, Columns column) {
		if(StringUtil.isNull(column.getColumnName())){
			BaseException.throwException("表格[{}]字段存在无字段名称的记录",tableName);
		}
		if(StringUtil.isNull(column.getDataType())){
			BaseException.throwException("表格[{}]字段[{}]未指定数据类型",tableName,column.getColumnName());
		}
		if(column.getIsAuthIncrement()==1){
			//SQLite只接受 INTEGER PRIMARY KEY AUTOINCREMENT 形式的自增列
			return column.getColumnName()+" INTEGER PRIMARY KEY AUTOINCREMENT";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(column.getColumnName()).append(" ");
		sb.append(getColumnType(column.getDataType())).append(" ");
		if(column.getIsNotNull()==1){
			sb.append(" NOT NULL ");
		}
		
		if(StringUtil.isNotNull(column.getDefaultValue())){
			sb.append(String.format(" DEFAULT %s ",column.getDefaultValue()));
		}
		return sb.toString();
	}
	
	/**
	 * Type prefixes that getColumnType passes through unchanged; matching is by startsWith on the
	 * lower-cased type.
	 */
	private List<String> colTypes = Arrays.asList("varchar","text","longtext","bigint","blob","tinyint","smallint","mediumint","int","integer","decimal","datetime");

	/**
	 * Maps a declared type to a spelling SQLite accepts. varchar2 is checked first because the
	 * varchar prefix would otherwise pass it through unchanged. Types from colTypes keep their
	 * original case, and longtext and datetime match there before the long and date rewrites.
	 * Examples: "NUMBER(10,2)" becomes "decimal(10,2)", and "DATE" becomes "datetime". An
	 * unrecognised type raises BaseException.
	 */
	private String getColumnType(String colType) {
		if(colType.toLowerCase().startsWith("varchar2")){
			return colType.toLowerCase().replaceAll("varchar2", "varchar");
		}
		for(String t:colTypes){
			if(colType.toLowerCase().startsWith(t)){
				return colType;
			}
		}
		if(colType.toLowerCase().startsWith("long")){
			return colType.toLowerCase().replaceAll("long", "text");
		}
		if(colType.toLowerCase().startsWith("number")){
			return colType.toLowerCase().replaceAll("number", "decimal");
		}
		if(colType.toLowerCase().startsWith("date")){
			return colType.toLowerCase().replaceAll("date", "datetime");
		}
		BaseException.throwException("无法识别数据类型：{}",colType);
		return null;
	}

	/**
	 * Drops one column and commits; the type-change sequence calls it twice.
	 */
	@Override
	public void dropTableColumn(String tableId, String fieldId) throws SQLException {
		String sql="ALTER TABLE %s DROP COLUMN %s";
		sql = String.format(sql, tableId, fieldId);
		GdScriptRunner runner = getRunner();
		try {
			runner.executeStatement(sql);
			runner.commitConnection();
		}catch(SQLException e) {
			log.info(sql);
			throw e;
		}
	}

	/**
	 * Columns not found in their table come back as 1 and are added together afterwards through
	 * exeuectXmlAddColumn.
	 */
	@Override
	public void exeuectXmlAlterColumn(List<AlterColumnItem> columns) throws SQLException {
		// 检验修改列
		if(null == columns || columns.isEmpty()){
			return;
		}
		GdScriptRunner runner = getRunner();
		List<AddColumnItem> addcolumns = new ArrayList<>();
		for(AlterColumnItem column:columns){
			int ret = exeuectXmlAlterColumn(column,runner);
			if(1 == ret){
				//如果需要增加一列的话，将这一列加入到增加列表中
				addcolumns.add(column);
			}
		}
		if(!addcolumns.isEmpty()){
			exeuectXmlAddColumn(addcolumns);
		}
	}
	
	/**
	 * Returns an empty map if the name is blank, the table is not found or it has no stored SQL.
	 * The name is matched case-insensitively, and single quotes are doubled for the literal.
	 */
	private Map<String,Columns> getTableColumns(String tableId ,GdScriptRunner runner){
		Map<String,Columns> result = new HashMap<>();
		if(StringUtil.isNull(tableId)){
			return result;
		}
		tableId = tableId.toUpperCase();
		String sql="SELECT SQL FROM sqlite_master WHERE type='table' AND upper(name)='%s'";
		sql = String.format(sql, tableId.replace("'", "''"));
		List<Map<String,Object>> list = runner.select(sql);
		if(list.isEmpty()){
			return result ;
		}
		// Both spellings of the result key are tried.
		String createsql = (String) list.get(0).get("sql");
		if(StringUtil.isNull(createsql)){
			createsql = (String) list.get(0).get("SQL");
		}
		if(StringUtil.isNull(createsql)){
			return result ;
		}
		// Keeps only the text between the first "(" and the last ")", the column and constraint
		// list.
		createsql = createsql.substring(createsql.indexOf("(")+1);
		createsql = createsql.substring(0, createsql.lastIndexOf(")"));
		List<String> fields = DmdbUtils.parseCreateFieldLine(createsql);
		if(StringUtil.isCollNull(fields)){
			return result ;
		}
		
		for(String str:fields){
			str = str.trim();
			// A PRIMARY KEY clause only flags columns already parsed, so it takes effect when it
			// follows the columns, as createTable writes it.
			if(str.toUpperCase().startsWith("PRIMARY")){
				//primary key (ORDER_ID)
				String keys = str.substring(str.indexOf("(")+1);
				keys = keys.substring(0, keys.indexOf(")"));
				List<String> ls = StringUtil.strToList(keys);
				for(String f:ls){
					Columns c = result.get(f.toUpperCase());
					if(null == c){
						continue;
					}
					c.setIsPkid(1);
				}
				continue;
			}
			
			// The first word of a definition is the column name; a definition needs a space after
			// it.
			String columnName = str.substring(0,str.indexOf(" "));
			str = str.substring(columnName.length()).trim();
			columnName = columnName.toUpperCase().trim();
			Columns column = new Columns();
			column.setColumnName(columnName);
			result.put(columnName, column);
			String dataType = "";
			// Example: "AMOUNT decimal(10, 2) NOT NULL" gives the type "decimal(10,2)" with spaces
			// removed, and isNotNull 1.
			if(str.indexOf(")")>0){
				dataType = str.substring(0, str.indexOf(")")+1);
				str = str.substring(dataType.length()).trim();
				dataType = dataType.trim();
				while(dataType.indexOf(" ")>0){
					dataType = dataType.replace(" ", "");
				}
				column.setDataType(dataType.toLowerCase());
				if(str.toUpperCase().indexOf("NOT NULL")>=0){
					column.setIsNotNull(1);
				}
				continue;
			}
			// Without parentheses the type is the next word, e.g. "ID INTEGER PRIMARY KEY
			// AUTOINCREMENT" gives "integer". Defaults are not captured.
			if(str.indexOf(" ")>0){
				dataType = str.substring(0, str.indexOf(" "));
			}else{
				dataType = str;
			}
			dataType = dataType.trim();
			column.setDataType(dataType.toLowerCase());
			if(str.toUpperCase().indexOf("NOT NULL")>=0){
				column.setIsNotNull(1);
			}
		}
		return result;
	}
	
	/**
	 * @param column
	 * @param runner
	 * @return 0处理完成了 1 需要增加一列 
	 * @throws SQLException
	 */
	private int exeuectXmlAlterColumn(AlterColumnItem column,GdScriptRunner runner) throws SQLException{
		String tableName = column.getTableName();
		String columnName = column.getColumnName();
		String oldColumnName = column.getOldColumnName();
		// Renames are refused: a non-empty old name that differs from the new name, ignoring case,
		// throws.
		if(StringUtil.isNotNull(oldColumnName) && !StringUtil.equalsIgnoreCase(oldColumnName, columnName)){
			BaseException.throwException("SQLite不支持变更列名");
		}
		Map<String,Columns> fields = getTableColumns(tableName,runner);
		Columns field = fields.get(columnName.toUpperCase());
		if(null == field){
			//如果没有列，就按新加列处理
			return 1;
		}
		// Spaces are stripped and the type is lower-cased to match the parsed form, so
		// "DECIMAL(10, 2)" equals a stored "decimal(10,2)" and nothing runs. Only the type is
		// compared, so a change to nullability or default alone returns 0.
		String newtype = column.getDataType();
		while(newtype.indexOf(" ")>0){
			newtype = newtype.replace(" ", "");
		}
		newtype = newtype.toLowerCase();
		if(StringUtil.equalsIgnoreCase(newtype, field.getDataType())){
			return 0;
		}
		// A not-null column with no default is refused only when count reports rows in the table.
		if(column.getIsNotNull()==1 && StringUtil.isNull(column.getDefaultValue()) && count(tableName)>0){
			BaseException.throwException("SQLite不支持将列[{}]修改为无默认值的非空列",columnName);
		}
		// The backup column "_NAME_BAK_" keeps the old type. Each of the following steps commits
		// separately rather than as one unit: copy the data, drop the original, re-add it, copy
		// back, drop the backup.
		AddColumnItem backcol = new AddColumnItem();
		backcol.setTableName(tableName);
		String backcolumn = String.format("_%s_BAK_",columnName);
		backcol.setColumnName(backcolumn);
		backcol.setDataType(field.getDataType());
		this.exeuectXmlAddColumn(Arrays.asList(backcol));
		
		String sql1 = String.format("update %s set %s = %s", tableName,backcolumn,columnName);
		runner.executeStatement(sql1);
		runner.commitConnection();
		
		this.dropTableColumn(tableName, columnName);
		// The re-added column takes its definition from the alter item's properties.
		AddColumnItem newcol = BeanUtil.copyProperties(AddColumnItem.class , column);
		this.exeuectXmlAddColumn(Arrays.asList(newcol));
		
		String sql2 = String.format("update %s set %s = %s", tableName,columnName,backcolumn);
		runner.executeStatement(sql2);
		runner.commitConnection();
		
		this.dropTableColumn(tableName, backcolumn);
		return 0;
	}
	
	/**
	 * Single-item form: it alters the column, or adds it when the table lacks it.
	 */
	@Override
	public void exeuectXmlAlterColumn(AlterColumnItem column) throws SQLException {
		GdScriptRunner runner = getRunner();
		int ret = exeuectXmlAlterColumn(column,runner);
		if(0 == ret){
			return;
		}
		this.exeuectXmlAddColumn(Arrays.asList(column));
	}

	/**
	 * SQLite has no "show index from": one row per indexed column with the same KEY_NAME and
	 * COLUMN_NAME columns, the primary key named PRIMARY.
	 */
	private static final String INDEX_SQL = "select case il.origin when 'pk' then 'PRIMARY' else il.name end as KEY_NAME,"
			+ "ii.name as COLUMN_NAME from pragma_index_list(#{tableId}) il, pragma_index_info(il.name) ii order by il.seq, ii.seqno";

	/**
	 * tableId is bound as a parameter; rows come ordered by index, then by column position.
	 */
	private List<Map<String,Object>> listIndexRows(String tableId) {
		Map<String,Object> param = new HashMap<>();
		param.put("tableId", tableId);
		return dao.list(INDEX_SQL, param);
	}

	@Override
	protected List<TableIndex> getTableIndexs(String tableId) {
		List<Map<String,Object>> list = listIndexRows(tableId);
		Map<String,TableIndex> indexs = new HashMap<>();
		List<TableIndex> result = new ArrayList<>();
		for(Map<String,Object> map:list){
			toUpperKEY(map);
			String indexId = (String) map.get("KEY_NAME");
			if("PRIMARY".equalsIgnoreCase(indexId)){
				continue;
			}
			TableIndex idx = indexs.get(indexId);
			if(null == idx){
				idx = new TableIndex();
				idx.setName(indexId);
				indexs.put(indexId, idx);
				result.add(idx);
			}
			String field = (String) map.get("COLUMN_NAME");
			
			String fields = idx.getColumns();
			if(StringUtil.isNull(fields)){
				fields = field;
			}else{
				fields += ","+field;
			}
			idx.setColumns(fields);
		}
		return result;
	}

	/**
	 * Gathers only the PRIMARY rows into a single TableIndex and returns null when there are none.
	 */
	@Override
	public TableIndex getTablePkField(String tableId) {
		List<Map<String,Object>> list = listIndexRows(tableId);
		TableIndex idx = new TableIndex();
		for(Map<String,Object> map:list){
			toUpperKEY(map);
			String indexId = (String) map.get("KEY_NAME");
			if(!"PRIMARY".equalsIgnoreCase(indexId)){
				continue;
			}
			idx.setName(indexId);
			String field = (String) map.get("COLUMN_NAME");
			
			String fields = idx.getColumns();
			if(StringUtil.isNull(fields)){
				fields = field;
			}else{
				fields += ","+field;
			}
			idx.setColumns(fields);
		}
		if(StringUtil.isNull(idx.getName())){
			return null;
		}
		return idx;
	}

	/**
	 * If either name is blank, it logs and returns without error. The new name is upper-cased.
	 */
	@Override
	public void renameTable(String oldName, String newName) throws SQLException {
		if(StringUtil.isBlankOne(oldName,newName)){
			log.error("警告：修改表名无效原名或者新名为空");
			return;
		}
		newName = newName.toUpperCase();
		String sql = String.format("ALTER TABLE %s RENAME TO %s;", oldName,newName);
		GdScriptRunner runner = getRunner();
		try {
			runner.executeStatement(sql);
			runner.commitConnection();
		}catch(SQLException e) {
			log.info(sql);
			throw e;
		}
	}
	
	/**
	 * Unlike the other statements here, this one runs without a commit.
	 */
	@Override
	public void dropTablePkField(String tableId, String pkName) throws SQLException {
		String sql = String.format("ALTER TABLE %s DROP PRIMARY KEY",tableId);
		GdScriptRunner runner = getRunner();
		try {
			runner.executeStatement(sql);
		}catch(SQLException e) {
			log.info(sql);
			throw e;
		}
	}
	
}
