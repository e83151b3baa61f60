/*
 * Envelope for the namespace-list response that NacosTools.getNamespaceList parses into: a numeric
 * code, a message and the Namespace entries under data, with no check of code here.
 */
package com.lorrilio.tools.nacos.bean;

import java.util.List;

public class NamespaceList {

    private int code;
    private String message;
    private List<Namespace> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Namespace> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(List<Namespace> data) {
        this.data = data;
    }
}
