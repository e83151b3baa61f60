/*
 * Names the columns of an operation log row: a PKID key, the target SYS_GROUP_ID, IP and PORT, the
 * date and operation type, the acting user, and the outcome. The key, target, user and status
 * columns reappear with equal lengths in GuSystemUpgradeLogColumn. PKID, PORT, OPT_DATE, OPT_TYPE,
 * STATUS and END_TIME have no length constant.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 系统操作日志
 */
public abstract class GuSystemOperateLogColumn {
    /**
     * 主键ID(PK)
     */
    public final static String pkid = "PKID";

    /**
     * 系统分组ID
     */
    public final static String sysGroupId = "SYS_GROUP_ID";

    public final static int sysGroupIdLength = 50;

    /**
     * IP
     */
    public final static String ip = "IP";

    public final static int ipLength = 30;

    /**
     * 端口
     */
    public final static String port = "PORT";

    /**
     * 操作日期
     */
    public final static String optDate = "OPT_DATE";

    /**
     * 操作类型[1]
     * <p>
     * (启动,启动),(关停,关停)
     */
    public final static String optType = "OPT_TYPE";

    /**
     * 操作用户id
     */
    public final static String userId = "USER_ID";

    public final static int userIdLength = 30;

    /**
     * 操作用户名称
     */
    public final static String userName = "USER_NAME";

    public final static int userNameLength = 30;

    /**
     * 操作结果状态[0]
     * <p>
     * (已完成,已完成),(失败,失败),(进行中,进行中)
     */
    public final static String status = "STATUS";

    /**
     * 失败消息
     */
    public final static String errMessage = "ERR_MESSAGE";

    /**
     * ERR_MESSAGE and END_TIME have no counterpart in GuSystemUpgradeLogColumn, so only this log
     * names columns for failure text and finish time.
     */
    public final static int errMessageLength = 500;

    /**
     * 完成时间
     */
    public final static String endTime = "END_TIME";
}
