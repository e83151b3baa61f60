package com.lorrilio.boot.tools.sqlrunner.service;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AddColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.DropColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.SqlsItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;
import com.lorrilio.boot.tools.sqlrunner.tools.GdScriptRunner;

import java.sql.SQLException;
import java.util.List;

/**
 * Applies the table, column and custom SQL items parsed from upgrade XML. Most operations pass
 * SQLException up to the caller, but exeuectXmlDropColumn, dropTable and the lookup methods
 * declare no checked exception.
 */
public interface SqlUpgradeService {
    /**
     * 执行xml的数据库表单建设
     *
     * @param addTables
     */
    void exeuectXmlTableCreate(List<AddTableItem> addTables) throws SQLException;

    /**
     * 创建表单
     *
     * @param addTable
     * @throws SQLException
     */
    void createTable(GdScriptRunner runner, AddTableItem addTable) throws SQLException;

    /**
     * 执行数据库添加表字段
     *
     * @param addColumnItems
     */
    void exeuectXmlAddColumn(List<AddColumnItem> addColumnItems) throws SQLException;

    /**
     * 判断是否含有表字段
     *
     * @param tableName
     * @param columnName
     * @return
     */
    boolean getIsHaveTableField(String tableName, String columnName);

    /**
     * 执行自定义sql
     *
     * @param sqlsItems
     */
    void exeuectXmlSqls(List<SqlsItem> sqlsItems) throws SQLException;

    /**
     * 执行数据库字段修改
     *
     * @param alterColumnItems
     */
    void exeuectXmlAlterColumn(List<AlterColumnItem> alterColumnItems) throws SQLException;

    /**
     * 执行数据库字段修改
     *
     * @param alterColumnItem
     */
    void exeuectXmlAlterColumn(AlterColumnItem alterColumnItem) throws SQLException;

    /**
     * 执行数据库表修改
     *
     * @param alterTableItem
     */
    void exeuectXmlAlterTable(List<AlterTableItem> alterTableItem) throws SQLException;

    /**
     * 删除表字段
     *
     * @param tableName
     * @param columnName
     */
    void dropTableColumn(String tableName, String columnName) throws SQLException;

    /**
     * 执行数据库删除字段
     *
     * @param dropColumnItems
     */
    void exeuectXmlDropColumn(List<DropColumnItem> dropColumnItems);

    /**
     * 修改表名字
     *
     * @param oldName
     * @param newName
     * @throws SQLException
     */
    void renameTable(String oldName, String newName) throws SQLException;

    /**
     * 检测是否含有指定表字段名称
     *
     * @param tablename
     * @param columnName
     * @return
     */
    int checkIsHaveTableField(String tablename, String columnName);

    /**
     * 获取主键约束
     *
     * @param tablename
     * @return
     */
    TableIndex getTablePkField(String tablename);

    /**
     * 删除主键字段
     *
     * @param tablename
     * @param pkName
     * @throws SQLException
     */
    void dropTablePkField(String tablename, String pkName) throws SQLException;

    /**
     * 删除表结构
     *
     * @param tablename
     */
    void dropTable(String tablename);
}
