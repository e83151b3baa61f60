/*
 * Holds the count and doms of a service list reply; doms stays null and count stays 0 until set.
 */
package com.lorrilio.tools.nacos.bean;

import java.util.List;

/**
 * Body of the service list response: {"count":2,"doms":["a","b"]}.
 */
public class ServiceList {

    private int count;
    private List<String> doms;

    public int getCount() {
        return count;
    }

    public List<String> getDoms() {
        return doms;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDoms(List<String> doms) {
        this.doms = doms;
    }
}
