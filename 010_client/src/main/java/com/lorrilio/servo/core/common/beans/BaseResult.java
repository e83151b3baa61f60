package com.lorrilio.servo.core.common.beans;

/**
 * 伺服中心应答：{"code":0,"message":..,"data":..}
 */
public class BaseResult extends com.lorrilio.framework.boot.webs.utils.bean.BaseResult<Object> {
}
