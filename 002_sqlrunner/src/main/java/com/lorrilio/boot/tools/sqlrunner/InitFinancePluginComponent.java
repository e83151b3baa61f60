/*
 * Installs and upgrades a plugin's database by running SQL script files through the plugin init
 * service. A fresh install runs the configured structure and data scripts. An upgrade runs each
 * upgrade script whose version number is at least the database's.
 */
package com.lorrilio.boot.tools.sqlrunner;

import com.lorrilio.boot.tools.sqlrunner.base.BaseUpgradePlugin;

import java.io.IOException;
import java.util.List;

public class InitFinancePluginComponent extends BaseUpgradePlugin {
	
	private void execute(String classpath,List<String> files,long dbVersionNumber) throws IOException {
		if(null==classpath) return;
		for(String file:files){
			long fileVersion=getFileVersion(file);
			// Files at exactly the database version still run, so a same-version rerun repeats
			// them.
			if(fileVersion<dbVersionNumber) continue;
			String sqlFilePath=classpath+"/"+file;
			log.info(String.format("[%s]执行插件脚本[%s]...",pluginId,sqlFilePath));
			pluginInitService.upgrade(sqlFilePath);
		}
	}
	
	@Override
	protected void installAll() throws IOException {
		//执行系统数据脚本
		pluginInitService.install(sqlStyleFilePath,sqlDataFilePath);
	}

	@Override
	protected void upgrade(long dbVersionNumber, List<String> sfiles, List<String> dfiles) throws IOException {
		if(null!=sfiles&&!sfiles.isEmpty()) {
			String classpath=getClassPathDir(sqlUpgradeStyleFilePath);
			execute(classpath, sfiles, dbVersionNumber);
		}
		if(null!=dfiles&&!dfiles.isEmpty()) {
			String classpath=getClassPathDir(sqlUpgradeDataFilePath);
			execute(classpath,dfiles, dbVersionNumber);
		}
	}
	
}
