/*
 * Runs every BaseUpgradePlugin bean once, in ascending getOrder() order, while Spring creates the
 * golden.sqlrunner.result bean from the application context. The bean's value is always true, and
 * nothing runs when no plugin beans exist.
 */
package com.lorrilio.boot.tools.sqlrunner.config;

import com.lorrilio.boot.tools.sqlrunner.base.BaseUpgradePlugin;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class StartRunUpgrade {
    @Bean(name = "golden.sqlrunner.result")
    public Object run(ApplicationContext context) {
        Map<String, BaseUpgradePlugin> servicem = context.getBeansOfType(BaseUpgradePlugin.class);
        // With no plugin beans there is nothing to sort or run, so the method returns true at
        // once.
        if (StringUtil.isCollNull(servicem)) {
            return true;
        }
        List<BaseUpgradePlugin> services = new ArrayList<BaseUpgradePlugin>();
        for (String k : servicem.keySet()) {
            services.add(servicem.get(k));
        }
        // Sorts ascending by getOrder(), so a plugin with order 1 runs before one with order 5;
        // List.sort is stable, so plugins with equal order keep the order the map yielded them in.
        services.sort(new Comparator<BaseUpgradePlugin>() {
            @Override
            public int compare(BaseUpgradePlugin o1, BaseUpgradePlugin o2) {
                int r1 = o1.getOrder();
                int r2 = o2.getOrder();
                if (r1 == r2) {
                    return 0;
                } else if (r1 < r2) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // Plugins run one after another on this thread, so an exception from one plugin's run()
        // stops the plugins after it.
        for (BaseUpgradePlugin servie : services) {
            servie.run();
        }
        return true;
    }


}
