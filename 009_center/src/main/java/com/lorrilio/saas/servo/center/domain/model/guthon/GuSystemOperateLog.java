package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuSystemOperateLog;

/**
 * 系统操作日志
 * 
 * 
 */
public class GuSystemOperateLog extends AbstractGuSystemOperateLog {
	
}
