/*
 * Turns schema items read from XML (new tables, new columns, column changes) into PostgreSQL DDL
 * and runs each statement through the GdScriptRunner that getRunner() supplies. It also reads
 * index and primary-key definitions back from pg_indexes. Before creating anything, the public
 * entry points ask the inherited checkIsHaveTable or checkIsHaveTableField whether the object
 * already exists, so running the same items again skips tables and columns that are already there.
 * A column change that finds neither its old nor its new name is handed to the add-column path.
 * Any failing DDL statement is logged at info level and rethrown, except column comments, whose
 * failures are only logged.
 */
package com.lorrilio.boot.tools.sqlrunner.service.impl;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AddColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.Columns;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;
import com.lorrilio.boot.tools.sqlrunner.service.impl.base.BaseSqlUpgradeService;
import com.lorrilio.boot.tools.sqlrunner.sql.SqlRunnerPostgreTools;
import com.lorrilio.boot.tools.sqlrunner.tools.GdScriptRunner;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Registered under the bean name postgreSqlUpgradeService, so callers can pick the PostgreSQL
 * variant of BaseSqlUpgradeService by that name.
 */
@Service("postgreSqlUpgradeService")
public class PostgreSqlUpgradeService extends BaseSqlUpgradeService {

    @Override
    public void exeuectXmlTableCreate(List<AddTableItem> addTables) throws SQLException {
        if ( null == addTables || addTables.isEmpty() ) {
            return;
        }
        GdScriptRunner runner = getRunner();
        for (AddTableItem table : addTables) {
            // A positive count means the table already exists, so it is left untouched rather than
            // created again.
            int i = checkIsHaveTable(table.getTableName());
            if ( i > 0 ) {
                continue;
            }
            createTable(runner, table);
        }
    }

