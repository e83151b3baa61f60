/*
 * Builds and runs MySQL DDL for a schema upgrade: creating tables, adding, renaming or retyping
 * columns, dropping columns and primary keys, renaming tables, and reading index metadata with
 * "show index". Most write paths first ask the base class whether the table or column already
 * exists and skip work that is already present. They then format a statement string and send it
 * through the runner from getRunner; on SQLException the statement is logged and the exception
 * rethrown. Column types from the item beans pass through getColumnType, which maps some non-MySQL
 * type names to MySQL ones. The alter path hands columns found under neither their old nor their
 * new name to the add-column path.
 */
package com.lorrilio.boot.tools.sqlrunner.service.impl;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AddColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.Columns;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;
import com.lorrilio.boot.tools.sqlrunner.service.impl.base.BaseSqlUpgradeService;
import com.lorrilio.boot.tools.sqlrunner.tools.GdScriptRunner;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("mysqlSqlUpgradeService")
public class MysqlSqlUpgradeService extends BaseSqlUpgradeService {

	@Override
	public void exeuectXmlTableCreate(List<AddTableItem> addTables) throws SQLException {
		// A null or empty list is a no-op, and no runner is fetched.
		if(null==addTables||addTables.isEmpty()){
			return;
		}
		GdScriptRunner runner = this.getRunner();
		for(AddTableItem table:addTables){
			// A count above zero means the table exists, so it is skipped and left untouched;
			// rerunning the same list does not fail on existing tables.
			int i = this.checkIsHaveTable(table.getTableName());
			if(i>0){
				continue;
			}
			this.createTable(runner,table);
		}
	}

	@Override
	public void exeuectXmlAddColumn(List<AddColumnItem> columns) throws SQLException {
		if(null==columns||columns.isEmpty()){
			return;
		}
		GdScriptRunner runner = this.getRunner();
		for(AddColumnItem column:columns){
			String tableName = column.getTableName();
			String columnName = column.getColumnName();
			// Columns that already exist are skipped, not altered.
			int i = this.checkIsHaveTableField(tableName, columnName);
			if(i>0){
				continue;
			}
			String dt = this.getColumnType(column.getDataType());
			// Only the value 1 gives NOT NULL; any other value yields NULL.
			String nullstr = column.getIsNotNull()==1?"NOT NULL":"NULL";
			String comment = column.getComment();
			if(comment==null){
				comment = "";
			}
			// Single quotes are removed so the text cannot close the quoted literal; an empty
			// comment leaves the clause out.
			if(StringUtil.isNotNull(comment)){
				comment = comment.replaceAll("'", "");
				comment = String.format("comment '%s'",comment);
			}
			String defaultValue = "";
			// The default is inserted verbatim without quoting, so a string default must carry its
			// own quotes in the item, e.g. 'abc'.
			if(StringUtil.isNotNull(column.getDefaultValue())){
				defaultValue = String.format(" DEFAULT %s ", column.getDefaultValue());
			}
			// Empty parts only leave extra spaces. Example: table T, column NAME, type
			// varchar(20), flag 1, no default or comment gives "alter table T add NAME varchar(20)
			// NOT NULL  ".
			String sql = String.format("alter table %s add %s %s %s %s %s", 
					tableName,columnName,dt,nullstr,defaultValue,comment);
			try{
				runner.executeStatement(sql);
			}catch(SQLException e){
				log.info(sql);
				throw e;
			}
		}
	}

