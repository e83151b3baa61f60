package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuSystemList;

/**
 * 系统列表信息管理
 * 
 */
public class GuSystemList extends AbstractGuSystemList {

}
