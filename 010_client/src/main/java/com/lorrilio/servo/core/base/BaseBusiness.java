package com.lorrilio.servo.core.base;

/**
 * 伺服业务组件基类
 */
public abstract class BaseBusiness extends com.lorrilio.framework.boot.core.components.BaseBusiness {
}
