/*
 * Runs catalog and bookkeeping queries for the SQL runner through the inherited BaseBatisDao
 * helpers, choosing dialect-specific SQL from getDbDialect(). The table and column checks return a
 * count that is 0 when the object is absent. They read each database's catalog views, except under
 * SQLITE, where the column check parses the stored CREATE TABLE text instead. The SYS_PLUGIN_SETUP
 * table holds one VALUE per TARGET_ID: its existence is what checkIsInstall reports, and
 * updateVersion and getPluginSetup write and read that value.
 */
package com.lorrilio.boot.tools.sqlrunner.dao;

import com.lorrilio.boot.tools.sqlrunner.tools.DmdbUtils;
import com.lorrilio.framework.boot.services.base.dao.batis.dao.BaseBatisDao;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class SqlRunnerPluginInitDao extends BaseBatisDao {
    /**
     * Returns the table count for SYS_PLUGIN_SETUP, so 0 means the setup table has not been
     * created yet.
     */
    public int checkIsInstall() {
        return checkIsHaveTable("SYS_PLUGIN_SETUP");
    }

    public int checkIsHaveTable(String tableName) {
        DBDialect d = getDbDialect();
        String sql = null;
        // The name is upper-cased to match the upper(...) comparisons in the catalog queries, so
        // lookups ignore case; it is always bound as a parameter.
        tableName = tableName.toUpperCase();
        if (d == DBDialect.MYSQL) {
            sql = "select count(0) from information_schema.TABLES where upper(TABLE_NAME)=? and TABLE_SCHEMA=DATABASE()";
        } else if (d == DBDialect.ORACLE || d == DBDialect.DM || d == DBDialect.SHENTONG) {
            sql = "select count(0) from user_tables where UPPER(table_name)=?";
        } else if (d == DBDialect.SQLSERVER) {
            sql = "select count(0) from sysobjects where xtype='U' and upper(name)=?";
        } else if (d == DBDialect.SQLITE) {
            sql = "SELECT COUNT(0) FROM sqlite_master WHERE type='table' AND upper(name)=?";
        } else if (d == DBDialect.POSTGRESQL || d == DBDialect.GAUSS) {
            // This query compares tablename without upper(), so the name is lowered to match
            // lower-case catalog entries: SYS_PLUGIN_SETUP becomes sys_plugin_setup.
            tableName = tableName.toLowerCase();
            sql = "select COUNT(0) from pg_tables where tablename= ? and schemaname = current_schema()";
        } else {
            // Any other dialect reaches BaseException.throwException with sql still null.
            BaseException.throwException("不支持当前数据库驱动：" + d);
        }
        // Only the table name is bound; the schema comes from the current connection through
        // DATABASE(), current_schema() or the user's own tables.
        return getCountInteger(uniqueSQLResult(sql, Long.class, tableName));
    }

    public void createDualView() {
        DBDialect d = getDbDialect();
        // Only SQLSERVER, POSTGRESQL and GAUSS get a dual view; every other dialect returns
        // without querying.
        if (d != DBDialect.SQLSERVER && d != DBDialect.POSTGRESQL && d != DBDialect.GAUSS) {
            return;
        }
        String countsql = "";
        if (d == DBDialect.POSTGRESQL || d == DBDialect.GAUSS) {
            countsql = "SELECT count(0) FROM information_schema.views WHERE  table_name = 'dual' and table_catalog = current_database()";
        } else if (d == DBDialect.SQLSERVER) {
            countsql = "SELECT count(0) FROM information_schema.views WHERE  table_name = 'dual' and table_catalog = db_name()";
        }
        // If a view named dual already exists in the current catalog, the method returns, so
        // calling it again does not try to create the view twice.
        int c = getCountInteger(uniqueSQLResult(countsql, Long.class));
        if (c > 0) {
            return;
        }
        // The view yields one row with a column named count, so queries written as select ... from
        // dual can run on these dialects.
        this.execute("CREATE VIEW dual as select 1 as count", null);
    }

    public int checkIsHaveTableField(String tableName, String columnName) {
        DBDialect d = getDbDialect();
        String sql = null;
        tableName = tableName.toUpperCase();
        columnName = columnName.toUpperCase();
        if (d == DBDialect.MYSQL) {
            sql = "select count(0) from information_schema.COLUMNS where upper(TABLE_NAME)=? and upper(COLUMN_NAME)=? and TABLE_SCHEMA=DATABASE()";
        } else if (d == DBDialect.ORACLE || d == DBDialect.DM || d == DBDialect.SHENTONG) {
            sql = "select count(0) from user_tab_columns where UPPER(table_name)=? and UPPER(column_name)=?";
        } else if (d == DBDialect.SQLSERVER) {
            // Object_Id(?) resolves the table name to its object id, and syscolumns is filtered on
            // that id.
            sql = "SELECT count(0) FROM syscolumns WHERE id=Object_Id(?) and upper(name)=?";
        } else if (d == DBDialect.POSTGRESQL || d == DBDialect.GAUSS) {
            tableName = tableName.toLowerCase();
            columnName = columnName.toLowerCase();
            sql = "SELECT count(0) FROM information_schema.columns WHERE table_name = ? and column_name = ? and table_schema = current_schema()";
        } else if (d == DBDialect.SQLITE) {
            // SQLite has no column catalog; parse the stored CREATE TABLE statement instead
            sql = "SELECT SQL FROM sqlite_master WHERE type='table' AND upper(name)=#{tableName}";
            Map<String, Object> param = new HashMap<>();
            param.put("tableName", tableName);
            // The whole row is fetched through list() so that the CREATE TABLE text can be read
            // instead of a count.
            List<Map<String, Object>> list = list(sql, param);
            if (list.isEmpty()) {
                return 0;
            }
            // The returned column is looked up under both the lower-case and the upper-case key.
            String createsql = (String) list.get(0).get("sql");
            if (StringUtil.isNull(createsql)) {
                createsql = (String) list.get(0).get("SQL");
            }
            if (StringUtil.isNull(createsql)) {
                return 0;
            }
            // Keeps only the text between the first ( and the last ), so CREATE TABLE T (ID
            // INTEGER, NAME TEXT) becomes ID INTEGER, NAME TEXT.
            createsql = createsql.substring(createsql.indexOf("(") + 1);
            createsql = createsql.substring(0, createsql.lastIndexOf(")"));
            List<String> fields = DmdbUtils.parseCreateFieldLine(createsql);
            if (StringUtil.isCollNull(fields)) {
                return 0;
            }
            for (String str : fields) {
                // A field matches when its upper-cased, trimmed text starts with the column name
                // plus a space: for NAME, name TEXT matches but NAME_CN TEXT does not.
                if (str.toUpperCase().trim().startsWith(columnName + " ")) {
                    return 1;
                }
            }
            return 0;
        } else {
            BaseException.throwException("不支持当前数据库驱动：" + d);
        }
        // Binds the table name and then the column name, the order of the two placeholders in each
        // branch's query.
        return getCountInteger(uniqueSQLResult(sql, Long.class, tableName, columnName));
    }

    public void updateVersion(String version, String pluginId) {
        String sql = String.format("update %s set VALUE = ? where TARGET_ID = ? ", "SYS_PLUGIN_SETUP");
        // Updates first, and when no row has this TARGET_ID the update changes zero rows and a new
        // row is inserted; the insert binds pluginId before version.
        int i = execSQLUpdate(sql, version, pluginId);
        if (i == 0) {
            sql = "insert into SYS_PLUGIN_SETUP(TARGET_ID,VALUE)VALUES(?,?)";
            execSQLUpdate(sql, pluginId, version);
        }
    }

    public String getPluginSetup(String pluginId) {
        String sql = "select VALUE from SYS_PLUGIN_SETUP where TARGET_ID = ?";
        // Returns the VALUE stored for the plugin, which is the version last written by
        // updateVersion.
        return uniqueSQLResult(sql, String.class, pluginId);
    }

    public int getSqlCount(String sql) {
        return getCountInteger(uniqueSQLResult(sql, Long.class));
    }

    public void executeSql(String sql) {
        execSQLUpdate(sql);
    }

    public int tableCount(String tableName) {
        String sql = "select count(0) from %s";
        // The table name is formatted into the SQL text because an identifier cannot be a bound
        // parameter.
        sql = String.format(sql, tableName);
        return getCountInteger(uniqueSQLResult(sql, Long.class));
    }

    public List<Map<String, Object>> list(String sql, Map<String, Object> param) {
        // Passes the text and the parameter map to sqlMapper.selectList, which returns one map per
        // row.
        return sqlMapper.selectList(sql, param);
    }

    public void dropTable(String sql) {
        execute(sql, null);
    }
}
