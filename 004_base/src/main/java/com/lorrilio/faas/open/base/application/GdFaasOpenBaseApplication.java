/*
 * Abstract web application base whose static run forwards the main class and arguments to
 * BaseWebApplication.run.
 */
package com.lorrilio.faas.open.base.application;

import com.lorrilio.framework.boot.webs.application.BaseWebApplication;

/**
 * 基础程序基类
 */
public abstract class GdFaasOpenBaseApplication extends BaseWebApplication {

    protected static void run(Class<?> mainClass, String[] args) {
        BaseWebApplication.run(mainClass, args);
    }
}
