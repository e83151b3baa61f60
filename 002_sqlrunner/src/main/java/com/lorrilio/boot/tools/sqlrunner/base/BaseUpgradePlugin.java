/*
 * Drives one plugin's database setup at startup. run checks the auto-upgrade flag. checkVersion
 * then reads the plugin version from a properties file, compares it with the version stored in the
 * database, and installs, upgrades or does nothing. Install and upgrade both collect upgrade
 * script names, sort them by the version embedded in each name and pass them to the subclass's
 * upgrade hook, then record the new version. A static list of plugin ids, shared by every
 * subclass, keeps each plugin id from running twice in one class loader.
 */
package com.lorrilio.boot.tools.sqlrunner.base;

import com.lorrilio.boot.tools.sqlrunner.service.SqlRunnerPluginInitService;
import com.lorrilio.boot.tools.sqlrunner.sql.SqlFile;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.PropertieFileTools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseUpgradePlugin extends BaseBusiness {
	/**
	 * Shared service that reports install state, stores plugin versions and runs scripts;
	 * subclasses call it directly.
	 */
	@Autowired
	protected SqlRunnerPluginInitService pluginInitService;
	
	//配置文件路径,保存当前插件版本信息
	protected String pluginVersionFilePath;
	//表结构脚本文件
	protected String sqlStyleFilePath;
	//基础数据脚本文件
	protected String sqlDataFilePath;
	//插件ID
	protected String pluginId;
	//升级脚本文件,结构文件
	protected String sqlUpgradeStyleFilePath;
	//升级脚本文件,数据文件
	protected String sqlUpgradeDataFilePath;
	//相同版本也强制执行
	protected boolean runWithSameVersion;
	//是否自动执行，如果false，则启动过程中不会做插件处理
	protected boolean isAutoUpgrade=true;
	//避免重复运行
	protected static List<String> runlist=new ArrayList<>();
	//执行顺序
	private int order=Integer.MAX_VALUE;
	
	public void setOrder(int order) {
		this.order=order;
	}
	
	public int getOrder() {
		return this.order;
	}

	/**
	 * Any failure during the version check is logged with its stack trace, then passed on through
	 * BaseException.throwException carrying only the message.
	 */
	public void run() {
		if(!isAutoUpgrade) {
			log.info("["+pluginId+"]设置为手动执行，跳过此升级文件...");
			return;
		}
		try {
			checkVersion();
		} catch (Exception e) {
			log.error("["+pluginId+"]初始化插件失败："+e.getMessage(),e);
			BaseException.throwException(e.getMessage());
		}
	}
	
	public void checkVersion() throws IOException, SQLException{
		// The id is recorded before any work, so a second call for the same id returns at once
		// even if the first one failed.
		if(runlist.contains(pluginId)) return ;
		runlist.add(pluginId);
		log.info("["+pluginId+"]正在检查插件版本...");
		Map<String, String> map=PropertieFileTools.load(pluginVersionFilePath);
		String pluginVersion=map.get("Version");
		if(StringUtil.isNull(pluginVersion)){
			BaseException.throwException("["+pluginId+"]插件配置错误：没有发现当前插件版本");
		}
		printPluginVersion(pluginVersion);
		boolean isInstall = pluginInitService.checkIsInstall();
		// When the init service reports nothing installed, the dual view is created before this
		// first install.
		if(!isInstall) {
			pluginInitService.createDualView();
			install(pluginVersion);
			return ;
		}
		long pluginVersionNumber=StringUtil.getVersionNumber(pluginVersion);
		String version=pluginInitService.getPluginVersion(pluginId);
		if(StringUtil.isNotNull(version)){
			long versionNumber=StringUtil.getVersionNumber(version);
			// Example: plugin 1.0.2 against database 1.0.3 only warns and returns. Equal numbers
			// return unless runWithSameVersion is set, in which case they upgrade from that same
			// number. A newer plugin upgrades starting from the database's number.
			if(pluginVersionNumber<versionNumber){
				log.warn(String.format("[%s]插件数据库%s版本高于当前插件版本%s，是否插件程序未升级？",pluginId,version,pluginVersion));
				return;
			}
			if(!runWithSameVersion 
				&& pluginVersionNumber==versionNumber){
				log.info("["+pluginId+"]当前数据库版本和插件版本相同，不执行更新");
				return;
			}
			upgrade(versionNumber, pluginVersion);
		}else{
			install(pluginVersion);
		}
	}
	
	/**
	 * 执行升级操作
	 * @param dbVersionNumber
	 * @param newPluginVersion
	 * @throws IOException 
	 * @throws SQLException 
	 */
	private void upgrade(long dbVersionNumber,String newPluginVersion) throws IOException, SQLException{
		log.info(String.format("[%s]开始升级插件数据库脚本",pluginId));
		List<String> sfiles=sortByVersion(SqlFile.loadUpgradeFile(sqlUpgradeStyleFilePath));
		List<String> dfiles=sortByVersion(SqlFile.loadUpgradeFile(sqlUpgradeDataFilePath));
		// Only when both lists are null does it fall back to install; an empty list or a single
		// null list still reaches the subclass hook, which must accept null.
		if(null == sfiles && null ==dfiles) {
			//没有检测到升级脚本文件，改为执行安装
			install(newPluginVersion);
			return ;
		}
		//子类执行脚本升级
		upgrade(dbVersionNumber,sfiles,dfiles);
		// The version is written only after the subclass hook returns without throwing.
		pluginInitService.updateVersion(pluginId, newPluginVersion);
		log.info(String.format("[%s]升级插件数据库脚本成功",pluginId));
	}
	
	/**
	 * 首次安装
	 * @param newPluginVersion
	 * @throws IOException 
	 * @throws SQLException 
	 */
	private void install(String newPluginVersion) throws IOException, SQLException{
		log.info(String.format("[%s]开始安装插件数据库脚本",pluginId));
		//子类执行脚本初始化
		installAll();
		//执行升级脚本
		List<String> sfiles=sortByVersion(SqlFile.loadUpgradeFile(sqlUpgradeStyleFilePath));
		List<String> dfiles=sortByVersion(SqlFile.loadUpgradeFile(sqlUpgradeDataFilePath));
		// Passing 0 makes the subclass hooks run every upgrade script with a non-negative version
		// number, after the base scripts.
		upgrade(0,sfiles,dfiles);
		pluginInitService.updateVersion(pluginId, newPluginVersion);
		log.info(String.format("[%s]安装插件数据库脚本成功",pluginId));
	}
	
	/**
	 * 首次安装，由子类处理
	 */
	protected abstract void installAll() throws IOException, SQLException;
	
	/**
	 * 执行升级操作，由子类处理
	 * @param dbVersionNumber
	 * @param sfiles
	 * @param dfiles
	 * @throws IOException 
	 * @throws SQLException 
	 */
	protected abstract void upgrade(long dbVersionNumber,List<String> sfiles,List<String> dfiles) throws IOException, SQLException;
	
	/**
	 * 按文件名中的版本号排序：资源按名称排序时 1.0.10 排在 1.0.9 之前
	 */
	protected List<String> sortByVersion(List<String> files) {
		// Sorts in place by the number from getFileVersion rather than by text; a null list is
		// returned as null.
		if(null!=files) files.sort(Comparator.comparingLong(this::getFileVersion));
		return files;
	}
	
	/**
	 * 从文件名中取版本号：第一个"."与最后一个"."之间的部分
	 * @param fileName
	 * @return
	 */
	protected long getFileVersion(String fileName){
		// Names not ending in .sql or .xml, checked case-insensitively, are rejected before any
		// parsing.
		if(StringUtil.isNull(fileName) ||
				(!fileName.toLowerCase().endsWith(".sql") && !fileName.toLowerCase().endsWith(".xml")) ){
			BaseException.throwException("["+pluginId+"]SQL文件起名不规范" );
		}
		// Example: "init.1.0.3.sql" becomes "1.0.3". "x.oracle.1.0.3.sql" becomes "oracle.1.0.3",
		// then "1.0.3" once the prefix and its separator are removed.
		String version=fileName.substring(fileName.indexOf(".") + 1);    
		version=version.substring(0,version.lastIndexOf("."));
		//oracle、mssql开头都是具体执行的文件，把版本类型去掉使得版本一致
		if(version.startsWith("oracle")) {
			version=version.substring("oracle".length()+1);
		}
		//oracle、mssql开头都是具体执行的文件，把版本类型去掉使得版本一致
		if(version.startsWith("mssql")) {
			version=version.substring("mssql".length()+1);
		}
		return StringUtil.getVersionNumber(version);
	}
	
	/**
	 * 获取classpath下目录路径
	 * @param fullPath
	 * @return
	 */
	protected String getClassPathDir(String fullPath) {
		if(null==fullPath) return null;
		//如：classpath:/plugins/PLUGIN_ID/script/init.sql
		String url=fullPath;
		// Example: "classpath:/plugins/P/script/init.sql" loses everything up to the first ":" and
		// after the last "/", giving "/plugins/P/script". Backslashes become "/" first, and a path
		// without ":" keeps its start.
		url=url.replaceAll("\\\\", "/");
		url=url.substring(url.indexOf(":")+1);
		url=url.substring(0, url.lastIndexOf("/"));
		if(!url.startsWith("/")) url="/"+url;
		return url;
	}
	
	protected void printPluginVersion(String version){
		log.info("=====================================================");
		log.info("== PluginId   : "+pluginId);
		log.info("== NewVersion : "+version);
		log.info("== Order      : "+getOrder());
		log.info("=====================================================");
	}

	public String getPluginVersionFilePath() {
		return pluginVersionFilePath;
	}

	public void setPluginVersionFilePath(String pluginVersionFilePath) {
		this.pluginVersionFilePath = pluginVersionFilePath;
	}

	public String getSqlStyleFilePath() {
		return sqlStyleFilePath;
	}

	public void setSqlStyleFilePath(String sqlStyleFilePath) {
		this.sqlStyleFilePath = sqlStyleFilePath;
	}

	public String getSqlDataFilePath() {
		return sqlDataFilePath;
	}

	public void setSqlDataFilePath(String sqlDataFilePath) {
		this.sqlDataFilePath = sqlDataFilePath;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getSqlUpgradeStyleFilePath() {
		return sqlUpgradeStyleFilePath;
	}

	public void setSqlUpgradeStyleFilePath(String sqlUpgradeStyleFilePath) {
		this.sqlUpgradeStyleFilePath = sqlUpgradeStyleFilePath;
	}

	public String getSqlUpgradeDataFilePath() {
		return sqlUpgradeDataFilePath;
	}

	public void setSqlUpgradeDataFilePath(String sqlUpgradeDataFilePath) {
		this.sqlUpgradeDataFilePath = sqlUpgradeDataFilePath;
	}

	public boolean isRunWithSameVersion() {
		return runWithSameVersion;
	}

	public void setRunWithSameVersion(boolean runWithSameVersion) {
		this.runWithSameVersion = runWithSameVersion;
	}


	public boolean isAutoUpgrade() {
		return isAutoUpgrade;
	}

	public void setAutoUpgrade(boolean isAutoUpgrade) {
		this.isAutoUpgrade = isAutoUpgrade;
	}

	
}
