/*
 * Applies schema changes described by table, column and index items to a SQL Server database by
 * building T-SQL text and running it through the runner from getRunner(). Each create or add step
 * first asks the inherited existence checks and skips work already present. A column alter either
 * renames and retypes in place or, when neither the old nor the new column exists, falls back to
 * the add-column path. Index and primary key reads query the system catalog and fold one row per
 * key column into TableIndex objects.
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

@Service("mssqlSqlUpgradeService")
public class MssqlSqlUpgradeService extends BaseSqlUpgradeService {

	

	@Override
	public void exeuectXmlTableCreate(List<AddTableItem> addTables) throws SQLException {

		if(null == addTables || addTables.isEmpty()){
			return;
		}
		
		// One runner is fetched up front and shared by every table in the batch.
		GdScriptRunner runner = getRunner();
		
		
		for(AddTableItem table:addTables){
			// A count above zero means the table already exists, so re-running the same item list
			// leaves existing tables untouched.
			int i = checkIsHaveTable(table.getTableName());
			if(i>0){
				//表格已存在
				continue;
			}
			
			// 创建新表
			createTable(runner, table);
			
		}
	}
	
	/**
	 * 修改字段，返回1表示新旧字段都不存在，需要走新增字段的逻辑
	 */
	private int exeuectXmlAlterColumn(AlterColumnItem column,GdScriptRunner runner) throws SQLException{
		// 获取字段的表名和列名
		String tableName =column.getTableName();
		// The rename happens before the type change, so the type change below addresses the column
		// by its new name.
		String columnName = column.getColumnName();
		String oldColumnName = column.getOldColumnName();
		
		// A rename is only considered when an old name is given and differs from the new one,
		// ignoring case.
		if (StringUtil.isNotNull(oldColumnName) && 
				!StringUtil.equalsIgnoreCase(oldColumnName, columnName)) {

			// If the old column is gone but the new one exists, the rename is treated as already
			// applied and control falls through to the type change. Return 1 is reached only when
			// neither name exists.
			int i = checkIsHaveTableField(tableName,oldColumnName);
			if(i ==0){
				//旧字段不存在
				
				i = checkIsHaveTableField(tableName, columnName);
				
				if(i ==0){
					//新字段也不存在，必须添加
					return 1;
				}
				
			}else{
				// The bracketed '[table].[old]' form names the column to rename. For example, NAME
				// to FULL_NAME on T gives EXEC sp_rename '[T].[NAME]', 'FULL_NAME', 'COLUMN'.
				String sql = "EXEC sp_rename '[%s].[%s]', '%s', 'COLUMN'";
				sql = String.format(sql, tableName,oldColumnName,column.getColumnName());
				try {
					runner.executeStatement(sql);
				} catch (SQLException e) {
					log.info(sql);
					throw e;
				}
			}
		}

		// 获取字段的数据类型
		if (StringUtil.isNotNull(column.getOldDataType())
				&& !StringUtil.equalsIgnoreCase(column.getOldDataType(), column.getDataType())) {
			// 调用修改字段数据类型的方法
			
			String dt = getColumnType(column.getDataType());
			String nullstr;
			// ALTER COLUMN restates nullability explicitly: 1 gives NOT NULL, and any other value
			// gives NULL.
			if(column.getIsNotNull() ==1){
				nullstr = "NOT NULL";
				
			}else{
				nullstr = "NULL";
			}
			
			String sql = String.format("alter table [%s] ALTER COLUMN [%s] %s %s",tableName,columnName,dt,nullstr);
			try {
				runner.executeStatement(sql);
			} catch (SQLException e) {
				log.info(sql);
				throw e;
			}
		}
		return 0;
	}

	@Override
	public void exeuectXmlAlterColumn(AlterColumnItem column) throws SQLException {

		GdScriptRunner runner = getRunner();
		
		int ret = exeuectXmlAlterColumn(column, runner);
		
		if(0 == ret){
			return;
		}
		
		//新字段也不存在，必须添加
		AddColumnItem  aci = (AddColumnItem) column;
		exeuectXmlAddColumn(Arrays.asList(aci));
		
	}

	@Override
	public void exeuectXmlAlterColumn(List<AlterColumnItem> columns) throws SQLException {

		if(null == columns || columns.isEmpty()){
			return;
		}
		
		GdScriptRunner runner = getRunner();
		
		//有可能存在新字段，如果新字段存在，可能退化到新增字段的逻辑中去
		List<AddColumnItem> addcolumns = new ArrayList<AddColumnItem>();
		
		// Renames and retypes run one by one. Items that need adding are collected and passed to
		// exeuectXmlAddColumn in a single call after the loop.
		for(AlterColumnItem column:columns){
			
			int ret = exeuectXmlAlterColumn(column, runner);
			if(1 == ret){
				//表示新字段也不存在，需要走新增字段的逻辑
				addcolumns.add(column);
			}
		}
		
		if(!addcolumns.isEmpty()){
			//新字段也不存在，必须添加
			exeuectXmlAddColumn(addcolumns);
		}
	}

	@Override
	public void exeuectXmlAddColumn(List<AddColumnItem> columns) throws SQLException {

		if(null == columns || columns.isEmpty()){
			return;
		}
		
		GdScriptRunner runner = getRunner();
		
		for(AddColumnItem column:columns){
			String tableName = column.getTableName();
			String columnName = column.getColumnName();
			
			// Existing columns are skipped, so the fallback from the alter path cannot add a
			// column twice.
			int i = checkIsHaveTableField(tableName, columnName);
			if(i > 0){
				continue;
			}
			
			// 生成新增字段语句
			String dt = getColumnType(column.getDataType());
			String nullstr;
			if(column.getIsNotNull() ==1){
				nullstr = "NOT NULL";
				
			}else{
				nullstr = "NULL";
			}
			
			String defaultValue="";
			if(StringUtil.isNotNull(column.getDefaultValue())){
				// The default clause goes before the nullability word, giving for example "alter
				// table T add C int  DEFAULT 0  NOT NULL".
				defaultValue = 	String.format(" DEFAULT %s ", column.getDefaultValue());
			}
			
			String sql = String.format("alter table %s add %s %s %s %s",tableName,columnName,dt,defaultValue,nullstr);
			try {
				runner.executeStatement(sql);
			} catch (SQLException e) {
				log.info(sql);
				throw e;
			}
			
			if(StringUtil.isNull(column.getComment())){
				continue;
			}
			// 字段描述
			String comment = column.getComment().replace("'", "");

			 sql = String.format("EXEC sp_addextendedproperty 'MS_Description', N'%s'," +
					"'SCHEMA', N'dbo'," +
					"'TABLE', N'%s'," +
					"'COLUMN', N'%s'",
					comment,column.getTableName(), column.getColumnName());
			
			// A failed description is only logged. The column itself has already been added.
			try {
				runner.executeStatement(sql);
			} catch (SQLException e) {
				// 不抛出此异常
				log.error("["+e.getMessage()+"]"+sql);
			}
		}
	}


	@Override
	public void createTable(GdScriptRunner runner, AddTableItem table) throws SQLException {
		
		// A table with no columns is reported through BaseException.throwException before any SQL
		// is built.
		if(null != table.getColumns() && !table.getColumns().isEmpty()){
			
		}else{
			BaseException.throwException("表格[{}]无列",table.getTableName());
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append(table.getTableName()).append("(");
		List<Columns> columns = table.getColumns();
		String pkids = "";
		
		for(int i=0;i<columns.size();i++){
			
			Columns column = columns.get(i);
			
			// Every fragment ends with a comma. The primary key clause also ends with one, and the
			// final comma is cut off before the closing parenthesis is added.
			sb.append(getAddTableColumnSql(table.getTableName(),column)).append(",");
			
			// Key columns are joined in column order. For example, ID and CODE flagged as keys
			// give pkids "ID,CODE".
			if(column.getIsPkid() == 1){
				if(StringUtil.isNull(pkids)){
					pkids = column.getColumnName();
				}else{
					pkids = pkids + ","+column.getColumnName();
				}
			}
			
		}
		
		if(StringUtil.isNull(pkids)){
			BaseException.throwException("表[{}]无主键",table.getTableName());
		}
		
		
		// The constraint name is PK_ plus the table name, so dropTablePkField needs that name to
		// remove it.
		sb.append(String.format("constraint PK_%s primary KEY (%s),",table.getTableName(), pkids));
		String sql = sb.toString();
		// For a table T with a key column ID, this yields roughly "CREATE TABLE T(ID int NOT NULL
		// ,constraint PK_T primary KEY (ID))".
		sql = sql.substring(0,sql.length()-1) + ")";
		
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
		
		// Column descriptions can only be attached once the table exists, so they follow the
		// CREATE TABLE. Their failures are logged, not thrown.
		for(int i=0;i<columns.size();i++){
			
			Columns column = columns.get(i);
			
			if(StringUtil.isNull(column.getComment())){
				continue;
			}
			// 字段描述
			String comment = column.getComment().replace("'", "");

			 sql = String.format("EXEC sp_addextendedproperty 'MS_Description', N'%s'," +
					"'SCHEMA', N'dbo'," +
					"'TABLE', N'%s'," +
					"'COLUMN', N'%s'",
					comment,table.getTableName(), column.getColumnName());
			
			try {
				runner.executeStatement(sql);
			} catch (SQLException e) {
				// 不抛出此异常
				log.error("["+e.getMessage()+"]"+sql);
			}
		}
		
		List<TableIndex> indexs = table.getIndexs();
		if(null!= indexs && !indexs.isEmpty()){
			
			// Index failures are rethrown, unlike description failures.
			for(TableIndex index:indexs){
				sql = getTableIndexSql(table.getTableName(), index);
				try {
					runner.executeStatement(sql);
				} catch (SQLException e) {
					log.info(sql);
					throw e;
				}
			}
		}
	}

	private String getTableIndexSql(String tableName, TableIndex index) {
		
		StringBuffer sb = new StringBuffer("CREATE ");
		if(index.getIsUnique()==1){
			sb.append(" UNIQUE ");
		}
		// getColumns() is inserted as is, so it must already be a comma-separated column list such
		// as "A,B".
		sb.append(" INDEX ").append(index.getName());
		sb.append(String.format(" ON %s (%s) ", tableName,index.getColumns()));
		return sb.toString();
	}

	private String getAddTableColumnSql(String tableName, Columns column) {
		
		if(StringUtil.isNull(column.getColumnName())){
			BaseException.throwException("表格[{}]字段存在无字段名称的记录",tableName);
		}
		if(StringUtil.isNull(column.getDataType())){
			BaseException.throwException("表格[{}]字段[{}]未指定数据类型",tableName,column.getColumnName());
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(column.getColumnName()).append(" ");
		sb.append(getColumnType(column.getDataType())).append(" ");
		// Identity columns get neither a DEFAULT nor NOT NULL clause. Every other column gets a
		// DEFAULT when one is set and NOT NULL when the flag is 1.
		if(column.getIsAuthIncrement() == 1){
			//自增列特殊处理
			sb.append(" identity ");
		}else{
			
			//创建默认值，非空标记
			if(StringUtil.isNotNull(column.getDefaultValue())){
				sb.append(String.format(" DEFAULT %s ", column.getDefaultValue()));
			}
			
			if(column.getIsNotNull() == 1){
				sb.append(" NOT NULL ");
			}
		}
		return sb.toString();
	}

	/**
	 * Type prefixes that SQL Server accepts as written. A match returns the original text
	 * unchanged, keeping its case.
	 */
	private List<String> mssqlTypes = Arrays.asList("varchar","text","tinyint","smallint","int","bigint"
			,"decimal","datetime");
	
	private String getColumnType(String colType) {
		
		// This check must come before the list loop, because "varchar2" also starts with "varchar"
		// and would pass unchanged. For example, "VARCHAR2(50)" becomes "varchar(50)".
		if(colType.toLowerCase().startsWith("varchar2")){
			return colType.toLowerCase().replaceAll("varchar2", "varchar");
		}

		
		for(String t : mssqlTypes){
			if(colType.toLowerCase().startsWith(t)){
				return colType;
			}
		}
		
		
		// Mapped types come back lower-cased. For example, "NUMBER(10,2)" becomes "decimal(10,2)".
		if(colType.toLowerCase().startsWith("number")){
			return colType.toLowerCase().replaceAll("number", "decimal");
		}
		
		// "datetime" has already returned from the list loop, so only other date types reach this
		// replacement. Plain "date" becomes "datetime".
		if(colType.toLowerCase().startsWith("date")){
			return colType.toLowerCase().replaceAll("date", "datetime");
		}
		
		if(colType.toLowerCase().startsWith("blob")){
			return colType.toLowerCase().replaceAll("blob", "image");
		}
		
		// This must precede the "long" check, which would turn "longtext" into "texttext".
		if(colType.toLowerCase().startsWith("longtext")){
			return colType.toLowerCase().replaceAll("longtext", "text");
		}
		
		if(colType.toLowerCase().startsWith("long")){
			return colType.toLowerCase().replaceAll("long", "text");
		}
		
		if(colType.toLowerCase().startsWith("integer")){
			return colType.toLowerCase().replaceAll("integer", "int");
		}
		
		// Any prefix not handled above is reported as an unrecognised type.
		BaseException.throwException("无法识别数据类型：{}", colType);
		return null;
	}

	// is_unique and is_primary_key may come back as a Boolean or as a number, depending on the
	// driver mapping; both become 1 or 0.
	private int toFlag(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		// Any non-Boolean value is parsed from its string form, so a numeric 1 or "1" both give 1.
		return Integer.parseInt(value.toString());
	}

	@Override
	protected List<TableIndex> getTableIndexs(String tableId) {

		StringBuffer sb = new StringBuffer();
		// The query returns one row per key column of every index on the table, with the table
		// name inserted inside a quoted literal.
		sb.append(" select ");
		sb.append("  	 i.name as INDEX_ID,");
		sb.append("  	 i.is_unique as IS_UNIQUE,");
		sb.append("  	 c.name as FIELD_ID, i.type as INDEX_TYPE, i.is_primary_key as IS_PK ");
		sb.append(" from sysindexkeys k,sys.tables t,sys.indexes i,syscolumns c");
		sb.append(" where k.id = t.object_id ");
		sb.append(" and i.object_id = t.object_id ");
		sb.append(" and i.index_id = k.indid ");
		sb.append(" and c.id = t.object_id ");
		sb.append(" and c.colid = k.colid ");
		sb.append(" and t.name = '%s' ");

		String sql = String.format(sb.toString(), tableId);
		List<Map<String, Object>> list = dao.list(sql, null);
		Map<String, TableIndex> indexs = new HashMap<String, TableIndex>();
		List<TableIndex> result = new ArrayList<TableIndex>();
		for (Map<String, Object> map : list) {
			// Keys are upper-cased first, so the lookups below use the upper-case aliases from the
			// query.
			toUpperKEY(map);
			// Primary key rows are skipped.
			if (1 == toFlag(map.get("IS_PK"))) {
				// 主键忽略
				continue;
			}
			String indexId = (String) map.get("INDEX_ID");
			// Rows are grouped by index name. The first row of an index creates it and fixes its
			// uniqueness, and later rows only append columns, so an index on A and B ends up with
			// columns "A,B".
			TableIndex idx = indexs.get(indexId);
			if (null == idx) {
				idx = new TableIndex();
				indexs.put(indexId, idx);
				idx.setName(indexId);
				Integer isUnique = toFlag(map.get("IS_UNIQUE"));
				if (1 == isUnique) {
					idx.setIsUnique(1);
				} else {
					idx.setIsUnique(0);
				}

				// Indexes enter the result in the order they are first seen in the query rows.
				result.add(idx);
			}
			String field = (String) map.get("FIELD_ID");
			String fields = idx.getColumns();
			if (StringUtil.isNull(fields)) {
				fields = field;
			} else {
				fields = fields + "," + field;
			}
			idx.setColumns(fields);
		}
		return result;
	}

	@Override
	public TableIndex getTablePkField(String tableId) {
		StringBuffer sb = new StringBuffer();
		sb.append(" select ");
		sb.append("  	 i.name as INDEX_ID,");
		sb.append("  	 i.is_unique as IS_UNIQUE,");
		sb.append("  	 c.name as FIELD_ID, i.type as INDEX_TYPE, i.is_primary_key as IS_PK ");
		sb.append(" from sysindexkeys k,sys.tables t,sys.indexes i,syscolumns c");
		sb.append(" where k.id = t.object_id ");
		sb.append(" and i.object_id = t.object_id ");
		sb.append(" and i.index_id = k.indid ");
		sb.append(" and c.id = t.object_id ");
		sb.append(" and c.colid = k.colid ");
		sb.append(" and t.name = '%s' ");

		String sql = String.format(sb.toString(), tableId);
		List<Map<String, Object>> list = dao.list(sql, null);
		
		 TableIndex idx = new TableIndex();
		// All primary key rows are merged into one TableIndex: the columns accumulate, and the
		// name and uniqueness come from the last such row.
		for (Map<String, Object> map : list) {
			toUpperKEY(map);
			if (1 != toFlag(map.get("IS_PK"))) {
				// 去除非主键忽略
				continue;
			}
			String indexId = (String) map.get("INDEX_ID");
			
			idx.setName(indexId);
			Integer isUnique = toFlag(map.get("IS_UNIQUE"));
			if (1 == isUnique) {
				idx.setIsUnique(1);
			} else {
				idx.setIsUnique(0);
			}
			
			String field = (String) map.get("FIELD_ID");
			String fields = idx.getColumns();
			if (StringUtil.isNull(fields)) {
				fields = field;
			} else {
				fields = fields + "," + field;
			}
			idx.setColumns(fields);
		}
		// The name is only set from a primary key row, so a table without one returns null.
		if(StringUtil.isNull(idx.getName())){
			return null;
		}
		return idx;
	}

	@Override
	public void dropTableColumn(String tableId, String fieldId) throws SQLException {
		// Removes the named column from the table and rethrows any SQL error after logging the
		// statement.
		String sql = "ALTER TABLE %s DROP COLUMN %s";
		
		sql = String.format(sql, tableId,fieldId);
		
		GdScriptRunner runner = getRunner();
		
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
	}

	@Override
	public void renameTable(String oldName, String newName) throws SQLException {
		
		// A blank old or new name is logged and ignored rather than thrown.
		if(StringUtil.isBlankOne(oldName, newName)){
			log.error("警告：修改表名无效原名或者新名为空");
			return ;
		}
		
		// The new name is upper-cased before sp_rename, so a name given as "orders" ends up as
		// "ORDERS".
		newName = newName.toUpperCase();
		String sql =String.format("exec sp_rename '%s','%s'", oldName,newName);
		GdScriptRunner runner = getRunner();
		
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
		
		
	}
	

	@Override
	public void dropTablePkField(String tableId, String pkName) throws SQLException {
		// Drops a constraint by name. The bracketed name allows a primary key name such as the one
		// read by getTablePkField to be passed directly.
		String sql = "ALTER TABLE %s DROP CONSTRAINT [%s]";
		sql = String.format(sql, tableId,pkName);
		
		GdScriptRunner runner = getRunner();
		
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
	}

}
