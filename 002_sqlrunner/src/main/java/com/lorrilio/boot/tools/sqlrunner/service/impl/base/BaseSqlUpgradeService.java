/*
 * Runs database upgrade steps read from XML-style items: conditional SQL batches, index creation
 * and removal per table, and column drops, all against the connection held by the injected dao.
 * Each public entry point returns at once on a null or empty list, then walks the items in order.
 * Checks go through the dao first (table exists, column exists, select count, existing indexes),
 * and statements run only when those checks allow. SQL is executed through a GdScriptRunner built
 * on the dao session's connection. Subclasses supply getTableIndexs, which createIndex and
 * dropTableIndex both rely on.
 */
package com.lorrilio.boot.tools.sqlrunner.service.impl.base;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.DropColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.SqlsItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;
import com.lorrilio.boot.tools.sqlrunner.dao.SqlRunnerPluginInitDao;
import com.lorrilio.boot.tools.sqlrunner.service.SqlRunnerPluginInitService;
import com.lorrilio.boot.tools.sqlrunner.service.SqlUpgradeService;
import com.lorrilio.boot.tools.sqlrunner.sql.SqlFile;
import com.lorrilio.boot.tools.sqlrunner.tools.GdScriptRunner;
import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 数据库相关的升级操作
 */
public abstract class BaseSqlUpgradeService extends BaseService implements SqlUpgradeService {

	@Autowired
	protected SqlRunnerPluginInitDao dao;
	@Autowired
	protected SqlRunnerPluginInitService sqlRunnerPluginInitService;
	
	protected EntityDao getEntityDao() {
		return dao;
	}
	
	/**
	 * Builds a new runner on each call from the connection of the dao's current SQL session, so
	 * statements share that session's connection.
	 */
	protected GdScriptRunner getRunner(){
		Connection conn = dao.getSqlSession().getConnection();
		return new GdScriptRunner(conn);
	}

	protected int checkIsHaveTable(String tableName) {
		return dao.checkIsHaveTable(tableName);
	}

	protected int count(String tableName) {
		return dao.tableCount(tableName);
	}
	
	@Override
	public int checkIsHaveTableField(String tableName, String columnName) {
		return dao.checkIsHaveTableField(tableName, columnName);
	}

	/**
	 * Looks the table up first, so dropping a table that is not there does nothing. The name is
	 * put straight into "drop table %s".
	 */
	@Override
	public void dropTable(String tableId) {
		int c = checkIsHaveTable(tableId);
		if (c == 0) {
			return;
		}
		String sql = String.format("drop table %s", tableId);
		dao.dropTable(sql);
	}

	@Override
	public boolean getIsHaveTableField(String tableName, String columnName) {
		return checkIsHaveTableField(tableName, columnName) > 0;
	}
	
	/**
	 * Items whose dialect is set and differs from the dao's dialect are skipped; items with no
	 * dialect run on every database. When an item has a select, its trailing semicolon is removed,
	 * its row count is taken, and sqlRunnerPluginInitService.isExecute decides from that count and
	 * the item's condition whether to run it. The item's SQL is then split by SqlFile.parseSql,
	 * and each statement is trimmed and run without its final semicolon. One runner serves the
	 * whole list.
	 */
	@Override
	public void exeuectXmlSqls(List<SqlsItem> sqls) throws SQLException {
		if(null == sqls || sqls.isEmpty()){
			return;
		}
		DBDialect d = dao.getDbDialect();
		
		GdScriptRunner runner = getRunner();
		for(SqlsItem sqlbean:sqls){
			//判断SQL
			if(null!=sqlbean.getDBDialect() && d!=sqlbean.getDBDialect()) {
				continue;
			}
			
			String select = sqlbean.getSelect();
			//不是select语句不需要验证
			if(StringUtil.isNotNull(select)) {
				//验证语句
				select = select.trim();
				if(select.endsWith(";")){
					select = select.substring(0,select.length()-1);
				}
				int c = dao.getSqlCount(select);
				if(!sqlRunnerPluginInitService.isExecute(c,sqlbean.getCondition())){
					//不做操作
					continue;
				}
			}
			
			List<String> sqlList = SqlFile.parseSql(sqlbean.getSql());
			if(null == sqlList || sqlList.isEmpty()) {
				continue;
			}
			for(String sql : sqlList){
				sql = sql.trim();
				if(sql.endsWith(";")){
					sql = sql.substring(0,sql.length()-1);
				}
				runner.executeStatement(sql);	
			}
		}
	}

	@Override
	public void exeuectXmlAlterTable(List<AlterTableItem> alterTables)
			throws SQLException {
		// 修改表索引
		if(null == alterTables || alterTables.isEmpty()){
			return;
		}
		for(AlterTableItem alter:alterTables){
			alterTable(alter);
		}
	}

	@Override
	public void exeuectXmlDropColumn(List<DropColumnItem> dropColumns) {
		
		if(null == dropColumns || dropColumns.isEmpty()){
			return;
		}
		for (DropColumnItem column:dropColumns){
			String tableId = column.getTableName();
			String columnId = column.getColumnName();
			
			// An item with a blank table or column name is logged and skipped, and the rest of the
			// list goes on.
			if(StringUtil.isBlankOne(tableId,columnId)){
				log.error("删除字段失败：tableId[{}];columnId[{}]不存在.",tableId,columnId);
				continue;
			}
			
			// Names are trimmed and upper-cased before the existence check and the drop.
			tableId = tableId.trim().toUpperCase();
			columnId = columnId.trim().toUpperCase();
			
			//如果字段存在，则删除
			int c = checkIsHaveTableField(tableId,columnId);
			if(c == 0){
				continue;
			}
			// An SQLException from the drop is logged and its message handed to
			// BaseException.throwException.
			try {
				log.info("开始删除字段[{}][{}]...",tableId,columnId);
				dropTableColumn(tableId,columnId);
			} catch (SQLException e) {
				log.error(e.getMessage(),e);
				BaseException.throwException(e.getMessage());
			}
		}
	}
	
