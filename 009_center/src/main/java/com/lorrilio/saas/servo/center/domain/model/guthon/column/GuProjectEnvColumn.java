/*
 * Names the columns of an environment record that points to its project through PROJECT_ID.
 * envType, addTime and orderNo carry no length constant. Every value is a compile-time constant,
 * so callers compiled against an old value keep it until they are rebuilt.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 项目环境信息
 */
public abstract class GuProjectEnvColumn {
    /**
     * 环境ID(PK)
     */
    public final static String envId = "ENV_ID";

    /**
     * 12 matches envIdLength in GuSystemGroupColumn and GuUpgradePackFileColumn, so an ENV_ID that
     * fits here fits there too.
     */
    public final static int envIdLength = 12;

    /**
     * 环境名称
     */
    public final static String envName = "ENV_NAME";

    public final static int envNameLength = 40;

    /**
     * 环境类型[1]
     * <p>
     * (SIT环境,SIT环境)
     */
    public final static String envType = "ENV_TYPE";

    /**
     * 所属项目ID
     */
    public final static String projectId = "PROJECT_ID";

    public final static int projectIdLength = 10;

    /**
     * 新增时间
     */
    public final static String addTime = "ADD_TIME";

    /**
     * 排序号
     */
    public final static String orderNo = "ORDER_NO";

    /**
     * 命名空间
     */
    public final static String namespace = "NAMESPACE";

    /**
     * 30 is the NAMESPACE width in every class here that declares that column.
     */
    public final static int namespaceLength = 30;

    /**
     * 备注
     */
    public final static String remark = "REMARK";

    public final static int remarkLength = 200;

    /**
     * 其他环境标识
     */
    public final static String otherSpace = "OTHER_SPACE";

    public final static int otherSpaceLength = 400;
}
