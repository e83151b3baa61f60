package com.lorrilio.faas.open.base.common.auth.bean;

/**
 * 请求权限常量
 */
public class Auth {
    /**
     * 无需登录，无需权限，对应匿名请求
     */
    public static final int NO_AUTH = 0;

    /**
     * 有效登录用户，无任何业务权限
     */
    public static final int LOGIN = 5;

    /**
     * 权限层级10，可以根据业务数据修改成自己的
     */
    public static final int USER10 = 10;

    /**
     * 权限层级20，可以根据业务数据修改成自己的
     */
    public static final int USER20 = 20;

    /**
     * 当前部门级别的管理员，一般指拥有部门级别管理员
     */
    public static final int LOCAL_ADMIN = 30;

    /**
     * 超级管理员，如系统管理员，基本对于整个系统的管理
     */
    public static final int SUPER_ADMIN = 100;

}
