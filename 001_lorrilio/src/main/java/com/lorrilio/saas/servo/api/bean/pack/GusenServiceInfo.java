/*
 * Serializable settings for one running service: a port, main and date version strings, a main run
 * jar pack file string and a servlet path, all with pass-through accessors.
 */
package com.lorrilio.saas.servo.api.bean.pack;

import java.io.Serializable;

public class GusenServiceInfo implements Serializable {
    /**
     * This is boxed, so it is null when unset, and nothing checks its range.
     */
    private Integer port;
    private String mainVersion;
    private String dateVersion;
    private String mainRunJarPackFile;
    /**
     * Shares its name with GusenSystemInfo.servletPath, but the two are separate values and
     * neither class copies into the other.
     */
    private String servletPath;
    public GusenServiceInfo() {

    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public String getMainRunJarPackFile() {
        return mainRunJarPackFile;
    }

    public void setMainRunJarPackFile(String mainRunJarPackFile) {
        this.mainRunJarPackFile = mainRunJarPackFile;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }
}
