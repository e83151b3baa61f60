package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuProjectAuth;

/**
 * 项目授权
 * 
 */
public class GuProjectAuth extends AbstractGuProjectAuth {

}
