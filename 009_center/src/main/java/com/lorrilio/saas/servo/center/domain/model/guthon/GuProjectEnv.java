package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuProjectEnv;

/**
 * 项目环境
 * 
 */
public class GuProjectEnv extends AbstractGuProjectEnv {

}