	@Override
	public void createTable(GdScriptRunner runner, AddTableItem table) throws SQLException {
		// A table without columns is reported through BaseException before any SQL is built.
		if(null==table.getColumns()||table.getColumns().isEmpty()){
			BaseException.throwException("表格[{}]无列", table.getTableName());
		}
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append(table.getTableName()).append("(");
		List<Columns> columns = table.getColumns();
		String pkids = "";
		// Each column definition gets a trailing comma; columns with isPkid 1 are joined in
		// declaration order, so two flagged columns ID and SEQ give the composite key "ID,SEQ".
		for(int i=0;i<columns.size();i++){
			Columns column = columns.get(i);
			sb.append(this.getAddTableColumnSql(table.getTableName(),column)).append(",");
			if(column.getIsPkid()==1){
				if(StringUtil.isNull(pkids)){
					pkids =column.getColumnName();
				}else{
					pkids +=","+column.getColumnName();
				}
			}
		}
		// A table with no primary key column is reported.
		if(StringUtil.isNull(pkids)){
			BaseException.throwException("表[{}]无主键", table.getTableName());
		}
		sb.append(String.format("PRIMARY KEY (%s),", pkids));
		List<TableIndex> indexs = table.getIndexs();
		if(null!=indexs){
			for(TableIndex index:indexs){
				sb.append(this.getTableIndexSql(index)).append(",");
			}
		}
		String sql = sb.toString();
		// The PRIMARY KEY clause is always appended, so there is always a trailing comma to cut.
		// Example: "CREATE TABLE T(ID bigint  NOT NULL ,PRIMARY KEY (ID)," becomes "...PRIMARY KEY
		// (ID))".
		sql = sql.substring(0, sql.length()-1)+")";
		try{
			runner.executeStatement(sql);
		}catch(SQLException e){
			log.info(sql);
			throw e;
		}
	}
	
	/**
	 * Builds a clause such as " UNIQUE  KEY IDX_A (COL1,COL2) "; the columns string is used as
	 * given.
	 */
	private String getTableIndexSql(TableIndex index){
		StringBuffer sb = new StringBuffer();
		if(index.getIsUnique()==1){
			sb.append(" UNIQUE ");
		}
		sb.append(" KEY ").append(index.getName());
		sb.append(String.format(" (%s) ", index.getColumns()));
		return sb.toString();
	}
	
	/**
	 * Name and type are required; AUTO_INCREMENT is added only when the flag is 1, and comment
	 * quotes are stripped as in the add-column path.
	 */
	private String getAddTableColumnSql(String tableName,Columns column){
		if(StringUtil.isNull(column.getColumnName())){
			BaseException.throwException("表格[{}]字段存在无字段名称的记录", tableName);
		}
		if(StringUtil.isNull(column.getDataType())){
			BaseException.throwException("表格[{}]字段[{}]未指定数据类型", tableName,column.getColumnName());
		}
		StringBuffer sb = new StringBuffer();
		sb.append(column.getColumnName()).append(" ");
		sb.append(this.getColumnType(column.getDataType())).append(" ");
		if(column.getIsNotNull()==1){
			sb.append(" NOT NULL ");
		}
		if(column.getIsAuthIncrement()==1){
			sb.append(" AUTO_INCREMENT ");
		}
		if(StringUtil.isNotNull(column.getDefaultValue())){
			sb.append(String.format(" DEFAULT %s ", column.getDefaultValue()));
		}
		String comment = column.getComment();
		if(StringUtil.isNotNull(comment)){
			comment = comment.replaceAll("'", "");
			sb.append(String.format(" COMMENT '%s'", comment));
		}
		return sb.toString();
	}
	
	/**
	 * Type prefixes passed through unchanged; matching is a case-insensitive prefix test, so
	 * "VARCHAR(50)" matches "varchar" and keeps its original case.
	 */
	private List<String> colTypes = Arrays.asList(new String[]{
			"varchar","text","longtext","bigint","blob","tinyint","smallint",
			"mediumint","int","integer","decimal","datetime"
	});
	
	private String getColumnType(String colType){
		// Checked before the list because "varchar2" also starts with "varchar" and would
		// otherwise pass unchanged; "VARCHAR2(100)" becomes "varchar(100)".
		if(colType.toLowerCase().startsWith("varchar2")){
			return colType.toLowerCase().replaceAll("varchar2", "varchar");
		}
		for(String t:this.colTypes){
			if(colType.toLowerCase().startsWith(t)){
				return colType;
			}
		}
		// "longtext" is caught by the list first, so only other long types reach here; "LONG"
		// becomes "text".
		if(colType.toLowerCase().startsWith("long")){
			return colType.toLowerCase().replaceAll("long", "text");
		}
		// "NUMBER(10,2)" becomes "decimal(10,2)".
		if(colType.toLowerCase().startsWith("number")){
			return colType.toLowerCase().replaceAll("number", "decimal");
		}
		// "datetime" matches the list earlier, so plain "DATE" is what becomes "datetime".
		if(colType.toLowerCase().startsWith("date")){
			return colType.toLowerCase().replaceAll("date", "datetime");
		}
		// Unrecognised types are reported; the null after it is what the method returns if no
		// exception leaves the method.
		BaseException.throwException("无法识别数据类型：{}", colType);
		return null;
	}

