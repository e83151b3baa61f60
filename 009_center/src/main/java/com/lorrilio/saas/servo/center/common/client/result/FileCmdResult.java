/*
 * Carries an int result and a list of strings, with getters only, so nothing in this class ever
 * assigns either field.
 */
package com.lorrilio.saas.servo.center.common.client.result;

import java.util.List;

public class FileCmdResult {
    private int result;
    private List<String> list;

    public int getResult() {
        return result;
    }

    public List<String> getList() {
        return list;
    }
}
