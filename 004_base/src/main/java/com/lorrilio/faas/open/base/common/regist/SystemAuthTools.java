/*
 * Holds the process-wide license bean in a static field: set ignores null and fills a null
 * cropType with 1 on the passed bean itself, and get returns the last accepted bean, or null
 * before any set.
 */
package com.lorrilio.faas.open.base.common.regist;

import com.lorrilio.faas.open.base.common.regist.bean.CloudAuthBean;

public class SystemAuthTools {

    private static CloudAuthBean auth;

    public static void set(CloudAuthBean value) {
        if (null == value) return;
        if (null == value.getCropType()) value.setCropType(1);
        SystemAuthTools.auth = value;
    }

    public static CloudAuthBean get() {
        return SystemAuthTools.auth;
    }

}
