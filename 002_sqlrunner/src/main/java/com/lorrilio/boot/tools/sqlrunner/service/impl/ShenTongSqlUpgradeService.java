/*
 * Builds and runs schema-change SQL for the target database from item beans (tables, added
 * columns, altered columns), using the `GdScriptRunner` and catalog helpers from
 * `BaseSqlUpgradeService`. Each public entry point first checks live state (table or column
 * existence, or the `user_tab_cols` and `user_indexes` catalog views) and only then issues DDL, so
 * rerunning the same items skips work that is already done. Altering a column can rename it,
 * modify its type in place, or move its data through a `NAME_BAK_` backup column, and it falls
 * back to adding the column when neither the old nor the new name exists. Primary-key constraints
 * are named with a `PK_` prefix, which is the prefix that `getTableIndexs` excludes and
 * `getTablePkField` selects.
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
 * Registered as a Spring bean under this explicit name rather than the default class-derived one.
 */
@Service("shenTongSqlUpgradeService")
public class ShenTongSqlUpgradeService extends BaseSqlUpgradeService {

	@Override
	public void exeuectXmlTableCreate(List<AddTableItem> addTables) throws SQLException {
		// An empty or null list returns before a runner is obtained.
		if (null == addTables || addTables.isEmpty()) {
			return;
		}
		GdScriptRunner runner = getRunner();
		for (AddTableItem table : addTables) {

			// A positive result means the table already exists, and it is skipped whole: existing
			// tables are never altered by this path.
			int i = checkIsHaveTable(table.getTableName());
			if (i > 0) {
				continue;
			}

			this.createTable(runner, table);
		}
	}

	@Override
	public void createTable(GdScriptRunner runner, AddTableItem table) throws SQLException {
		// A table with no columns is rejected before any SQL is built.
		if (null == table.getColumns() || table.getColumns().isEmpty()) {
			BaseException.throwException("表格[{}]无列", table.getTableName());
		}

		StringBuffer sb = new StringBuffer();
		//create table A_CLD_MODEL_DATASOURCE (ID VARCHAR(40) default null,);
		sb.append("CREATE TABLE ").append(table.getTableName()).append("(");

		List<Columns> columns = table.getColumns();
		// Collects the quoted, upper-cased names of columns whose isPkid is 1, e.g. columns id and
		// code give "ID","CODE" for the constraint.
		String pkids = "";
		for (int i = 0; i < columns.size(); i++) {
			Columns column = columns.get(i);
			sb.append(getAddTableColumnSql(table.getTableName(), column)).append(",");
			if (column.getIsPkid() == 1) {
				if (StringUtil.isNull(pkids)) {
					pkids = '"' + column.getColumnName().toUpperCase() + '"';
				} else {
					pkids = pkids + "," + '"' + column.getColumnName().toUpperCase() + '"';
				}
			}
		}
		// A table with no column flagged as key is rejected, so every created table gets a `PK_`
		// constraint.
		if (StringUtil.isNull(pkids)) {
			BaseException.throwException("表[{}]无主键", table.getTableName());
		}
		// Each column fragment and this constraint end in a comma; the next steps cut the last
		// comma and close the list, e.g. `CREATE TABLE T(ID varchar(40) ,constraint PK_T primary
		// KEY ("ID"),` becomes `...("ID"))`.
		sb.append(String.format("constraint PK_%s primary KEY (%s),", table.getTableName(), pkids));

		String sql = sb.toString();
		sql = sql.substring(0, sql.length() - 1) + ")";
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			// The failing statement is logged before rethrowing, so the caller sees the error and
			// the log shows the SQL.
			log.info(sql);
			throw e;
		}

