/*
 * Serializable holder of Redis connection settings that covers three layouts side by side. It has
 * a single host and port with password and database index, a master name, and three fixed
 * host/port pairs for cluster nodes. redisMode is stored alongside these fields, but nothing here
 * reads it or clears the fields of unused layouts, so all of them can be filled at once. Ports and
 * the database index are boxed Integers and read null when unset.
 */
package com.lorrilio.saas.servo.api.bean.pack;

import java.io.Serializable;

public class GusenRedisInfo implements Serializable {
    private String redisMode;
    private String redisHost;
    private Integer redisPort;
    /**
     * The password is held as a plain String and serialized with the rest of the fields.
     */
    private String redisPass;
    /**
     * This is a boxed Integer, so an unset database index is null rather than 0.
     */
    private Integer redisDb;
    private String redisMaster;
    /**
     * There are exactly three numbered host and port pairs. A cluster with more nodes has no slot
     * for the extras, and one with fewer leaves the remaining pairs null.
     */
    private String redisClusterHost1;
    private Integer redisClusterPort1;
    private String redisClusterHost2;
    private Integer redisClusterPort2;
    private String redisClusterHost3;
    private Integer redisClusterPort3;
    public GusenRedisInfo() {

    }

    public String getRedisMode() {
        return redisMode;
    }

    public void setRedisMode(String redisMode) {
        this.redisMode = redisMode;
    }

    public String getRedisHost() {
        return redisHost;
    }

    public void setRedisHost(String redisHost) {
        this.redisHost = redisHost;
    }

    public Integer getRedisPort() {
        return redisPort;
    }

    public void setRedisPort(Integer redisPort) {
        this.redisPort = redisPort;
    }

    public String getRedisPass() {
        return redisPass;
    }

    public void setRedisPass(String redisPass) {
        this.redisPass = redisPass;
    }

    public Integer getRedisDb() {
        return redisDb;
    }

    public void setRedisDb(Integer redisDb) {
        this.redisDb = redisDb;
    }

    public String getRedisMaster() {
        return redisMaster;
    }

    public void setRedisMaster(String redisMaster) {
        this.redisMaster = redisMaster;
    }

    public String getRedisClusterHost1() {
        return redisClusterHost1;
    }

    public void setRedisClusterHost1(String redisClusterHost1) {
        this.redisClusterHost1 = redisClusterHost1;
    }

    public Integer getRedisClusterPort1() {
        return redisClusterPort1;
    }

    public void setRedisClusterPort1(Integer redisClusterPort1) {
        this.redisClusterPort1 = redisClusterPort1;
    }

    public String getRedisClusterHost2() {
        return redisClusterHost2;
    }

    public void setRedisClusterHost2(String redisClusterHost2) {
        this.redisClusterHost2 = redisClusterHost2;
    }

    public Integer getRedisClusterPort2() {
        return redisClusterPort2;
    }

    public void setRedisClusterPort2(Integer redisClusterPort2) {
        this.redisClusterPort2 = redisClusterPort2;
    }

    public String getRedisClusterHost3() {
        return redisClusterHost3;
    }

    public void setRedisClusterHost3(String redisClusterHost3) {
        this.redisClusterHost3 = redisClusterHost3;
    }

    public Integer getRedisClusterPort3() {
        return redisClusterPort3;
    }

    public void setRedisClusterPort3(Integer redisClusterPort3) {
        this.redisClusterPort3 = redisClusterPort3;
    }
}
