/*
 * Turns XML-derived descriptions of tables, columns and indexes into DDL and runs each statement
 * through the GdScriptRunner returned by getRunner(). Create and add paths first ask
 * checkIsHaveTable or checkIsHaveTableField and skip anything that already exists. Column comments
 * are written only after their column exists. The alter path renames a column first, then changes
 * its type; an item whose old and new column are both missing is handed to the add-column path
 * instead. Index and primary-key lookups read the user_indexes and user_ind_columns views, and the
 * PK_ name prefix separates the primary key from other indexes.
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

/**
 * Registered under the bean name "dmSqlUpgradeService" so callers can pick this implementation by
 * name.
 */
@Service("dmSqlUpgradeService")
public class DmSqlUpgradeService extends BaseSqlUpgradeService
{
	/**
	 * A null or empty list does nothing. Each table is created only when checkIsHaveTable returns
	 * 0, so repeated runs leave existing tables alone. An SQLException from one table propagates
	 * and the tables after it are not attempted.
	 */
	@Override
	public void exeuectXmlTableCreate(List<AddTableItem> addTables) throws SQLException
	{
		if (null == addTables || addTables.isEmpty())
		{
			return;
		}
		// One runner is fetched once and shared by every createTable call in the loop.
		GdScriptRunner runner = getRunner();
		for (AddTableItem table : addTables)
		{
			int i = checkIsHaveTable(table.getTableName());
			if (i > 0)
			{
				continue;
			}
			createTable(runner, table);
		}
	}
	
	/**
	 * The steps run in a fixed order: validate, build and run CREATE TABLE with the primary-key
	 * constraint, add column comments, then create indexes. Comment failures are only logged, but
	 * index failures are rethrown. Example: columns ID (isPkid 1) and NAME on table T give CREATE
	 * TABLE T(ID ... ,NAME ... ,constraint PK_T primary KEY ("ID")).
	 */
	@Override
	public void createTable(GdScriptRunner runner, AddTableItem table) throws SQLException
	{
		if (null == table.getColumns() || table.getColumns().isEmpty())
		{
			BaseException.throwException("表格[{}]无列",table.getTableName());
		}

		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append(table.getTableName()).append("(");
		List<Columns> columns = table.getColumns();
		// Collects quoted, upper-cased key names separated by commas; columns id and org_id give
		// "ID","ORG_ID", which supports composite keys.
		String pkids = "";
		for (int i = 0; i < columns.size(); i++)
		{
			Columns column = columns.get(i);
			sb.append(getAddTableColumnSql(table.getTableName(), column)).append(",");
			if (column.getIsPkid()==1)
			{
				if (StringUtil.isNull(pkids))
				{
					pkids = '"' + column.getColumnName().toUpperCase() + '"';
				}
				else
				{
					pkids = pkids + "," + '"' + column.getColumnName().toUpperCase() + '"';
				}
			}
		}

		if ( StringUtil.isNull(pkids))
		{
			BaseException.throwException("表[{}]无主键", table.getTableName());
		}

		// The constraint is named PK_ plus the table name, the prefix that getTableIndexs and
		// getTablePkField rely on. Its trailing comma is removed just below.
		sb.append(String.format("constraint PK_%s primary KEY (%s),", table.getTableName(),pkids));
		
		String sql = sb.toString();
		// Drops the last comma and closes the column list.
		sql = sql.substring(0, sql.length() - 1) + ")";
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			// The failing DDL is logged before the exception is rethrown, so the statement can be
			// inspected.
			log.info(sql);
			throw e;
		}
		
		for (int i = 0; i < columns.size(); i++)
		{
			Columns column = columns.get(i);
			if (StringUtil.isNull(column.getComment()))
			{
				continue;
			}
			// Single quotes are removed rather than escaped so the text fits inside the quoted
			// literal; for example, it's becomes its.
			String comment = column.getComment().replace("'", "");
			sql = String.format("comment on column \"%s\".\"%s\" is '%s'", table.getTableName().toUpperCase(), column.getColumnName().toUpperCase(), comment);
			try
			{
				runner.executeStatement(sql);
			}
			catch (SQLException e)
			{
				// Only logged: the table already exists, so a bad comment must not stop the
				// remaining comments or the indexes.
				log.error("[" +e.getMessage() + "]"+sql);
			}
		}

