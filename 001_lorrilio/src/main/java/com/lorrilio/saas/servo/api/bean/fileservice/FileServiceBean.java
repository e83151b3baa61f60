/*
 * Mutable bean describing a file service instance: host ip, path, name, a single port plus a port
 * range, a date-version string and an install package path. Every field is reached through a plain
 * getter and setter with no checks. Only the no-argument constructor exists, so instances start
 * empty apart from the range defaults and are filled in by setters.
 */
package com.lorrilio.saas.servo.api.bean.fileservice;

public class FileServiceBean {
    private String ip;
    private String path;
    private Integer port;
    /**
     * The range defaults to 12500 through 15500. Either setter can replace a bound, including with
     * null or a start above the end, because nothing checks the pair.
     */
    private Integer portStart = 12500;
    private Integer portEnd = 15500;
    private String name;
    //版本日期
    private String dateVersion;
    //安装包服务器路径
    private String installPackPath;
    public FileServiceBean() {

    }

    public String getIp() {
        return ip;
    }

    public String getPath() {
        return path;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getPortStart() {
        return portStart;
    }

    public Integer getPortEnd() {
        return portEnd;
    }

    public String getName() {
        return name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setPortStart(Integer portStart) {
        this.portStart = portStart;
    }

    public void setPortEnd(Integer portEnd) {
        this.portEnd = portEnd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public String getInstallPackPath() {
        return installPackPath;
    }

    public void setInstallPackPath(String installPackPath) {
        this.installPackPath = installPackPath;
    }
}