	@Override
	public void dropTableColumn(String tableId, String fieldId) throws SQLException {
		String sql = "ALTER TABLE `%s` DROP COLUMN `%s`";
		sql = String.format(sql, tableId,fieldId);
		GdScriptRunner runner = this.getRunner();
		try{
			runner.executeStatement(sql);
		}catch(SQLException e){
			log.info(sql);
			throw e;
		}
	}

	@Override
	public void exeuectXmlAlterColumn(List<AlterColumnItem> columns) throws SQLException {
		if(null==columns||columns.isEmpty()){
			return;
		}
		GdScriptRunner runner = this.getRunner();
		List<AddColumnItem> addcolumns = new ArrayList<AddColumnItem>();
		for(AlterColumnItem column:columns){
			// A return of 1 means neither the old nor the new column exists; such items, being
			// AddColumnItem subtypes, are added in one pass after every alter has run.
			int ret = this.exeuectXmlAlterColumn(column,runner);
			if(1==ret){
				addcolumns.add(column);
			}
		}
		if(!addcolumns.isEmpty()){
			this.exeuectXmlAddColumn(addcolumns);
		}
	}

	//返回1表示字段需要新增，返回0表示已处理
	private int exeuectXmlAlterColumn(AlterColumnItem column, GdScriptRunner runner) throws SQLException {
		String tableName = column.getTableName();
		String columnName = column.getColumnName();
		String oldColumnName = column.getOldColumnName();
		StringBuffer sb = new StringBuffer("ALTER TABLE ");
		// The type is resolved before any branch, so an unknown type is reported even when nothing
		// would change.
		String dt = this.getColumnType(column.getDataType());
		String nullstr = column.getIsNotNull()==1?"NOT NULL":"NULL";
		sb.append(String.format(" `%s` ", tableName));
		// The rename branch runs only when an old name is given and differs from the new one
		// ignoring case.
		if(StringUtil.isNotNull(oldColumnName)&&!StringUtil.equalsIgnoreCase(oldColumnName, columnName)){
			int i = this.checkIsHaveTableField(tableName, oldColumnName);
			// If the old column is missing but the new one exists, control falls through to the
			// type-change check on the new name.
			if(i==0){
				i = this.checkIsHaveTableField(tableName, columnName);
				if(i==0){
					//如果旧的字段不存在，并且现在的字段也不存在
					return 1;
				}
				//旧的字段不存在，但是现在的字段存在
			}else{
				//旧的字段存在
				sb.append(String.format(" CHANGE COLUMN `%s` ", oldColumnName));
				sb.append(String.format(" `%s` ", column.getColumnName()));
				sb.append(dt).append(" ").append(nullstr).append(this.getKeptAttrs(column, oldColumnName));
				String comment = column.getComment();
				if(StringUtil.isNotNull(comment)){
					comment = comment.replaceAll("'", "");
					sb.append(String.format(" COMMENT '%s'", comment));
				}
				String sql = sb.toString();
				try{
					runner.executeStatement(sql);
				}catch(SQLException e){
					log.info(sql);
					throw e;
				}
				return 0;
			}
		}
		// Without a rename, MODIFY runs only when an old type is given and differs from the new
		// one ignoring case, comparing raw, unmapped type names; otherwise nothing is executed.
		if(StringUtil.isNotNull(column.getOldDataType())
				&&!StringUtil.equalsIgnoreCase(column.getOldDataType(), column.getDataType())){
			sb.append(String.format("MODIFY COLUMN `%s` ", columnName));
			sb.append(dt).append(" ").append(nullstr).append(this.getKeptAttrs(column, columnName));
			String comment = column.getComment();
			if(StringUtil.isNotNull(comment)){
				comment = comment.replaceAll("'", "");
				sb.append(String.format(" COMMENT '%s'", comment));
			}
			String sql = sb.toString();
			try{
				runner.executeStatement(sql);
			}catch(SQLException e){
				log.info(sql);
				throw e;
			}
		}
		return 0;
	}

