package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuSystemUpgradeLog;

/**
 * 系统升级日志
 * 
 * 
 */
public class GuSystemUpgradeLog extends AbstractGuSystemUpgradeLog {
	
	/*
	 * 操作类型
	 */
	public class OPT_TYPE{
		/**
		 * 版本回退
		 */
		public static final int VER_BACK = 0;
		
		/**
		 * 安装
		 */
		public static final int INSTALL = 1;
		
		/**
		 * 部分升级
		 */
		public static final int PART_UPGRADE = 2;
		
		/**
		 * 整体升级
		 */
		public static final int FULL_UPGRADE = 3;
		
		/**
		 *  安装升级
		 */
		public static final int INSTALL_UPGRADE = 4;
		
		/**
		 *  版本忽略
		 */
		public static final int VER_IGNORE = 5;
	}
	
}