	/**
	 * Compares against the table's current indexes before creating anything. Finding the same name
	 * (ignoring case) ends the call, with an error logged if the columns differ. Finding a
	 * differently named index on the same set of columns also ends the call. The table must exist;
	 * otherwise an error is logged and nothing is created.
	 */
	protected void createIndex(String tableName,TableIndex index) throws SQLException{
		List<TableIndex> indexs = getTableIndexs(tableName);
		//判断字段索引是否已经存在
		String indexId = index.getName();
		if(null != indexs && !indexs.isEmpty()){
			for(TableIndex idx:indexs){
				if(StringUtil.equalsIgnoreCase(idx.getName(), indexId)){
					if(isSameIndexField(index,idx)){
						return;
					}
					log.error("索引[{}][{}]已存在，且字段不一致",tableName,idx.getName());
					return;
				}
				if(isSameIndexField(index,idx)){
					log.error("表[{}]已存在字段[{}]索引[{}]，放弃再建索引",tableName,idx.getColumns(),idx.getName());
					return;
				}
			}
		}
		int i = checkIsHaveTable(tableName);
		if(i == 0){
			log.error("表[{}]不存在，放弃创建索引[{}]",tableName,indexId);
			return ;
		}
		// A non-zero isUnique adds UNIQUE; for example, name IDX_A on T with columns "A,B" gives
		// "CREATE UNIQUE INDEX IDX_A ON T(A,B)".
		String unique = 0==index.getIsUnique()?"":"UNIQUE";
		String sql = String.format("CREATE %s INDEX %s ON %s(%s)",unique, indexId,tableName,index.getColumns());
		GdScriptRunner runner = getRunner();
		try{
			runner.executeStatement(sql);
		}catch(SQLException e){
			log.info(sql);
			throw e;
		}
		
	}
	
	
	/**
	 * Drops the index only when getTableIndexs lists it under that name, compared
	 * case-insensitively; otherwise nothing happens.
	 */
	protected void dropTableIndex(String tableName,String indexName) throws SQLException {
		List<TableIndex> indexs = getTableIndexs(tableName);
		if(null == indexs || indexs.isEmpty()){
			return ;
		}
		for(TableIndex index:indexs){
			if(StringUtil.equalsIgnoreCase(index.getName(), indexName)){
				dropIndex(tableName,indexName);
				return;
			}
		}
	}
	
	
	private void dropIndex(String tableId,String indexId) throws SQLException {
		String sql = null;
		DBDialect d = dao.getDbDialect();
		// Oracle, DM, SHENTONG, SQLite, PostgreSQL and Gauss take the index name alone; MySQL and
		// SQL Server are given "DROP INDEX name on table".
		if(d==DBDialect.ORACLE || d==DBDialect.DM || d == DBDialect.SHENTONG
				|| d==DBDialect.SQLITE || d==DBDialect.POSTGRESQL || d==DBDialect.GAUSS){
			sql = String.format("DROP INDEX %s", indexId);
		} else {
			sql = String.format("DROP INDEX %s on %s", indexId,tableId);
		}
		GdScriptRunner runner = getRunner();
		try{
			runner.executeStatement(sql);
		}catch(SQLException e){
			log.info(sql);
			throw e;
		}
	}
	
	protected abstract List<TableIndex> getTableIndexs(String tableName);
	
	
	/**
	 * Upper-cases each key in place. The keys are copied to an array first so the map can be
	 * changed while looping. A key whose upper-case form is already present is left as it is, and
	 * that key's value is not moved.
	 */
	protected Map<String,Object> toUpperKEY(Map<String,Object> map){
		if(null == map){
			return map;
		}
		
		Object[] ks = map.keySet().toArray();
		for(Object k:ks){
			String bk = ((String)k).toUpperCase();
			if(!map.containsKey(bk)){
				map.put(bk, map.get(k));
				map.remove(k);
			}
		}
		return map;
	}
	
	/**
	 * New indexes are created before the listed indexes are dropped, and the first SQLException
	 * stops the item.
	 */
	private void alterTable(AlterTableItem alter) throws SQLException {
		List<TableIndex> addIndexs = alter.getAddIndexs();
		String tableName = alter.getTableName();
		//建立索引
		if(null != addIndexs){
			for(TableIndex index:addIndexs){
                createIndex(tableName, index);
			}
		}
		
		//删除索引
		List<String> dropIndexs = alter.getDropIndexs();
		if(null != dropIndexs){
			for(String indexName:dropIndexs){
				dropTableIndex(tableName,indexName);
			}
		}
	}
	
	/**
	 * Treats both column lists as sets split on commas, so order does not matter: "A,B" and "B,A"
	 * match. Entries are not trimmed, so "A, B" does not match "A,B". A null index or a null
	 * column list never matches.
	 */
	private boolean isSameIndexField(TableIndex index1,TableIndex index2){
		if(null == index1 || null == index2){
			return false;
		}
		if(null == index1.getColumns() || null == index2.getColumns()){
			return false;
		}
		String[] fields1 = index1.getColumns().split(",");
		String[] fields2 = index2.getColumns().split(",");
		if(fields1.length != fields2.length){
			return false;
		}
		Map<String,String> map1 = new HashMap<String,String>();
		for(String f:fields1){
			map1.put(f, f);
		}
		for(String f:fields2){
			if(!map1.containsKey(f)){
				return false;
			}
		}
		return true;
	}

	
}
