/*
 * Registers one InitXmlPluginComponent bean that tells the SQL upgrade runner where to find its
 * version properties file, its data scripts and its DDL scripts. The bean name and the plugin id
 * use the same string.
 */
package com.lorrilio.saas.servo.center.common.config;

import com.lorrilio.boot.tools.sqlrunner.InitXmlPluginComponent;
import com.lorrilio.framework.boot.core.components.BaseBusiness;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ServoDbUpgradeConfig extends BaseBusiness {

    @Bean("SAAS_SERVO_CENTOR")
    public InitXmlPluginComponent createUploadBean() {
        InitXmlPluginComponent e = new InitXmlPluginComponent();
        e.setPluginId("SAAS_SERVO_CENTOR");
        e.setRunWithSameVersion(true);
        e.setPluginVersionFilePath("/upgrade/saas-servo-version.properties");
        // The classpath*: prefix makes Spring search every classpath root, and the * in the file
        // name matches each file that fits the pattern.
        e.setSqlUpgradeDataFilePath("classpath*:upgrade/data/saas-servo-data.*.xml");
        e.setSqlUpgradeStyleFilePath("classpath*:upgrade/ddls/saas-servo-ddls.*.xml");
        return e;
    }
}
