/*
 * Top-level model of nginx settings, holding lists of NginxUpstream keyed by a String and a list
 * of NginxServer blocks. Both are passed by reference through plain accessors.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

import java.util.List;
import java.util.Map;

public class NginxBean {
    private Map<String, List<NginxUpstream>> upstream;
    private List<NginxServer> server;

    public Map<String, List<NginxUpstream>> getUpstream() {
        return upstream;
    }

    public void setUpstream(Map<String, List<NginxUpstream>> upstream) {
        this.upstream = upstream;
    }

    public List<NginxServer> getServer() {
        return server;
    }

    public void setServer(List<NginxServer> server) {
        this.server = server;
    }
}
