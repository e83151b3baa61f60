/*
 * Nginx server block that extends NginxBase with a server name, a listen port and a map of
 * NginxLocation entries keyed by String.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

import com.lorrilio.saas.servo.api.bean.nginx.base.NginxBase;

import java.util.Map;

public class NginxServer extends NginxBase {
    private String serverName;
    /**
     * Defaults to 80, so a server block built without setListen still has a port. Calling
     * setListen(null) clears it.
     */
    private Integer listen = 80;
    private Map<String, NginxLocation> location;

    public String getServerName() {
        return serverName;
    }

    public Integer getListen() {
        return listen;
    }

    public Map<String, NginxLocation> getLocation() {
        return location;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setListen(Integer listen) {
        this.listen = listen;
    }

    public void setLocation(Map<String, NginxLocation> location) {
        this.location = location;
    }
}