    @Override
    public void createTable(GdScriptRunner runner, AddTableItem table) throws SQLException {
        // A table with no columns is rejected through BaseException.throwException before any SQL
        // is built.
        if ( null == table.getColumns() || table.getColumns().isEmpty() ) {
            BaseException.throwException("表格[{}]无列", table.getTableName());
        }
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ").append(table.getTableName()).append("(");
        List<Columns> columns = table.getColumns();
        // Collects primary-key column names separated by commas; for columns ID (key), CODE (key)
        // and NAME it ends as "ID,CODE".
        String pkids = "";
        for (int i = 0; i < columns.size(); i++) {
            Columns column = columns.get(i);
            // Every column fragment is followed by a comma, and the constraint clause below ends
            // with one too, so the string always ends in a comma that is trimmed later.
            sb.append(getAddTableColumnSql(table.getTableName(), column)).append(",");
            if ( column.getIsPkid() == 1 ) {
                if (StringUtil.isNull(pkids) ) {
                    pkids = column.getColumnName();
                    continue;
                }
                pkids = pkids + "," + column.getColumnName();
            }
        }

        // A table without any key column is rejected; the constraint name PK_<table> is what
        // getTableIndexs and getTablePkField use to tell primary keys from other indexes.
        if ( StringUtil.isNull(pkids)) {
            BaseException.throwException("表[{}]无主键", table.getTableName());
        }
        sb.append(String.format("constraint PK_%s primary KEY (%s),", table.getTableName(), pkids));

        String sql = sb.toString();
        // Replaces the final comma with the closing bracket, e.g. "CREATE TABLE T(ID int8  NOT
        // NULL ,constraint PK_T primary KEY (ID)," becomes "...(ID))".
        sql = sql.substring(0, sql.length()-1) + ")";
        try {
            runner.executeStatement(sql);
            // Only the CREATE TABLE is committed explicitly here, so the table exists before the
            // comment, sequence, trigger and index statements run.
            runner.commitConnection();
        } catch (SQLException e) {
            log.info(sql);
            throw e;
        }

        Columns incColumn = null;

        for (int i = 0; i < columns.size(); i++) {
            Columns column = columns.get(i);

            // Only one auto-increment column is allowed, but this check runs after the table has
            // already been committed, so a second one fails with the table in place.
            if(1 == column.getIsAuthIncrement()) {
                if ( null != incColumn) {
                    BaseException.throwException("一个表只能有一个自增字段");
                }
                incColumn = column;
            }

            if (StringUtil.isNull(column.getComment())) {
                continue;
            }

            // Single quotes are stripped so the comment cannot end the quoted literal early; a
            // failing comment is only logged and does not stop the remaining columns.
            String comment = column.getComment().replace("'", "");
            //执行完建表语句之后,如果要添加注释,则再执行下面的语句
            sql = String.format("comment on column %s.%s is '%s'", table.getTableName(), column.getColumnName(), comment );
            try {
                runner.executeStatement(sql);
            } catch (SQLException e) {
                log.error("["+  e.getMessage() +"]" + sql);
            }
        }

        if (null != incColumn) {
            createIncrement(runner, table, incColumn);
        }

        // Index statements run last, and unlike comments a failing index stops the method with the
        // exception.
        List<TableIndex> indexs = table.getIndexs();
        if ( null != indexs && !indexs.isEmpty()) {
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
    }

    /**
     * The sequence is created before the trigger for the single auto-increment column.
     */
    private void createIncrement(GdScriptRunner runner, AddTableItem table, Columns column) throws SQLException {
        createSequence(runner, table);
        createTrigger(runner, table, column);
    }

    private void createTrigger(GdScriptRunner runner, AddTableItem table, Columns column) throws SQLException {
        String fieldId = column.getColumnName();
        String funName = SqlRunnerPostgreTools.createTriggerFunName(fieldId);

        // Looks in pg_proc for a function with this name in the current schema; the name comes
        // from the column name alone, so tables sharing that column name reuse one function and it
        // is only created when missing.
        String sql = "select 1 from pg_proc where proname='%s' and pronamespace = (select oid from pg_namespace where nspname = current_schema())";
        sql = String.format(sql, funName);

        List<Map<String, Object>> list = runner.select(sql);
        if ( StringUtil.isCollNull(list) ) {
            sql = SqlRunnerPostgreTools.createTriggerFunctionSQL(fieldId);
            try {
                runner.executeStatement(sql);
            } catch (SQLException e) {
                log.info(sql);
                throw e;
            }
        }

        // The trigger itself is always created, even when the function already existed.
        String temp = SqlRunnerPostgreTools.getCreateTriggerSQL(table.getTableName(), column.getColumnName());
        try {
            runner.executeStatement(temp);
        } catch (SQLException e) {
            log.info(temp);
            throw e;
        }
    }

    private void createSequence(GdScriptRunner runner, AddTableItem table) throws SQLException {
        String sql = SqlRunnerPostgreTools.getCreateSequenceSQL(table.getTableName() );
        try {
            runner.executeStatement(sql);
        } catch (SQLException e) {
            log.info(sql);
            throw e;
        }
    }

    /**
     * For a unique index IDX_A on T with columns "A,B" this gives "CREATE  UNIQUE  INDEX IDX_A ON
     * T (A,B) "; the column text is inserted exactly as the item holds it.
     */
    private String getTableIndexSql(String tableName, TableIndex index) {
        StringBuffer sb = new StringBuffer("CREATE ");
        if ( index.getIsUnique() ==1 ) {
            sb.append(" UNIQUE ");
        }
        sb.append(" INDEX ").append(index.getName());
        sb.append(String.format(" ON %s (%s) ", tableName, index.getColumns()));
        return sb.toString();
    }

    /**
     * Builds one column fragment for CREATE TABLE: name, mapped type, an optional default wrapped
     * in single quotes, and NOT NULL when the flag is 1. For example, NAME, varchar(50), default
     * x, not null gives "NAME varchar(50)  DEFAULT 'x'  NOT NULL ".
     */
    private String getAddTableColumnSql( String tableName, Columns column ){
        if ( StringUtil.isNull(column.getColumnName() ) ){
            BaseException.throwException("表格[{}]字段存在无字段名称的记录", tableName);
        }
        if ( StringUtil.isNull(column.getDataType())) {
            BaseException.throwException("表格[{}]字段[{}]未指定数据类型", tableName, column.getColumnName() );
        }
        StringBuffer sb = new StringBuffer();
        sb.append(column.getColumnName()).append(" ");
        sb.append(getColumnType(column.getDataType())).append(" ");
        if (StringUtil.isNotNull(column.getDefaultValue()) ) {
            sb.append(String.format(" DEFAULT '%s' ", column.getDefaultValue()));
        }
        if (column.getIsNotNull() == 1) {
            sb.append(" NOT NULL ");
        }
        return sb.toString();

    }

    /**
     * Maps other databases' type names to PostgreSQL ones, ignoring case: "DECIMAL(10,2)" becomes
     * "numeric(10,2)", and "timestamp(6)" becomes plain "timestamp", losing the precision. The
     * "decimal" test must stay before "dec", since "decimal" also starts with "dec" and would turn
     * into "numericimal".
     */
    private String getColumnType(String colType) {
        if (colType.toLowerCase().equals("bigint")) {
            return "int8";
        } else if (colType.toLowerCase().equals("datetime") || colType.toLowerCase().startsWith("timestamp")) {
            return "timestamp";
        } else if (colType.toLowerCase().equals("int")) {
            return "int4";
        } else if (colType.toLowerCase().equals("smallint")) {
            return "int2";
        } else if (colType.toLowerCase().startsWith("varchar")) {
            return colType.toLowerCase();
        } else if (colType.toLowerCase().startsWith("decimal")) {
            return colType.toLowerCase().replaceFirst("decimal", "numeric");
        } else if (colType.toLowerCase().startsWith("dec")) {
            return colType.toLowerCase().replaceFirst("dec", "numeric");
        } else if (colType.toLowerCase().startsWith("number")) {
            return colType.toLowerCase().replaceFirst("number", "numeric");
        } else if (colType.toLowerCase().equals("blob")) {
            return "bytea";
        } else if (colType.toLowerCase().equals("longtext") || colType.toLowerCase().equals("text")) {
            return "text";
        }
        // Unknown types go to BaseException.throwException; the trailing null is returned only if
        // that call returns.
        BaseException.throwException("无法识别数据类型：{}", colType);
        return null;
    }

    @Override
    public void exeuectXmlAddColumn(List<AddColumnItem> columns) throws SQLException {
        if ( null == columns || columns.isEmpty() ) {
            return;
        }

        GdScriptRunner runner = getRunner();

        for (AddColumnItem column : columns ) {
            exeuectXmlAddColumn(runner, column);
        }
    }

    private void exeuectXmlAddColumn(GdScriptRunner runner, AddColumnItem column) throws SQLException {
        String tableName = column.getTableName();
        String columnName = column.getColumnName();
        // A column that already exists is skipped, so a repeated add does nothing.
        int i = checkIsHaveTableField(tableName, columnName);
        if ( i > 0 ) {
            return;
        }

        String dt = getColumnType(column.getDataType() );
        String nullstr = column.getIsNotNull() == 1 ? "NOT NULL" : "NULL" ;

        // Unlike in table creation, the default is put in as given, without quotes, so the item
        // must carry any quoting the SQL needs.
        String defaultValue = "";
        if (StringUtil.isNotNull(column.getDefaultValue())) {
            defaultValue = String.format(" DEFAULT %s ", column.getDefaultValue() );
        }
        // Example: table T, column AGE, type int, default 0, not null gives "alter table T add AGE
        // int4  DEFAULT 0  NOT NULL".
        String sql = String.format("alter table %s add %s %s %s %s", tableName,
                columnName, dt, defaultValue, nullstr);
        try {
            runner.executeStatement(sql);
        } catch (SQLException e) {
            log.info(sql);
            throw e;
        }

        if ( StringUtil.isNull(column.getComment()) ) {
            return;
        }
        // Same quote stripping as in table creation, and a failing comment is again only logged.
        String comment = column.getComment().replaceAll("'", "");
        sql = String.format("comment on column %s.%s is '%s'",   column.getTableName() ,
                columnName,  comment );
        try {
            runner.executeStatement(sql);
        } catch (SQLException e) {
            log.error("["+ e.getMessage() +"]"+  sql );
        }
    }

    @Override
    public void exeuectXmlAlterColumn(List<AlterColumnItem> columns) throws SQLException {
        if ( null == columns || columns.isEmpty() ) {
            return;
        }

        GdScriptRunner runner = getRunner();
        // Items whose old and new names are both missing come back as 1 and are added as new
        // columns instead; they can go into this list because each AlterColumnItem is used as an
        // AddColumnItem.
        List<AddColumnItem> addcolumns = new ArrayList<>();
        for (AlterColumnItem column : columns ) {
            int ret = exeuectXmlAlterColumn(column, runner);
            if ( 1 == ret ) {
                addcolumns.add( column );
            }
        }

        if ( !addcolumns.isEmpty()) {
            // The public list overload is used, which fetches its own runner and skips columns
            // that exist by then.
            exeuectXmlAddColumn(addcolumns);
        }
    }

    /**
     * Returns 1 only when a rename was asked for and neither the old nor the new column exists;
     * otherwise it applies a rename and/or type change and returns 0.
     */
    private int exeuectXmlAlterColumn(AlterColumnItem column, GdScriptRunner runner) throws SQLException {
        String tableName = column.getTableName();
        String columnName = column.getColumnName();
        String oldColumnName = column.getOldColumnName();

        //修改字段名
        if (StringUtil.isNotNull(oldColumnName)) {
            // Names equal apart from case mean no rename is needed.
            if(StringUtil.equalsIgnoreCase(oldColumnName, columnName) ) {
            } else {
                int i = checkIsHaveTableField(tableName, oldColumnName);
                // If the old column is gone but the new one exists, the rename is taken as done
                // and the method goes on to the type check on the new name.
                if ( i == 0) {
                    // 原字段名已不存在
                    i = checkIsHaveTableField(tableName, columnName);
                    if (i == 0 ) {
                        // 新字段名也不存在
                        return 1;
                    }
                } else {
                    String sql = "alter table %s rename column %s to %s";
                    sql = String.format(sql, tableName, oldColumnName, column.getColumnName());
                    try {
                        runner.executeStatement(sql);
                    } catch (SQLException e) {
                        log.info(sql);
                        throw e;
                    }
                }
            }
        }

        // The type, default and NOT NULL are changed only when an old type is given and differs
        // from the new one, ignoring case; a change of default alone is not applied.
        if ( StringUtil.isNotNull(column.getOldDataType() ) ) {
            if (StringUtil.equalsIgnoreCase(column.getOldDataType(), column.getDataType()) ) {
            } else {//修改字段的类型

                String dt = getColumnType(column.getDataType());
                String sql = "";

                // The USING cast converts existing values, e.g. "ALTER TABLE T ALTER COLUMN AGE
                // TYPE int8 USING AGE::int8".
                sql = String.format("ALTER TABLE %s ALTER COLUMN %s TYPE %s USING %s::%s",
                        tableName, columnName, dt, columnName, dt);

                try {
                    runner.executeStatement(sql);
                } catch (SQLException e) {
                    log.info(sql);
                    throw e;
                }
                if ( StringUtil.isNotNull(column.getDefaultValue()) ) {
                    String df = column.getDefaultValue();
                    // Quotes are removed from the default and it is then wrapped in single quotes.
                    df = df.replace("'", "");
                    sql = String.format("ALTER TABLE %s ALTER COLUMN %s SET DEFAULT '%s'", tableName, columnName, df );
                    try {
                        runner.executeStatement(sql);
                    } catch (SQLException e) {
                        log.info(sql);
                        throw e;
                    }
                }

                // NOT NULL is only ever set here, never dropped.
                if ( 1 == column.getIsNotNull()) {
                    sql = String.format("ALTER TABLE %s ALTER COLUMN %s SET NOT NULL", tableName, columnName);
                    try {
                        runner.executeStatement(sql);
                    } catch (SQLException e) {
                        log.info(sql);
                        throw e;
                    }
                }
            }

        }
        return 0;
    }
    /**
     * Single-item form: the item is added as a new column when the alter step returns 1.
     */
    @Override
    public void exeuectXmlAlterColumn(AlterColumnItem column) throws SQLException {
        GdScriptRunner runner = getRunner();
        int ret = exeuectXmlAlterColumn(column, runner);
        if ( 0 == ret ) {
            return;
        } else {
            exeuectXmlAddColumn(Arrays.asList(column));
        }
    }

    private void dropTableColumn(GdScriptRunner runner, String tableName, String columnName) throws SQLException {
        String sql = "ALTER TABLE %s DROP COLUMN %s";
        sql = String.format(sql, tableName, columnName );
        try {
            runner.executeStatement(sql);
        } catch (SQLException e) {
            log.info(sql);
            throw e;
        }
    }

    @Override
    public void dropTableColumn(String tableId, String fieldId) throws SQLException {
        GdScriptRunner runner = getRunner();
        dropTableColumn(runner, tableId, fieldId );
    }

    @Override
    protected List<TableIndex> getTableIndexs(String tableId) {
        // Table names are lower-cased because PostgreSQL stores unquoted identifiers in lower
        // case; the rows are then read under the upper-case keys INDEX_ID and SQL, while the query
        // aliases are lower case.
        String sql = "select indexname as index_id,indexdef as sql from pg_indexes where tablename='%s' and schemaname = current_schema()";
        sql = String.format(sql, tableId.toLowerCase() );
        GdScriptRunner runner = getRunner();
        List<Map<String, Object>> list = runner.select(sql);
        // No rows gives null rather than an empty list.
        if ( list.size() == 0 ) {
            return null;
        }

        List<TableIndex> result = Lists.newArrayList();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> row = list.get(i);
            String indexId = (String)row.get("INDEX_ID");
            if (StringUtil.isNull(indexId) ) {
                continue;
            }
            // Names starting with PK_ match the primary-key constraint built by createTable and
            // are left out here.
            if ( indexId.toUpperCase().startsWith("PK_")) {
                // 主键就不添加了
                continue;
            }

            String indexsql = (String)row.get("SQL");
            if ( StringUtil.isNull(indexsql) ) {
                continue;
            }

            TableIndex index = new TableIndex();
            result.add( index );
            index.setName( indexId.toUpperCase());
            // The column list is taken as the text between the last '(' and the next ')', in the
            // form the XML uses. For example, "CREATE UNIQUE INDEX idx ON t USING btree (a, b)"
            // gives "A,B".
            String columns = indexsql.substring( indexsql.lastIndexOf('(') + 1 );
            columns = columns.substring(0, columns.indexOf(')'));
            index.setColumns( columns.replace(" ", "").toUpperCase() );
            // UNIQUE must appear with a space on each side in the index definition to count.
            int isUnique = indexsql.toUpperCase().indexOf(" UNIQUE ");
            index.setIsUnique( isUnique >0 ? 1:0 );
        }

        return result;
    }

    @Override
    public TableIndex getTablePkField(String tableId) {
        String sql = "select indexname as index_id,indexdef as sql from pg_indexes where tablename='%s' and schemaname = current_schema()";
        sql = String.format(sql, tableId.toLowerCase() );
        GdScriptRunner runner = getRunner();
        List<Map<String, Object>> list = runner.select(sql);
        if ( list.size() == 0 ) {
            return null;
        }

        TableIndex index = new TableIndex();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> row = list.get(i);
            String indexId = (String)row.get("INDEX_ID");
            if (StringUtil.isNull(indexId) ) {
                continue;
            }
            if ( ! indexId.toUpperCase().startsWith("PK_")) {
                // 只取主键
                continue;
            }

            String indexsql = (String)row.get("SQL");
            if ( StringUtil.isNull(indexsql) ) {
                continue;
            }

            index.setName( indexId.toUpperCase());
            // Same column extraction as in getTableIndexs, but the text is kept as is, without
            // removing spaces or upper-casing.
            String columns = indexsql.substring( indexsql.lastIndexOf('(') + 1 );
            columns = columns.substring(0, columns.indexOf(')'));
            index.setColumns( columns );
            int isUnique = indexsql.toUpperCase().indexOf(" UNIQUE ");
            index.setIsUnique( isUnique >0 ? 1:0 );
        }
        if ( StringUtil.isNull(index.getName()) ) {
            return null;
        }

        return index;
    }

    @Override
    public void renameTable(String oldName, String newName) throws SQLException {
        // A blank old or new name is only logged, and nothing is run.
        if (StringUtil.isBlankOne(oldName, newName)) {
            log.error("警告：修改表名无效原名或者新名为空");
            return;
        }
        // The name is upper-cased but put in without quotes, so PostgreSQL still stores it in
        // lower case.
        newName = newName.toUpperCase();
        String sql = String.format("ALTER TABLE %s RENAME TO %s", oldName, newName);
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
        // Drops the constraint by the given name, e.g. the PK_ name that getTablePkField returns.
        String sql = "ALTER TABLE %s DROP CONSTRAINT %s";
        sql = String.format(sql, tableId, pkName );
        GdScriptRunner runner = getRunner();
        try {
            runner.executeStatement(sql);
        } catch (SQLException e) {
            log.info(sql);
            throw e;
        }
    }

}
