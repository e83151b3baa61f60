package com.lorrilio.servo.core.common.interceptor;

import com.lorrilio.framework.boot.webs.mvc.interceptor.BaseInterceptor;

/**
 * 伺服拦截器基类；作为 Spring Bean 时由框架 BaseInterceptorConfig 注册
 */
public abstract class AbstractInterceptor extends BaseInterceptor {
}
