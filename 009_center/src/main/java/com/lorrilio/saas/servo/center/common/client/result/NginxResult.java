/*
 * Wraps one NginxBean in the conf field, exposed through a plain getter and setter and null until
 * set.
 */
package com.lorrilio.saas.servo.center.common.client.result;

import com.lorrilio.saas.servo.api.bean.nginx.NginxBean;

public class NginxResult {
    private NginxBean conf;

    public NginxBean getConf() {
        return conf;
    }

    public void setConf(NginxBean conf) {
        this.conf = conf;
    }
}