		// 创建索引
		List<TableIndex> indexs = table.getIndexs();
		if (null == indexs || indexs.isEmpty())
		{
			return ;
		}
		for (TableIndex index : indexs)
		{
			sql = getTableIndexSql(table.getTableName(), index);
			try
			{
				runner.executeStatement(sql);
			}
			catch (SQLException e)
			{
				log.info(sql);
				throw e;
			}
		}
	}

	/**
	 * Example: name IDX_A, isUnique 1, columns "A,B" on T give "CREATE  UNIQUE  INDEX IDX_A ON T
	 * (A,B) ". The column string is inserted exactly as stored.
	 */
	private String getTableIndexSql(String tableName, TableIndex index)
	{
		StringBuffer sb = new StringBuffer("CREATE ");
		if (index.getIsUnique()==1)
		{
			sb.append(" UNIQUE ");
		}
		sb.append(" INDEX ").append(index.getName());
		sb.append(String.format(" ON %s (%s) ", tableName, index.getColumns()));
		return sb.toString();
	}

	/**
	 * Builds one column clause from the column name, the mapped type, an optional identity(1,1), a
	 * DEFAULT taken verbatim, and NOT NULL. Example: id, bigint, auto-increment, not null gives
	 * "id bigint  identity(1,1)  NOT NULL ".
	 */
	private String getAddTableColumnSql(String tableName, Columns column)
	{
		if (StringUtil.isNull(column.getColumnName()))
		{
			BaseException.throwException("表格[{}]字段存在无字段名称的记录", tableName);
		}
		if ( StringUtil.isNull(column.getDataType()))
		{
			BaseException.throwException("表格[{}]字段[{}]未指定数据类型",  tableName, column.getColumnName());
		}

		StringBuffer sb = new StringBuffer();
		sb.append(column.getColumnName()).append(" ");
		sb.append(getColumnType(column.getDataType())).append(" ");
		if (column.getIsAuthIncrement() == 1)
		{
			sb.append(" identity(1,1) ");
		}
		if (StringUtil.isNotNull(column.getDefaultValue()))
		{
			sb.append(String.format(" DEFAULT %s ", column.getDefaultValue()));
		}
		if (column.getIsNotNull() == 1)
		{
			sb.append(" NOT NULL ");
		}
		return sb.toString();
	}

	/**
	 * Returns true when the lower-cased type starts with "varchar", which also covers
	 * varchar2(50); null or empty input returns false.
	 */
	private boolean isVarcharType(String colType)
	{
		if (StringUtil.isNull(colType))
		{
			return false;
		}
		return colType.toLowerCase().startsWith("varchar");
	}

	/**
	 * Maps longtext and blob (in any case) to text and datetime to datetime(0). Any other type
	 * comes back unchanged, including its length suffix. colType must not be null, because
	 * toLowerCase is called on it.
	 */
	private String getColumnType(String colType)
	{
		// longtext、blob 使用text
		List<String> texts = Arrays.asList(new String[] { "longtext", "blob" });
		if (texts.contains(colType.toLowerCase()))
		{
			return "text";
		}

		if (colType.toLowerCase().equals("datetime"))
		{
			return "datetime(0)";
		}
		return colType;
	}

	/**
	 * A null or empty list does nothing; one runner serves every item.
	 */
	@Override
	public void exeuectXmlAddColumn(List<AddColumnItem> columns) throws SQLException
	{
		if (null == columns || columns.isEmpty())
		{
			return;
		}

		GdScriptRunner runner = getRunner();
		for (AddColumnItem column : columns)
		{
			exeuectXmlAddColumn(runner, column);
		}
	}
	
	/**
	 * Returns early when the column already exists. clob2varchar and varchar2clob depend on this
	 * check, so they rename the original column out of the way first. A column that is not
	 * required gets an explicit NULL. Example: alter table "T" add "X" varchar(20)  DEFAULT 'a'
	 * NOT NULL.
	 */
	private void exeuectXmlAddColumn(GdScriptRunner runner, AddColumnItem column) throws SQLException
	{
		String tableName = column.getTableName();
		String columnName = column.getColumnName();
		int i = checkIsHaveTableField(tableName, columnName);
		if (i > 0)
		{
			return;
		}

		String dt = getColumnType(column.getDataType());
		String nullstr = column.getIsNotNull() == 1 ? "NOT NULL" : "NULL";
		String defaultValue="";
		if (StringUtil.isNotNull(column.getDefaultValue()))
		{
			defaultValue = String.format(" DEFAULT %s ", column.getDefaultValue());
		}

		String sql = String.format("alter table \"%s\" add \"%s\" %s %s %s", tableName, columnName, dt, defaultValue, nullstr);
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.info(sql);
			throw e;
		}
		
		// Reached only after the add succeeded; a missing comment ends the method.
		if (StringUtil.isNull(column.getComment()))
		{
			return;
		}
		
		String comment = column.getComment().replaceAll("'", "");
		// Table and column names are used as given here, not upper-cased as in createTable.
		sql = String.format("comment on column \"%s\".\"%s\" is '%s'", column.getTableName(), columnName, comment);
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.error("[" +e.getMessage() + "]"+sql);
		}
	}

	/**
	 * Reads at most one row from user_tab_cols, with aliases that isFieldChange and the
	 * nullability check read by key. data_scale is exposed as DATA_PRECISION and Data_Precision as
	 * NUM_LENGTH. Returns null when no row matches.
	 */
	private Map<String, Object> getTableFields(String tableId, String fieldId)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ");
		sb.append("     a.column_name as FIELD_ID,");
		sb.append("     a.data_type as DATA_TYPE,");
		sb.append("     a.column_id as ORDER_NO,");
		sb.append("     a.data_scale as DATA_PRECISION,");
		sb.append("     a.data_length as DATA_LENGTH,");
		sb.append("     a.Data_Precision as NUM_LENGTH,");
		sb.append("     a.DATA_DEFAULT as DEFAULT_VALUE,");
		sb.append("     case when a.nullable='Y' then 1 else 0 end as IS_CAN_NULL ");
		sb.append(" FROM user_tab_cols a ");
		sb.append(" WHERE 1=1 ");
		sb.append(" and a.Table_Name='%s' ");
		sb.append(" and a.column_name = '%s' ");
		String sql = sb.toString();

		// Both values are upper-cased before going into the literals, so only upper-case stored
		// names match.
		sql = String.format(sql, tableId.toUpperCase(), fieldId.toUpperCase());
		GdScriptRunner runner = getRunner();
		List<Map<String, Object>> list = runner.select(sql);
		if (null == list || list.isEmpty())
		{
			return null;
		}
		return toUpperKEY(list.get(0));
	}

	/**
	 * Items for which the private overload returns 1 are collected and added in a second pass
	 * through the list form of exeuectXmlAddColumn.
	 */
	@Override
	public void exeuectXmlAlterColumn(List<AlterColumnItem> columns) throws SQLException
	{
		if (null == columns || columns.isEmpty())
		{
			return;
		}
		GdScriptRunner runner = getRunner();
		List<AddColumnItem> addcolumns = new ArrayList<>();
		for (AlterColumnItem column : columns)
		{
			int ret = exeuectXmlAlterColumn(column, runner);
			if (1==ret)
			{
				addcolumns.add(column);
			}
		}
		
		if (!addcolumns.isEmpty())
		{
			exeuectXmlAddColumn(addcolumns);
		}
	}

	/**
	 * Returns 1 only when a rename is requested and neither the old nor the new column exists;
	 * every other path returns 0. If the old column is missing but the new one exists, the rename
	 * is skipped and the type check still runs.
	 */
	private int exeuectXmlAlterColumn(AlterColumnItem column, GdScriptRunner runner) throws SQLException
	{
		String tableName = column.getTableName();
		String columnName = column.getColumnName();
		String oldColumnName = column.getOldColumnName();
		// 如果字段名发生变化，则重命名
		if (StringUtil.isNotNull(oldColumnName) && !StringUtil.equalsIgnoreCase(oldColumnName, columnName))
		{
			int i = checkIsHaveTableField(tableName, oldColumnName);
			if (i == 0)
			{
				i = checkIsHaveTableField(tableName, columnName);
				if (i == 0)
				{
					return 1;
				}
			}
			else
			{
				// All three names are upper-cased in the rename statement.
				String sql = "alter table \"%s\" rename column \"%s\" to \"%s\"";
				sql = String.format(sql, tableName.toUpperCase(), oldColumnName.toUpperCase(),
						column.getColumnName().toUpperCase());
				try
				{
					runner.executeStatement(sql);
				}
				catch (SQLException e)
				{
					log.info(sql);
					throw e;
				}
			}
		}
		
		//数据库字段类型有变更，则修改对应字段类型
		if (StringUtil.isNotNull(column.getOldDataType()) && !StringUtil.equalsIgnoreCase(column.getOldDataType(), column.getDataType()))
		{
			// Looked up under the new name, because any rename has already run above.
			Map<String, Object> dbField = getTableFields(tableName, columnName);
			boolean b = isFieldChange(dbField, column);
			// 检测到实际字段，发生了变化
			if (b)
			{
				String dt = getColumnType(column.getDataType());
				Object isCanNull = null == dbField ? null : dbField.get("IS_CAN_NULL");
				String nullstr = "";
				// The clause is emitted only when the stored flag equals isNotNull, which means
				// nullability really differs. Example: IS_CAN_NULL 1 (nullable) with isNotNull 1
				// gives NOT NULL; IS_CAN_NULL 0 with isNotNull 1 gives an empty string.
				if (null != isCanNull && Integer.parseInt(isCanNull.toString()) == column.getIsNotNull())
				{
					nullstr = column.getIsNotNull() == 1 ? "NOT NULL" : "NULL";
				}

				// ot cannot be empty here because the surrounding check required oldDataType.
				String ot = column.getOldDataType();
				// The match on "CLOB" or "TEXT" ignores case and is made against the converted type.
				if ((StringUtil.equalsIgnoreCase("CLOB", dt) || StringUtil.equalsIgnoreCase("TEXT", dt)) && isVarcharType(ot))
				{
					varchar2clob(tableName, column);
				}
				else if (isVarcharType(dt) && (ot.toLowerCase().equals("longtext") || ot.toLowerCase().equals("text")))
				{
					// Example: text to varchar(200) goes through the backup-column copy rather
					// than a modify.
					clob2varchar(tableName, column);
				}
				else
				{
					// All other type changes use modify with the mapped type; nullstr may be
					// empty.
					String sql = String.format("alter table \"%s\" modify \"%s\" %s %s", tableName, columnName, dt, nullstr);
					try
					{
						runner.executeStatement(sql);
					}
					catch (SQLException e)
					{
						log.info(sql);
						throw e;
					}

				}
			}
		}
		return 0;
	}
	
	/**
	 * When the alter returns 1, the item is created through the add-column path.
	 */
	@Override
	public void exeuectXmlAlterColumn(AlterColumnItem column) throws SQLException
	{
		GdScriptRunner runner = getRunner();
		int ret = exeuectXmlAlterColumn(column, runner);
		if (0==ret)
		{
			return;
		}
		exeuectXmlAddColumn(Arrays.asList(column));
	}

	/**
	 * An empty table just drops and re-adds the column. Otherwise the column is renamed to
	 * NAME_BAK_ so that the add is not skipped, re-added with the target type, filled from the
	 * backup, and the backup is dropped. Example: CONTENT becomes CONTENT_BAK_.
	 */
	private void clob2varchar(String tableName, AlterColumnItem column) throws SQLException
	{
		int c = count(tableName);
		String columnName = column.getColumnName();
		GdScriptRunner runner = getRunner();
		if (c == 0)
		{
			dropTableColumn(runner, tableName, columnName);
			exeuectXmlAddColumn(runner, column);
			return;
		}
		
		String bakColumnName = String.format("%s_BAK_", columnName);
		String sql = "ALTER TABLE \"%s\" rename column \"%s\" to \"%s\"";
		sql = String.format(sql,tableName, columnName, bakColumnName);
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.info(sql);
			throw e;
		}

		exeuectXmlAddColumn(runner, column);

		sql = "update %s set %s = %s";
		sql = String.format(sql, tableName, columnName, bakColumnName);
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.info(sql);
			throw e;
		}

		dropTableColumn(runner, tableName, bakColumnName);

	}

	/**
	 * Same sequence as clob2varchar, except that the copy wraps the backup value in to_clob.
	 */
	private void varchar2clob(String tableName, AlterColumnItem column) throws SQLException
	{
		
		int c = count(tableName);
		String columnName = column.getColumnName();
		GdScriptRunner runner = getRunner();
		if (c == 0)
		{
			dropTableColumn(runner, tableName, columnName);
			exeuectXmlAddColumn(runner, column);
			return;
		}

		String bakColumnName = String.format("%s_BAK_", columnName);
		String sql = "ALTER TABLE \"%s\" rename column \"%s\" to \"%s\"";
		sql = String.format(sql,tableName, columnName, bakColumnName);
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.info(sql);
			throw e;
		}
		
		exeuectXmlAddColumn(runner, column);

		sql = "update %s set %s = to_clob(%s)";
		sql = String.format(sql, tableName, columnName, bakColumnName);
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.info(sql);
			throw e;
		}

		dropTableColumn(runner, tableName, bakColumnName);

	}

	/**
	 * Example: ALTER TABLE "T" DROP ("C"). Failures are logged and rethrown.
	 */
	private void dropTableColumn(GdScriptRunner runner, String tableName, String columnName) throws SQLException
	{
		String sql = "ALTER TABLE \"%s\" DROP (\"%s\")";
		sql = String.format(sql, tableName, columnName);
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.info(sql);
			throw e;
		}

	}

	/**
	 * Delegates to the private overload using a fresh runner.
	 */
	@Override
	public void dropTableColumn(String tableId, String fieldId) throws SQLException
	{
		dropTableColumn(getRunner(), tableId, fieldId);
	}

	/**
	 * 判断表格的实际字段是否发生是变化
	 * 
	 * @param dbField
	 * @param column
	 * @return
	 */
	private boolean isFieldChange(Map<String, Object> dbField , AlterColumnItem column)
	{
		// A missing stored field counts as changed, so the caller still issues the alter.
		if(null==dbField )
		{
			return true;
		}
		//目标数据类型
		String dtt = getColumnType(column.getDataType());
		// 数据库字段数据类型
		String dbt = (String) dbField.get("DATA_TYPE");
		// Varchar types get their stored length appended, so VARCHAR with length 50 compares equal
		// to varchar(50).
		if (dbt.toUpperCase().startsWith("VARCHAR"))
		{
			dbt = String.format("%s(%s)", dbt, dbField.get("DATA_LENGTH").toString());
		}
		
		if (!dtt.equalsIgnoreCase(dbt))
		{
			// A stored NUMBER with a target starting with DEC is treated as unchanged.
			if (dbt.equalsIgnoreCase("NUMBER") && dtt.toUpperCase().startsWith("DEC"))
			{
				return false;
			}
			return true;
		}
		
		// Once the types match, every remaining return is false.
		if (dtt.equalsIgnoreCase("CLOB"))
		{
			return false;
		}
		
		if (dtt.equalsIgnoreCase("DATE"))
		{
			return false;
		}

		return false;
	}

	/**
	 * Runs the join for tableId exactly as passed (not upper-cased), ordered by column position.
	 * Rows for the same index are merged into one TableIndex with comma-joined columns, and PK_
	 * indexes are skipped. Example: rows IDX_A/A and IDX_A/B give columns "A,B".
	 */
	@Override
	protected List<TableIndex> getTableIndexs(String tableId)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" select ");
		sb.append("   a.index_name as INDEXID,");
		sb.append("   case when a.uniqueness='UNIQUE' then 1 else 0 end as ISUNIQUE,");
		sb.append("   b.column_name as FIELDID ");
		sb.append(" from user_indexes a ,user_ind_columns b");
		sb.append(" where a.table_name = b.table_name ");
		sb.append(" and a.index_name = b.index_name ");
		sb.append(" and a.table_name = '%s' ");
		sb.append(" order by b.column_position ");
		String sql = String.format(sb.toString(), tableId);
		List<Map<String, Object>> list = dao.list(sql, null);
		// The map finds the entry for a repeated index name; the list keeps the order in which
		// names were first seen.
		Map<String,TableIndex> indexs = new HashMap<>();
		List<TableIndex> result = new ArrayList<>();
		for (Map<String, Object> map : list)
		{
			toUpperKEY(map);
			String indexId = (String) map.get("INDEXID");
			if (indexId.startsWith("PK_"))
			{
				continue;
			}
			TableIndex idx = indexs.get(indexId);
			if(null==idx)
			{
				idx = new TableIndex();
				indexs.put(indexId, idx);
				idx.setName(indexId);
				Integer isUnique = Integer.parseInt(map.get("ISUNIQUE").toString());
				if (1==isUnique)
				{
					idx.setIsUnique(1);
				}else
				{
					idx.setIsUnique(0);
				}
				result.add(idx);
			}
			
			String field = (String) map.get("FIELDID");
			String fields = idx.getColumns();
			if (StringUtil.isNull(fields))
			{
				fields = field;
			}
			else
			{
				fields = fields+","+field;
			}
			idx.setColumns(fields);
			
		}
		return result;
	}

	/**
	 * Uses the same query but keeps only PK_ rows, merging all of them into one TableIndex. The
	 * name is set again on each row. Returns null when no PK_ row appears.
	 */
	@Override
	public TableIndex getTablePkField(String tableId)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" select ");
		sb.append("   a.index_name as INDEXID,");
		sb.append("   case when a.uniqueness='UNIQUE' then 1 else 0 end as ISUNIQUE,");
		sb.append("   b.column_name as FIELDID ");
		sb.append(" from user_indexes a ,user_ind_columns b");
		sb.append(" where a.table_name = b.table_name ");
		sb.append(" and a.index_name = b.index_name ");
		sb.append(" and a.table_name = '%s' ");
		sb.append(" order by b.column_position ");
		String sql = String.format(sb.toString(), tableId);
		List<Map<String, Object>> list = dao.list(sql, null);
	
		TableIndex idx = new TableIndex();
		for (Map<String, Object> map : list)
		{
			toUpperKEY(map);
			String indexId = (String) map.get("INDEXID");
			if (!indexId.startsWith("PK_"))
			{
				continue;
			}
			
			idx.setName(indexId);
			Integer isUnique = Integer.parseInt(map.get("ISUNIQUE").toString());
			if (1==isUnique)
			{
				idx.setIsUnique(1);
			}else
			{
				idx.setIsUnique(0);
			}

			String field = (String) map.get("FIELDID");
			String fields = idx.getColumns();
			if (StringUtil.isNull(fields))
			{
				fields = field;
			}
			else
			{
				fields = fields + "," + field;
			}
			idx.setColumns(fields);
			
		}
		
		if (StringUtil.isNull(idx.getName()))
		{
			return null;
		}
		
		return idx;
	}

	/**
	 * A blank old or new name is logged and ignored without an exception. Only the new name is
	 * upper-cased, and the statement ends with a semicolon.
	 */
	@Override
	public void renameTable(String oldName, String newName) throws SQLException
	{
		if (StringUtil.isBlankOne(oldName,newName))
		{
			log.error("警告：修改表名无效原名或者新名为空");
			return;
		}
		newName = newName.toUpperCase();
		String sql = String.format("ALTER TABLE \"%s\" RENAME TO \"%s\";",oldName,newName);
		GdScriptRunner runner = getRunner();
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.info(sql);
			throw e;
		}
	}

	/**
	 * The statement drops the table's primary key with the table name left unquoted; failures are
	 * logged and rethrown.
	 */
	@Override
	public void dropTablePkField(String tableId, String pkName) throws SQLException
	{
		String sql = "ALTER TABLE %s DROP PRIMARY KEY";
		sql = String.format(sql, tableId);
		GdScriptRunner runner = getRunner();
		try
		{
			runner.executeStatement(sql);
		}
		catch (SQLException e)
		{
			log.info(sql);
			throw e;
		}
	}
	
	
}
