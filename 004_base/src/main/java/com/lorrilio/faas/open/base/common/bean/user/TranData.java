/*
 * Holds a data string paired with a sign string, as plain mutable properties with no checks on
 * either value.
 */
package com.lorrilio.faas.open.base.common.bean.user;

public class TranData {

    private String data;

    private String sign;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
