/*
 * Builds Oracle DDL text from the upgrade item beans and runs each statement through the runner
 * obtained from the base class, logging and rethrowing most failures. Table creation sends CREATE
 * TABLE with a PK_-named primary key constraint, then column comments, then a sequence and trigger
 * for the single auto-increment column, then indexes. Column alteration renames first and then
 * compares the declared type with the user_tab_cols row before modifying. Varchar and clob
 * conversions go through a backup column, and alter items whose column is absent are re-run as
 * additions. Index and key reads join user_indexes with user_ind_columns and fold the rows into
 * TableIndex objects by index name.
 */
package com.lorrilio.boot.tools.sqlrunner.service.impl;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AddColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.Columns;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;
import com.lorrilio.boot.tools.sqlrunner.service.impl.base.BaseSqlUpgradeService;
import com.lorrilio.boot.tools.sqlrunner.sql.SqlRunnerOracleTools;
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
 * Oracle SQL更新服务
 *
 */
@Service("oracleSqlUpgradeService")
public class OracleSqlUpgradeService extends BaseSqlUpgradeService {
	@Override
	public void exeuectXmlTableCreate(List<AddTableItem> addTables) throws SQLException {
		if (null == addTables || addTables.isEmpty()) {
			return;
		}
		GdScriptRunner runner = getRunner();
		for (AddTableItem table : addTables) {
			// Any positive result counts as existing and the table is skipped, so a list that is
			// run again only creates the missing tables.
			int i = checkIsHaveTable(table.getTableName());

			if (i > 0) {
				continue;
			}

			createTable(runner, table);

		}
	}

	/**
	 * The order is fixed: the table must exist before its comments, sequence, trigger and indexes
	 * can refer to it. The column and primary key checks go to throwException before any SQL is
	 * sent.
	 */
	@Override
	public void createTable(GdScriptRunner runner, AddTableItem table) throws SQLException {
		if (null == table.getColumns() || table.getColumns().isEmpty()) {
			BaseException.throwException("表格[{}]无列", table.getTableName());
		}
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append(table.getTableName()).append("(");
		List<Columns> columns = table.getColumns();
		String pkids = "";
		// Collects the primary key columns in declared order; columns ID and CODE flagged as key,
		// plus NAME unflagged, give pkids "ID,CODE".
		for (int i = 0; i < columns.size(); i++) {
			Columns column = columns.get(i);
			sb.append(getAddTableColumnSql(table.getTableName(), column)).append(",");
			if (column.getIsPkid() == 1) {
				if (StringUtil.isNull(pkids)) {
					pkids = column.getColumnName();
				} else {
					pkids += "," + column.getColumnName();
				}
			}
		}

		if (StringUtil.isNull(pkids)) {
			BaseException.throwException("表[{}]无主键", table.getTableName());
		}
		// For table T with pkids "ID,CODE" this appends "constraint PK_T primary KEY (ID,CODE),".
		// The PK_ prefix is what getTableIndexs skips and getTablePkField keeps.
		sb.append(String.format("constraint PK_%s primary KEY (%s),", table.getTableName(), pkids));

		String sql = sb.toString();
		// The constraint is always the last part appended, so this strips its trailing comma and
		// closes the column list.
		sql = sql.substring(0, sql.length() - 1) + ")";
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}

		Columns incColumn = null;
		// This second pass runs after the table exists; it remembers at most one auto-increment
		// column, and a second flagged column goes to throwException.
		for (int i = 0; i < columns.size(); i++) {
			Columns column = columns.get(i);
			if (1 == column.getIsAuthIncrement()) {
				if (null != incColumn) {
					BaseException.throwException("一个表只能有一个自增字段");
				}
				incColumn = column;
			}

			if (StringUtil.isNull(column.getComment())) {
				continue;
			}
			// Quotes are removed rather than escaped because the text sits inside a quoted
			// literal; "user's name" becomes "users name".
			String comment = column.getComment().replace("'", "");
			sql = String.format("comment on column %s.%s is '%s'", table.getTableName(), column.getColumnName(),
					comment);
			// A failed comment is only logged and the loop goes on to the next column.
			try {
				runner.executeStatement(sql);
			} catch (SQLException e) {
				// 注释失败只记录，不中断
				log.error("[" + e.getMessage() + "]" + sql);
			}
		}

