/*
 * Gives the column names of the project authorization record as upper-case strings. Each of the
 * three text columns has an int length constant; authType and isCanGrant have none. The class is
 * abstract and has only static members, so callers read it statically.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 工程授权
 */
public abstract class GuProjectAuthColumn {
    /**
     * 工程ID(PK)
     */
    public final static String projectId = "PROJECT_ID";

    /**
     * The value 10 equals projectIdLength in every other class here that declares PROJECT_ID.
     */
    public final static int projectIdLength = 10;

    /**
     * 用户ID(PK)
     */
    public final static String userId = "USER_ID";

    public final static int userIdLength = 30;

    /**
     * 授权类型[负责人](负责人[DUTY],普通成员[NORMAL])
     */
    public final static String authType = "AUTH_TYPE";

    /**
     * 是否可以授权成员[是](是,否)
     */
    public final static String isCanGrant = "IS_CAN_GRANT";

    /**
     * 用户组
     */
    public final static String groupName = "GROUP_NAME";

    public final static int groupNameLength = 80;
}