		for (int i = 0; i < columns.size(); i++) {
			Columns column = columns.get(i);
			if (StringUtil.isNull(column.getComment())) {
				continue;
			}

			// Single quotes are removed rather than escaped so the text cannot close the literal,
			// e.g. user's name becomes users name.
			String comment = column.getComment().replace("'", "");
			sql = String.format("comment on column \"%s\".\"%s\" is '%s'", table.getTableName().toUpperCase(),
					column.getColumnName().toUpperCase(), comment);

			try {
				runner.executeStatement(sql);
			} catch (SQLException e) {
				// A failed comment is only logged; the table stays created and the remaining
				// comments and indexes still run.
				log.error("[" + e.getMessage() + "]" + sql);
			}
		}

		// Indexes are created only after the table exists; an index failure is rethrown and leaves
		// the table and any earlier indexes in place.
		List<TableIndex> indexs = table.getIndexs();
		if (null == indexs || indexs.isEmpty()) {
			return;
		}

		for (TableIndex index : indexs) {
			sql = this.getTableIndexSql(table.getTableName(), index);
			try {
				runner.executeStatement(sql);
			} catch (SQLException e) {
				log.info(sql);
				throw e;
			}
		}
	}

	/**
	 * The columns string is inserted as stored, e.g. name IDX_A, unique, columns A,B gives `CREATE
	 * UNIQUE  INDEX IDX_A ON T (A,B) `.
	 */
	private String getTableIndexSql(String tableName, TableIndex index) {
		StringBuffer sb = new StringBuffer("CREATE ");
		if (index.getIsUnique() == 1) {
			sb.append(" UNIQUE ");
		}
		sb.append(" INDEX ").append(index.getName());
		sb.append(String.format(" ON %s (%s) ", tableName, index.getColumns()));
		return sb.toString();
	}

	/**
	 * Builds one column definition: name, mapped type, optional AUTO_INCREMENT, a DEFAULT inserted
	 * verbatim (a string default must carry its own quotes), and NOT NULL only when flagged;
	 * otherwise nullability is left to the database.
	 */
	private String getAddTableColumnSql(String tableName, Columns column) {
		if (StringUtil.isNull(column.getColumnName())) {
			BaseException.throwException("表格[{}]字段存在无字段名称的记录", tableName);
		}
		if (StringUtil.isNull(column.getDataType())) {
			BaseException.throwException("表格[{}]字段[{}]未指定数据类型", tableName, column.getColumnName());
		}
		StringBuffer sb = new StringBuffer();
		sb.append(column.getColumnName()).append(" ");
		sb.append(getColumnType(column.getDataType())).append(" ");
		if (column.getIsAuthIncrement() == 1) {
			sb.append(" AUTO_INCREMENT ");
		}
		if (StringUtil.isNotNull(column.getDefaultValue())) {
			sb.append(String.format(" DEFAULT %s ", column.getDefaultValue()));
		}

		if (column.getIsNotNull() == 1) {
			sb.append(" NOT NULL ");
		}

		return sb.toString();
	}

	/**
	 * 判断数据类型是否为varchar类型
	 *
	 * @param colType
	 * @return
	 */
	private boolean isVarcharType(String colType) {
		if (StringUtil.isNull(colType)) {
			return false;
		}
		// Prefix match, so both varchar and varchar(100) count, in any letter case.
		return colType.toLowerCase().startsWith("varchar");
	}

	/**
	 * 根据数据类型获取数据库字段类型
	 *
	 * @param colType
	 * @return
	 */
	private String getColumnType(String colType) {
		// Maps a standard type name to the DDL type; names in this list pass through unchanged,
		// compared case-insensitively.
		List<String> nomarls = Arrays.asList("bigint", "int", "smallint", "text", "blob", "clob");
		if (nomarls.contains(colType.toLowerCase())) {
			return colType;
		}

		// datetime and every timestamp variant become plain timestamp, so a timestamp(6) loses its
		// precision.
		if (colType.toLowerCase().equals("datetime") || colType.toLowerCase().startsWith("timestamp")) {
			return "timestamp";
		}

		if (colType.toLowerCase().startsWith("varchar")) {
			return colType;
		}

		// decimal must be tested before the dec prefix below, otherwise decimal(10,2) would also
		// match dec and be rewritten.
		if (colType.toLowerCase().startsWith("decimal")) {
			return colType;
		}

		// Turns a dec spelling into decimal, e.g. dec(10,2) becomes decimal(10,2).
		if (colType.toLowerCase().startsWith("dec")) {
			return colType.replaceFirst("dec", "decimal");
		}

		// Turns number into numeric, e.g. number(10) becomes numeric(10).
		if (colType.toLowerCase().startsWith("number")) {
			return colType.replaceFirst("number", "numeric");
		}

		if (colType.toLowerCase().equals("longtext")) {
			return "clob";
		}

		// Any type not matched above is rejected with its name in the message.
		BaseException.throwException("无法识别数据类型：{}", colType);
		return null;
	}

	/**
	 * 根据数据库字段类型获取标准数据类型
	 *
	 * @param colType
	 * @return
	 */
	private String getColumnTypeDbToStand(String colType) {
		// Maps a catalog type name back to a standard one for comparison in isFieldChange: int1
		// and int2 become smallint, int4 becomes int, int8 becomes bigint, date becomes datetime,
		// and timestamp variants are lower-cased.
		List<String> nomarls = Arrays.asList("bigint", "int", "smallint", "text", "blob", "clob");
		if (nomarls.contains(colType.toLowerCase())) {
			return colType;
		}

		if (colType.toLowerCase().equals("int1") || colType.toLowerCase().equals("int2")) {
			return "smallint";
		}

		if (colType.toLowerCase().equals("int4")) {
			return "int";
		}

		if (colType.toLowerCase().equals("int8")) {
			return "bigint";
		}

		if (colType.toLowerCase().equals("date")) {
			return "datetime";
		}

		if (colType.toLowerCase().startsWith("timestamp")) {
			return colType.toLowerCase();
		}

		BaseException.throwException("无法识别数据类型：{}", colType);
		return null;
	}

	@Override
	public void exeuectXmlAddColumn(List<AddColumnItem> columns) throws SQLException {
		if (null == columns || columns.isEmpty()) {
			return;
		}

		GdScriptRunner runner = getRunner();
		// All items share one runner and are added one by one; a failure stops the remaining
		// items.
		for (AddColumnItem column : columns) {
			this.exeuectXmlAddColumn(runner, column);
		}
	}

	private void exeuectXmlAddColumn(GdScriptRunner runner, AddColumnItem column) throws SQLException {
		String tableName = column.getTableName();
		String columnName = column.getColumnName();

		// An existing column is left untouched, which makes repeated runs and the backup-column
		// copy below depend on this check.
		int i = checkIsHaveTableField(tableName, columnName);
		if (i > 0) {
			return;
		}
		String dt = getColumnType(column.getDataType());
		// Unlike createTable, nullability is always stated explicitly here.
		String nullstr = column.getIsNotNull() == 1 ? "NOT NULL" : "NULL";
		String defaultValue = "";
		if (StringUtil.isNotNull(column.getDefaultValue())) {
			defaultValue = String.format(" DEFAULT %s ", column.getDefaultValue());
		}

		// Table and column names are quoted as given, without upper-casing, so their case must
		// match the catalog.
		String sql = String.format("alter table \"%s\" add \"%s\" %s %s %s", tableName, columnName, dt, defaultValue,
				nullstr);
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}

		if (StringUtil.isNull(column.getComment())) {
			return;
		}

		String comment = column.getComment().replaceAll("'", "");
		sql = String.format("comment on column \"%s\".\"%s\" is '%s'", column.getTableName(), columnName, comment);
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.error("[" + e.getMessage() + "]" + sql);
		}
	}

	/**
	 * Reads one column's catalog row, matching upper-cased table and column names. It returns the
	 * first row with upper-cased keys, or null when the column is absent. IS_CAN_NULL is 1 for
	 * nullable.
	 */
	private Map<String, Object> getTableFields(String tableId, String fieldId) {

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
		sql = String.format(sql, tableId.toUpperCase(), fieldId.toUpperCase());

		GdScriptRunner runner = getRunner();
		List<Map<String, Object>> list = runner.select(sql);
		if (null == list || list.isEmpty()) {
			return null;
		}
		return toUpperKEY(list.get(0));
	}

	@Override
	public void exeuectXmlAlterColumn(List<AlterColumnItem> columns) throws SQLException {

		if (null == columns || columns.isEmpty()) {
			return;
		}

		GdScriptRunner runner = getRunner();

		// Items whose alter reports 1 (neither name exists) are collected and added after all
		// alters have run.
		List<AddColumnItem> addcolumns = new ArrayList<>();

		for (AlterColumnItem column : columns) {
			int ret = this.exeuectXmlAlterColumn(column, runner);
			if (1 == ret) {
				addcolumns.add(column);
			}
		}

		if (!addcolumns.isEmpty()) {
			this.exeuectXmlAddColumn(addcolumns);
		}
	}

	/**
	 * 修改表列
	 *
	 * @param column
	 * @return 1表示原列与新列都不存在，需要新增该列
	 * @throws SQLException
	 */
	private int exeuectXmlAlterColumn(AlterColumnItem column, GdScriptRunner runner) throws SQLException {

		String tableName = column.getTableName();

		String columnName = column.getColumnName();

		String oldColumnName = column.getOldColumnName();

		// The rename step runs only when an old name is given and differs from the new one
		// ignoring case. If the old name is missing and the new one is missing too, the method
		// returns 1. If only the new name exists, the rename is treated as done and the type step
		// still runs.
		if (StringUtil.isNotNull(oldColumnName) && !StringUtil.equalsIgnoreCase(oldColumnName, columnName)) {
			int i = checkIsHaveTableField(tableName, oldColumnName);
			if (i == 0) {
				i = checkIsHaveTableField(tableName, columnName);
				if (i == 0) {
					return 1;
				}
			} else {
				String sql = "alter table \"%s\" rename column \"%s\" to \"%s\"";
				sql = String.format(sql, tableName.toUpperCase(), oldColumnName.toUpperCase(),
						column.getColumnName().toUpperCase());
				try {
					runner.executeStatement(sql);
				} catch (SQLException e) {
					log.info(sql);
					throw e;
				}
			}
		}

		// The type step runs only when the old type is given and differs from the new one; the
		// live column is then compared via isFieldChange before any DDL.
		if (StringUtil.isNotNull(column.getOldDataType())
				&& !StringUtil.equalsIgnoreCase(column.getOldDataType(), column.getDataType())) {

			Map<String, Object> dbField = getTableFields(tableName, columnName);
			boolean b = this.isFieldChange(dbField, column);
			if (b) {
				String dt = getColumnType(column.getDataType());
				Object isCanNull = null == dbField ? null : dbField.get("IS_CAN_NULL");
				String nullstr = "";
				// IS_CAN_NULL 1 means nullable and isNotNull 1 means not null, so equal values
				// mean nullability must change. For example, nullable in the database with
				// isNotNull 1 gives NOT NULL, while nullable with isNotNull 0 leaves it unchanged
				// and empty.
				if (null != isCanNull && Integer.parseInt(isCanNull.toString()) == column.getIsNotNull()) {
					nullstr = column.getIsNotNull() == 1 ? "NOT NULL" : "NULL";
				}
				String ot = column.getOldDataType();
				// varchar to clob or text, and text or longtext to varchar, go through a copy via a
				// backup column instead of modify.
				if ((StringUtil.equalsIgnoreCase("CLOB", dt) || StringUtil.equalsIgnoreCase("TEXT", dt)) && isVarcharType(ot)) {
					this.varchar2clob(tableName, column);
				} else if (isVarcharType(dt) && (ot.toLowerCase().equals("longtext") || ot.toLowerCase().equals("text"))) {
					this.clob2varchar(tableName, column);
				} else {
					String sql = String.format("alter table \"%s\" modify \"%s\" %s %s", tableName, columnName, dt,
							nullstr);
					try {
						runner.executeStatement(sql);
					} catch (SQLException e) {
						log.info(sql);
						throw e;
					}
				}

			}

		}
		// 0 covers every outcome except the case where both names are missing, including no change
		// at all.
		return 0;
	}

	@Override
	public void exeuectXmlAlterColumn(AlterColumnItem column) throws SQLException {

		GdScriptRunner runner = getRunner();
		int ret = this.exeuectXmlAlterColumn(column, runner);
		if (0 == ret) {
			return;
		}
		this.exeuectXmlAddColumn(Arrays.asList(column));
	}

	/**
	 * With an empty table (count 0) the column is simply dropped and re-added. Otherwise it is
	 * renamed to `NAME_BAK_`, the new column is added, data is copied, and the backup is dropped.
	 * The rename must come first because the add skips a name that still exists.
	 */
	private void clob2varchar(String tableName, AlterColumnItem column) throws SQLException {
		int c = this.count(tableName);
		String columnName = column.getColumnName();

		GdScriptRunner runner = getRunner();
		if (c == 0) {
			this.dropTableColumn(runner, tableName, columnName);
			this.exeuectXmlAddColumn(runner, column);
			return;
		}

		String bakColumnName = String.format("%s_BAK_", columnName);
		String sql = "ALTER TABLE \"%s\" rename column \"%s\" to \"%s\"";
		sql = String.format(sql, tableName, columnName, bakColumnName);

		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}

		this.exeuectXmlAddColumn(runner, column);

		sql = "update %s set %s = %s";
		// If this copy fails, the exception is rethrown and both the new column and the `_BAK_`
		// column remain.
		sql = String.format(sql, tableName, columnName, bakColumnName);
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}

		this.dropTableColumn(runner, tableName, bakColumnName);
	}

	private void varchar2clob(String tableName, AlterColumnItem column) throws SQLException {
		// Same four steps as clob2varchar, except the copy wraps the backup value in to_clob.
		int c = this.count(tableName);
		String columnName = column.getColumnName();

		GdScriptRunner runner = getRunner();
		if (c == 0) {
			this.dropTableColumn(runner, tableName, columnName);
			this.exeuectXmlAddColumn(runner, column);
			return;
		}

		String bakColumnName = String.format("%s_BAK_", columnName);
		String sql = "ALTER TABLE \"%s\" rename column \"%s\" to \"%s\"";
		sql = String.format(sql, tableName, columnName, bakColumnName);

		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}

		this.exeuectXmlAddColumn(runner, column);

		sql = "update %s set %s = to_clob(%s)";
		sql = String.format(sql, tableName, columnName, bakColumnName);
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}

		this.dropTableColumn(runner, tableName, bakColumnName);
	}

	private void dropTableColumn(GdScriptRunner runner, String tableName, String columnName) throws SQLException {
		// Drops the column through a parenthesised column list, quoting both names as given.
		String sql = "ALTER TABLE \"%s\" DROP (\"%s\")";
		sql = String.format(sql, tableName, columnName);

		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
	}

	@Override
	public void dropTableColumn(String tableId, String fieldId) throws SQLException {
		this.dropTableColumn(getRunner(), tableId, fieldId);
	}

	/**
	 * A missing catalog row counts as changed. A catalog varchar gets its length appended, e.g.
	 * VARCHAR with length 40 becomes VARCHAR(40), to match the mapped varchar(40) ignoring case.
	 */
	private boolean isFieldChange(Map<String, Object> dbField, AlterColumnItem column) {
		if (null == dbField) {
			return true;
		}

		String dtt = getColumnType(column.getDataType());
		String dbt = (String) dbField.get("DATA_TYPE");
		if (dbt.toUpperCase().startsWith("VARCHAR")) {
			dbt = String.format("%s(%s)", dbt, dbField.get("DATA_LENGTH").toString());
		}

		if (!dtt.equalsIgnoreCase(dbt)) {

			// A varchar whose type or length differs is always a change.
			if (dbt.toUpperCase().startsWith("VARCHAR")) {
				return true;
			}
			// NUMBER is kept as is; other catalog types are normalised, e.g. INT4 becomes int and
			// then equals a mapped int.
			dbt = dbt.equalsIgnoreCase("NUMBER") ? dbt : getColumnTypeDbToStand(dbt);
			if (!dtt.equalsIgnoreCase(dbt)) {
				// A catalog NUMBER compared with a mapped type starting with DEC, such as
				// decimal(10,2), is not counted as a change; any other mismatch is.
				if (!dbt.equalsIgnoreCase("NUMBER") || !dtt.toUpperCase().startsWith("DEC")) {
					return true;
				}
			}
		}

		if (dtt.equalsIgnoreCase("CLOB") || dtt.equalsIgnoreCase("DATE")) {
			return false;
		}

		return false;
	}

	@Override
	protected List<TableIndex> getTableIndexs(String tableId) {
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

		Map<String, TableIndex> indexs = new HashMap<>();
		List<TableIndex> result = new ArrayList<>();
		for (Map<String, Object> map : list) {
			// Keys are upper-cased first because the reads below look up INDEXID, ISUNIQUE and
			// FIELDID.
			toUpperKEY(map);

			String indexId = (String) map.get("INDEXID");
			if (indexId.startsWith("PK_")) {
				continue;
			}
			TableIndex idx = indexs.get(indexId);
			if (null == idx) {
				idx = new TableIndex();
				indexs.put(indexId, idx);
				idx.setName(indexId);

				Integer isUnique = Integer.parseInt(map.get("ISUNIQUE").toString());
				if (1 == isUnique) {
					idx.setIsUnique(1);
				} else {
					idx.setIsUnique(0);
				}
				result.add(idx);
			}

			String field = (String) map.get("FIELDID");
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
		for (Map<String, Object> map : list) {
			toUpperKEY(map);
			String indexId = (String) map.get("INDEXID");
			if (!indexId.startsWith("PK_")) {
				continue;
			}

			idx.setName(indexId);
			Integer isUnique = Integer.parseInt(map.get("ISUNIQUE").toString());
			if (1 == isUnique) {
				idx.setIsUnique(1);
			} else {
				idx.setIsUnique(0);
			}

			String field = (String) map.get("FIELDID");
			String fields = idx.getColumns();
			if (StringUtil.isNull(fields)) {
				fields = field;
			} else {
				fields = fields + "," + field;
			}
			idx.setColumns(fields);
		}

		if (StringUtil.isNull(idx.getName())) {
			return null;
		}

		return idx;
	}

	@Override
	public void renameTable(String oldName, String newName) throws SQLException {
		// A blank old or new name is logged and ignored instead of raising an error.
		if (StringUtil.isBlankOne(oldName, newName)) {
			log.error("警告：修改表名无效原名或者新名为空");
			return;
		}
		// Only the new name is upper-cased; the old name must match the existing table as given.
		newName = newName.toUpperCase();
		String sql = String.format("ALTER TABLE \"%s\" RENAME TO \"%s\";", oldName, newName);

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
		// Drops the key by table alone, with the table name unquoted.
		String sql = "ALTER TABLE %s DROP PRIMARY KEY";
		sql = String.format(sql, tableId);

		GdScriptRunner runner = getRunner();
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
	}
}
