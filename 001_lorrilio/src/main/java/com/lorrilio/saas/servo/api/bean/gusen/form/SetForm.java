/*
 * Holds one setting as an id and a value, both kept as strings exactly as set, with no parsing,
 * defaults or checks.
 */
package com.lorrilio.saas.servo.api.bean.gusen.form;

/**
 * 系统设置（GDP_SETTING）
 */
public class SetForm {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