	// CHANGE and MODIFY restate the whole column: the item's default is given again, and an auto-increment column stays one
	private String getKeptAttrs(AlterColumnItem column, String fieldName) {
		// Looks up the column's EXTRA in the current database, matching names case-insensitively;
		// for CHANGE, fieldName is the old name, which the column still has.
		String sql = "select EXTRA from information_schema.COLUMNS where upper(TABLE_NAME)=? and upper(COLUMN_NAME)=? and TABLE_SCHEMA=DATABASE()";
		String extra = dao.uniqueSQLResult(sql, String.class, column.getTableName().toUpperCase(), fieldName.toUpperCase());
		String result = StringUtil.isNotNull(extra) && extra.toLowerCase().contains("auto_increment") ? " AUTO_INCREMENT " : "";
		if(StringUtil.isNotNull(column.getDefaultValue())){
			result += String.format(" DEFAULT %s ", column.getDefaultValue());
		}
		return result;
	}

	@Override
	public void exeuectXmlAlterColumn(AlterColumnItem column) throws SQLException {
		GdScriptRunner runner = this.getRunner();
		// A return of 1 sends the same item through the add-column path as a one-element list.
		int ret = this.exeuectXmlAlterColumn(column,runner);
		if(0==ret){
			return;
		}
		this.exeuectXmlAddColumn(Arrays.asList(column));
	}

	@Override
	protected List<TableIndex> getTableIndexs(String tableId) {
		// show index returns one row per index column; rows are grouped by key name, the result
		// list keeps first-seen order, and PRIMARY is skipped.
		String sql = String.format("show index from %s", tableId);
		List<Map<String,Object>> list = dao.list(sql, null);
		Map<String,TableIndex> indexs = new HashMap<String, TableIndex>();
		List<TableIndex> result = new ArrayList<TableIndex>();
		for(Map<String,Object> map:list){
			// Lookups use upper-case keys such as KEY_NAME, after each row goes through
			// toUpperKEY.
			this.toUpperKEY(map);
			String indexId = (String)map.get("KEY_NAME");
			if("PRIMARY".equalsIgnoreCase(indexId)){
				continue;
			}
			TableIndex idx = indexs.get(indexId);
			if(null==idx){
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
				// Columns are appended in row order, giving e.g. "COL1,COL2" for a two-column
				// index.
				fields +=","+field;
			}
			idx.setColumns(fields);
		}
		return result;
	}

	@Override
	public TableIndex getTablePkField(String tableId) {
		String sql = String.format("show index from %s", tableId);
		List<Map<String,Object>> list = dao.list(sql, null);
		TableIndex idx = new TableIndex();
		for(Map<String,Object> map:list){
			this.toUpperKEY(map);
			String indexId = (String)map.get("KEY_NAME");
			// Only PRIMARY rows are kept; when there are none the name stays empty and null is
			// returned.
			if(!"PRIMARY".equalsIgnoreCase(indexId)){
				continue;
			}
			idx.setName(indexId);
			String field = (String) map.get("COLUMN_NAME");
			String fields = idx.getColumns();
			if(StringUtil.isNull(fields)){
				fields = field;
			}else{
				fields +=","+field;
			}
			idx.setColumns(fields);
		}
		if(StringUtil.isNull(idx.getName())){
			return null;
		}
		return idx;
	}

	@Override
	public void renameTable(String oldName, String newName) throws SQLException {
		// A blank old or new name is logged and no SQL is run.
		if(StringUtil.isBlankOne(oldName,newName)){
			log.error("警告：修改表名无效原名或者新名为空");
			return;
		}
		// Only the new name is upper-cased; the old name is used as given.
		newName = newName.toUpperCase();
		String sql = String.format("ALTER TABLE `%s` RENAME TO `%s`;", oldName,newName);
		GdScriptRunner runner = this.getRunner();
		try{
			runner.executeStatement(sql);
		}catch(SQLException e){
			log.info(sql);
			throw e;
		}
	}

	@Override
	public void dropTablePkField(String tableId, String pkName) throws SQLException {
		String sql = String.format("ALTER TABLE %s DROP PRIMARY KEY", tableId);
		GdScriptRunner runner = this.getRunner();
		try{
			runner.executeStatement(sql);
		}catch(SQLException e){
			log.info(sql);
			throw e;
		}
	}
	
}
