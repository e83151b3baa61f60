package com.lorrilio.saas.servo.center.common.client.result;

/**
 * 客户端接口应答：{"code":0,"message":..,"data":..}
 */
public class BaseResult<T> extends com.lorrilio.framework.boot.webs.utils.bean.BaseResult<T> {
}
