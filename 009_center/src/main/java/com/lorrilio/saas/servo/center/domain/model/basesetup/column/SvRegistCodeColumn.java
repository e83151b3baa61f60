/*
 * Column name strings for the registration code record; the string columns REG_CODE, ADD_USER_ID
 * and ADD_USER_NAME carry length constants, while TYPE, END_DATE and ADD_TIME have none.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.column;

/**
 * 注册码
 *
 */
public abstract class SvRegistCodeColumn {

    //properties:
    /**
     * 注册码
     */
    public final static String regCode = "REG_CODE";
    public final static int regCodeLength = 50;
    /**
     * 注册码类型
     */
    public final static String type = "TYPE";
    /**
     * 注册码到期时间
     */
    public final static String endDate = "END_DATE";
    /**
     * 添加时间
     */
    public final static String addTime = "ADD_TIME";
    /**
     * 添加人ID
     */
    public final static String addUserId = "ADD_USER_ID";
    public final static int addUserIdLength = 30;
    /**
     * 添加人姓名
     */
    public final static String addUserName = "ADD_USER_NAME";
    public final static int addUserNameLength = 30;
}