		// The sequence and trigger are created after the comments and before the indexes.
		if (null != incColumn) {
			createIncrement(runner, table, incColumn);
		}

		List<TableIndex> indexs = table.getIndexs();
		if (null == indexs || indexs.isEmpty()) {
			return;
		}

		// An index failure is rethrown, leaving the table and any indexes already created in
		// place.
		for (TableIndex index : indexs) {
			sql = getTableIndexSql(table.getTableName(), index);
			try {
				runner.executeStatement(sql);
			} catch (SQLException e) {
				log.info(sql);
				throw e;
			}
		}
	}

	/**
	 * The sequence is created before the trigger; both statements come from SqlRunnerOracleTools,
	 * built from the table name and, for the trigger, the column name.
	 */
	private void createIncrement(GdScriptRunner runner, AddTableItem table, Columns column) throws SQLException {
		createSequence(runner, table);
		createTrigger(runner, table, column);
	}

	private void createTrigger(GdScriptRunner runner, AddTableItem table, Columns column) throws SQLException {
		String temp = SqlRunnerOracleTools.getCreateTriggerSQL(table.getTableName(), column.getColumnName());
		try {
			runner.executeStatement(temp);
		} catch (SQLException e) {
			log.info(temp);
			throw e;
		}
	}

	private void createSequence(GdScriptRunner runner, AddTableItem table) throws SQLException {
		String sql = SqlRunnerOracleTools.getCreateSequenceSQL(table.getTableName());
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
	}

	/**
	 * The index columns string is used as given; name IDX_A, unique flag 1, columns "A,B" on T
	 * give "CREATE  UNIQUE  INDEX IDX_A ON T (A,B) ".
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
	 * Yields "NAME TYPE [DEFAULT v] [NOT NULL]" for one column; the default is inserted verbatim,
	 * so a text default must carry its own quotes.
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

		if (StringUtil.isNotNull(column.getDefaultValue())) {
			sb.append(String.format(" DEFAULT %s ", column.getDefaultValue()));
		}

		if (column.getIsNotNull() == 1) {
			sb.append(" NOT NULL ");
		}
		return sb.toString();
	}

	/**
	 * Case-insensitive prefix test that returns false for a null or empty type; a mapped
	 * "VARCHAR2(50)" also passes.
	 */
	private boolean isVarcharType(String colType) {
		if (StringUtil.isNull(colType)) {
			return false;
		}
		return colType.toLowerCase().startsWith("varchar");
	}

	/**
	 * Maps a generic type name to an Oracle type, ignoring case: "bigint" gives NUMBER(26), "int"
	 * gives NUMBER(9), "varchar(50)" gives "VARCHAR2(50)", "decimal(10,2)" gives "DECIMAL(10,2)"
	 * and "text" gives CLOB. colType must not be null.
	 */
	private String getColumnType(String colType) {
		if (colType.toLowerCase().equals("bigint")) {
			return "NUMBER(26)";
		} else if (colType.toLowerCase().equals("datetime")) {
			return "DATE";
		} else if (colType.toLowerCase().equals("int")) {
			return "NUMBER(9)";
		} else if (colType.toLowerCase().equals("smallint")) {
			return "NUMBER(5)";
		} else if (colType.toLowerCase().startsWith("varchar")) {
			// Uppercasing first lets replaceFirst match: "varchar(50)" becomes "VARCHAR(50)" and
			// then "VARCHAR2(50)".
			return colType.toUpperCase().replaceFirst("VARCHAR", "VARCHAR2");
		} else if (colType.toLowerCase().startsWith("dec")) {
			return colType.toUpperCase();
		} else if (colType.toLowerCase().startsWith("number")) {
			return colType.toUpperCase();
		} else if (colType.toLowerCase().equals("blob")) {
			return "BLOB";
		} else if (colType.toLowerCase().equals("longtext") || colType.toLowerCase().equals("text")) {
			return "CLOB";
		}
		// An unrecognised name is passed to throwException; null is returned only if that call
		// returns.
		BaseException.throwException("无法识别数据类型：{}", colType);
		// 未到
		return null;
	}

	/**
	 * One runner serves the whole list and each item is checked for existence on its own.
	 */
	@Override
	public void exeuectXmlAddColumn(List<AddColumnItem> columns) throws SQLException {
		if (null == columns || columns.isEmpty()) {
			return;
		}
		GdScriptRunner runner = getRunner();
		for (AddColumnItem column : columns) {
			exeuectXmlAddColumn(runner, column);
		}
	}

	/**
	 * This overload takes the runner so the clob conversions can reuse it partway through their
	 * steps.
	 */
	private void exeuectXmlAddColumn(GdScriptRunner runner, AddColumnItem column) throws SQLException {
		String tableName = column.getTableName();
		String columnName = column.getColumnName();

		int i = checkIsHaveTableField(tableName, columnName);

		// A column that already exists is left untouched, including its type and comment.
		if (i > 0) {
			return;
		}

		String dt = getColumnType(column.getDataType());
		String nullstr = column.getIsNotNull() == 1 ? "NOT NULL" : "NULL";
		String defaultValue = "";
		if (StringUtil.isNotNull(column.getDefaultValue())) {
			defaultValue = String.format(" DEFAULT %s ", column.getDefaultValue());
		}

		// Unlike createTable, an explicit NULL is sent for optional columns; table T, column C,
		// int, not null, default 0 give "alter table T add C NUMBER(9)  DEFAULT 0  NOT NULL".
		String sql = String.format("alter table %s add %s %s %s %s", tableName, columnName, dt, defaultValue, nullstr);
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}

		if (StringUtil.isNull(column.getComment())) {
			return;
		}
		// The pattern "'" holds no regex metacharacters, so replaceAll removes each quote just as
		// replace does in createTable.
		String comment = column.getComment().replaceAll("'", "");
		sql = String.format("comment on column %s.%s is '%s'", column.getTableName(), columnName, comment);
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			// 注释警告
			log.error("[" + e.getMessage() + "]" + sql);
		}
	}

	/**
	 * Names are uppercased to match the dictionary values. The result is null when there is no
	 * row, otherwise the first row with keys passed through toUpperKEY. This class reads only
	 * DATA_TYPE, DATA_LENGTH and IS_CAN_NULL from it.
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
		// IS_CAN_NULL is 1 for a nullable column and 0 for a NOT NULL one.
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

	/**
	 * Items that report 1 are collected and added only after every alter has run; an
	 * AlterColumnItem can go straight into the add list as an AddColumnItem.
	 */
	@Override
	public void exeuectXmlAlterColumn(List<AlterColumnItem> columns) throws SQLException {
		if (null == columns || columns.isEmpty()) {
			return;
		}
		GdScriptRunner runner = getRunner();
		List<AddColumnItem> addcolumns = new ArrayList<AddColumnItem>();
		for (AlterColumnItem column : columns) {
			int ret = exeuectXmlAlterColumn(column, runner);
			if (1 == ret) {
				// 字段不存在
				addcolumns.add(column);
			}
		}
		if (!addcolumns.isEmpty()) {
			// 新建之前没有的字段
			this.exeuectXmlAddColumn(addcolumns);
		}
	}

	/**
	 * Returns 1 when neither the old nor the new column exists, or when a type change is requested
	 * for a column that does not exist. Returns 0 in every other case, including after a rename or
	 * type change.
	 */
	private int exeuectXmlAlterColumn(AlterColumnItem column, GdScriptRunner runner) throws SQLException {
		String tableName = column.getTableName();
		String columnName = column.getColumnName();

		String oldColumnName = column.getOldColumnName();

		// 修改字段
		if (StringUtil.isNotNull(oldColumnName)) {
			// With names differing only in case nothing is renamed. If the old column is present
			// it is renamed. If both columns are missing, 1 is returned. If only the new one
			// exists it counts as already renamed and the type step still runs.
			if (!StringUtil.equalsIgnoreCase(oldColumnName, columnName)) {
				// 不相等
				int i = checkIsHaveTableField(tableName, oldColumnName);
				if (i == 0) {
					// 原字段不存在
					i = checkIsHaveTableField(tableName, columnName);
					if (i == 0) {
						return 1;// 新字段也不存在·
					}
					// 则不用改名，但是字段名已改
				} else {
					// 原字段存在,才能改名
					String sql = "alter table \"%s\" rename column \"%s\" to \"%s\"";
					// Identifiers are uppercased and quoted so they match the stored names.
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
		}

		// The type step needs oldDataType to be set and to differ from dataType ignoring case;
		// only then is the real column read and compared.
		if (StringUtil.isNotNull(column.getOldDataType())) {

			if (!StringUtil.equalsIgnoreCase(column.getOldDataType(), column.getDataType())) {

				// old 和现在不一致，则才修改
				Map<String, Object> dbField = getTableFields(tableName, columnName);
				if (null == dbField) {
					return 1;
				}
				boolean b = isFieldChange(dbField, column);
				if (b) {
					// db的不一致，才变更
					String dt = getColumnType(column.getDataType());
					Object isCanNull = dbField.get("IS_CAN_NULL");

					String nullstr = "";
					// Equal values mean the database differs from the request: 1 == 1 is nullable
					// in the database but wanted NOT NULL, and 0 == 0 is NOT NULL but wanted
					// nullable. Otherwise nothing is emitted and the current nullability stays.
					if (Integer.parseInt(isCanNull.toString()) == column.getIsNotNull()) {
						// 可空性与数据库不一致时才指定
						nullstr = column.getIsNotNull() == 1 ? "NOT NULL" : "NULL";
					}
					String dbt = (String) dbField.get("DATA_TYPE");
					String ot = column.getOldDataType();
					// The varchar-to-clob case is chosen from the declared old type, the
					// clob-to-varchar case from the type in the database. Both copy data through a
					// backup column, and every other change is a single MODIFY.
					if (StringUtil.equals("CLOB", dt) && isVarcharType(ot)) {
						varchar2clob(tableName, column);
					} else if (isVarcharType(dt) && dbt.equals("CLOB")) {
						clob2varchar(tableName, column);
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
		}
		return 0;
	}

	/**
	 * Runs one alter and, when it reports 1, adds the column through the list method.
	 */
	@Override
	public void exeuectXmlAlterColumn(AlterColumnItem column) throws SQLException {
		GdScriptRunner runner = getRunner();
		int ret = this.exeuectXmlAlterColumn(column, runner);
		if (0 == ret) {
			return;
		}
		this.exeuectXmlAddColumn(Arrays.asList(new AddColumnItem[] { column }));
	}

	/**
	 * An empty table drops the column and re-adds it with the new type, with no copy. Otherwise
	 * NOTE becomes NOTE_BAK_, a new NOTE is added, the data is copied and the backup is dropped. A
	 * failure midway is rethrown with the backup column still present.
	 */
	private void clob2varchar(String tableName, AlterColumnItem column) throws SQLException {
		int c = count(tableName);
		String columnName = column.getColumnName();
		GdScriptRunner runner = getRunner();

		if (c == 0) {
			dropTableColumn(runner, tableName, columnName);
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

		// The clob value is converted by plain assignment into the new varchar column.
		sql = "update %s set %s = %s";
		sql = String.format(sql, tableName, columnName, bakColumnName);
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}

		dropTableColumn(runner, tableName, bakColumnName);
	}

	/**
	 * Same steps as clob2varchar, except that the copy wraps the backup column in to_clob.
	 */
	private void varchar2clob(String tableName, AlterColumnItem column) throws SQLException {
		int c = count(tableName);
		String columnName = column.getColumnName();
		GdScriptRunner runner = getRunner();

		if (c == 0) {
			dropTableColumn(runner, tableName, columnName);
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

		dropTableColumn(runner, tableName, bakColumnName);
	}

	/**
	 * The names are quoted, so they must match the stored case exactly.
	 */
	private void dropTableColumn(GdScriptRunner runner, String tableName, String columnName) throws SQLException {
		String sql = "ALTER TABLE \"%s\" DROP (\"%s\")";
		sql = String.format(sql, tableName, columnName);
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
	}

	/**
	 * Public entry point that runs the drop on a runner from getRunner().
	 */
	@Override
	public void dropTableColumn(String tableId, String fieldId) throws SQLException {
		dropTableColumn(getRunner(), tableId, fieldId);
	}

	/**
	 * Compares the mapped declared type with the stored type and reports true on a real type
	 * difference; CLOB and DATE matches report false.
	 */
	private boolean isFieldChange(Map<String, Object> dbField, final AlterColumnItem column) {
		if (null == dbField) {
			return true;
		}

		String dtt = getColumnType(column.getDataType());
		String dbt = (String) dbField.get("DATA_TYPE");

		if (dbt.toUpperCase().startsWith("VARCHAR")) {
			// A varchar type stored without its length gets it appended; VARCHAR2 with length 50
			// becomes "VARCHAR2(50)", which then equals a declared "varchar(50)".
			dbt = String.format("%s(%s)", dbt, dbField.get("DATA_LENGTH").toString());
		}

		// A mismatch counts as a change, unless the database holds NUMBER and the declared type
		// starts with DEC; "decimal(10,2)" against NUMBER reports no change.
		if (!dtt.equalsIgnoreCase(dbt) && (!dbt.equalsIgnoreCase("NUMBER") || !dtt.toUpperCase().startsWith("DEC"))) {
			// 表的数据类型修改
			return true;
		}
		if (dtt.equalsIgnoreCase("CLOB") || dtt.equalsIgnoreCase("DATE")) {
			// clob类型的不比较

			return false;
		}

		return false;
	}

	/**
	 * Rows come ordered by column position only, so entries for different indexes interleave. The
	 * map regroups them by name, while the result keeps first-seen order; rows
	 * (IDX_A,A),(IDX_B,X),(IDX_A,B) give IDX_A "A,B" and IDX_B "X".
	 */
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
		Map<String, TableIndex> indexs = new HashMap<String, TableIndex>();
		List<TableIndex> result = new ArrayList<TableIndex>();
		for (Map<String, Object> map : list) {
			toUpperKEY(map);
			String indexId = (String) map.get("INDEXID");
			// Indexes named with the PK_ prefix, as createTable names its key, are left out.
			if (indexId.startsWith("PK_")) {
				// 忽略主键
				continue;
			}
			TableIndex idx = indexs.get(indexId);
			if (null == idx) {
				idx = new TableIndex();
				indexs.put(indexId, idx);
				idx.setName(indexId);
				Integer isUnique = Integer.parseInt(map.get("ISUNIQUE").toString());
				if (isUnique == 1) {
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
				fields += "," + field;
			}
			idx.setColumns(fields);

		}
		return result;
	}

	/**
	 * Runs the same query as getTableIndexs but keeps only PK_-prefixed rows, folding their
	 * columns into one TableIndex in position order.
	 */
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
				// 只要主键
				continue;
			}
			idx.setName(indexId);
			Integer isUnique = Integer.parseInt(map.get("ISUNIQUE").toString());
			if (isUnique == 1) {
				idx.setIsUnique(1);
			} else {
				idx.setIsUnique(0);
			}

			String field = (String) map.get("FIELDID");
			String fields = idx.getColumns();
			if (StringUtil.isNull(fields)) {
				fields = field;
			} else {
				fields += "," + field;
			}
			idx.setColumns(fields);

		}
		// With no PK_ row no name is set, and null signals that the table has no such key.
		if (StringUtil.isNull(idx.getName())) {
			return null;
		}
		return idx;
	}

	/**
	 * A blank old or new name is only logged. Both names are quoted, but only the new one is
	 * uppercased, so the old name must be given in its stored case.
	 */
	@Override
	public void renameTable(String oldName, String newName) throws SQLException {
		if (StringUtil.isBlankOne(oldName, newName)) {
			log.error("警告：修改表名无效原名或者新名为空");
			return;
		}
		newName = newName.toUpperCase();
		String sql = String.format("ALTER TABLE \"%s\" RENAME TO \"%s\"", oldName, newName);
		GdScriptRunner runner = getRunner();
		try {
			runner.executeStatement(sql);
		} catch (SQLException e) {
			log.info(sql);
			throw e;
		}
	}

	/**
	 * The primary key is dropped by table alone, without naming the constraint.
	 */
	@Override
	public void dropTablePkField(String tableId, String pkName) throws SQLException {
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
