/*
 * Names the four project columns as upper-case strings. The three text columns have length
 * constants; ADD_TIME has none.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 工程信息
 */
public abstract class GuProjectColumn {
    /**
     * 工程ID(PK)
     */
    public final static String projectId = "PROJECT_ID";

    public final static int projectIdLength = 10;

    /**
     * 工程名称
     */
    public final static String projectName = "PROJECT_NAME";

    public final static int projectNameLength = 80;

    /**
     * 新增人
     */
    public final static String addUserId = "ADD_USER_ID";

    /**
     * 30 is the same width given to USER_ID in the authorization, log and pack file classes.
     */
    public final static int addUserIdLength = 30;

    /**
     * 新增时间
     */
    public final static String addTime = "ADD_TIME";
}
