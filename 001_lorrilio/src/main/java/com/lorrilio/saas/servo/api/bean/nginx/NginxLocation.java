/*
 * Nginx location entry that extends NginxBase with three String fields: a proxy target, a root
 * directory and an index. Each is null until set and goes through unchecked accessors.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

import com.lorrilio.saas.servo.api.bean.nginx.base.NginxBase;

public class NginxLocation extends NginxBase {
    private String proxyPass;
    private String root;
    private String index;

    public String getProxyPass() {
        return proxyPass;
    }

    public String getRoot() {
        return root;
    }

    public String getIndex() {
        return index;
    }

    public void setProxyPass(String proxyPass) {
        this.proxyPass = proxyPass;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
