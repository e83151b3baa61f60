/*
 * Column name strings KEY_ID, VALUE and REMARK, each paired with a length constant; the abstract
 * class holds only these constants.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.column;

/**
 * 配置
 *
 */
public abstract class SvConfigColumn {

    //properties:
    /**
     * 主键
     */
    public final static String keyId = "KEY_ID";
    public final static int keyIdLength = 80;
    /**
     * 值
     */
    public final static String value = "VALUE";
    public final static int valueLength = 1000;
    /**
     * 备注
     */
    public final static String remark = "REMARK";
    public final static int remarkLength = 100;
}
