/*
 * Prepares the working directory before starting the web application: it creates an empty local
 * database file if one is missing, and empties and recreates the tomcat temp directory.
 */
package com.lorrilio.saas.servo.center.application;

import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.webs.application.BaseWebApplication;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.io.IOException;

public class ServoCenterApplication extends BaseWebApplication{

	protected static void run(Class<?> clazz, String[] args) {
		//确保本地数据库文件存在
		String root = GdFilePath.getRunPath();
		File dbFile=new File(root+"/libs/servo-server.db");
		if(! dbFile.exists()) {
			dbFile.getParentFile().mkdirs();
			try {
				dbFile.createNewFile();
			}catch (IOException e) {
				// A failed create is only logged; startup continues.
				logger.error("Failed to create local database file: " + dbFile.getAbsolutePath(), e);
			}
		}
		
		//重建tomcat临时目录，并设为java.io.tmpdir
		String tmp = String.format("%s/tomcat", root);
		File tmpdir = new File(tmp);
		if(tmpdir.exists()) {
			FileUtil.deleteDir(tmpdir);
		}
		tmpdir.mkdirs();
		// Set before BaseWebApplication.run so that code reading java.io.tmpdir during startup
		// gets the fresh directory.
		System.setProperty("java.io.tmpdir", tmp);
		
		BaseWebApplication.run(clazz, args);
		logger.info("SERVO-CENTER-STARTED");
	}
	
}
