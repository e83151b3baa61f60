package com.lorrilio.faas.open.base.common.auth;

import com.lorrilio.faas.open.base.common.auth.bean.Auth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 请求权限设置注解，标注在系统action的controller方法上，声明此接口需要哪些权限才可以访问
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestAuth {

    /**
     * 设置请求权限值，此值为认证的权限值
     *
     * @return
     */
    int value() default Auth.LOCAL_ADMIN;

}
