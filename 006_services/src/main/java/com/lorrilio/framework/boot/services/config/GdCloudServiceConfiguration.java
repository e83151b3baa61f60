package com.lorrilio.framework.boot.services.config;

import org.springframework.context.annotation.Configuration;

/**
 * @Description: application配置类
 */
@Configuration
public class GdCloudServiceConfiguration {

}
