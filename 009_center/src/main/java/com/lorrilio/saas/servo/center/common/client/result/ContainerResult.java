package com.lorrilio.saas.servo.center.common.client.result;

/**
 * 容器接口应答数据（调用方不读取其内容）
 */
public class ContainerResult {
}
