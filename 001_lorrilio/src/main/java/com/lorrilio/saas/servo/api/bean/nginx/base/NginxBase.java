/*
 * Keeps a list of include strings; the setter stores the caller's list reference itself, and null
 * is accepted.
 */
package com.lorrilio.saas.servo.api.bean.nginx.base;

import java.util.List;

/**
 * server和location共有的include
 */
public class NginxBase {

    private List<String> includes;

    public List<String> getIncludes() {
        return includes;
    }

    public void setIncludes(List<String> includes) {
        this.includes = includes;
    }
}
