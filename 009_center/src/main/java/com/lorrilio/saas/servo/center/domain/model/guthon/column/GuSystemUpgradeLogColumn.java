/*
 * Names the columns of an upgrade log row. These cover the target group, IP and port shared with
 * the install and operate-log classes, the operation and package type, the package versions and
 * PACK_FILE_ID, process and config names, the acting user, build and install versions, the upgrade
 * mode, status and namespace. PKID, PORT, OPT_DATE, OPT_TYPE, PACK_TYPE, PACK_FILE_ID,
 * UPGRADE_TYPE and STATUS have no length constant.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 系统升级日志
 */
public abstract class GuSystemUpgradeLogColumn {
    /**
     * 主键ID(PK)
     */
    public final static String pkid = "PKID";

    /**
     * 系统分组ID
     */
    public final static String sysGroupId = "SYS_GROUP_ID";

    /**
     * This is the same 50 as the SYS_GROUP_ID key of GuSystemInstallColumn, so a log row can carry
     * any installed group id.
     */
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
     * 操作类型[2]
     * <p>
     * (升级,升级),(更新,更新),(备份,备份),(卸载,卸载),(下载,下载),(私钥解密),(升级包保存),(升级文件上传)
     */
    public final static String optType = "OPT_TYPE";

    /**
     * 升级包类型[3]
     * <p>
     * (基础包,基础包),(动态包,动态包),(静态包,静态包),(文件包,文件包),(增量包,增量包),(动态或静态包,动态或静态包),(动态或静态或文件包,动态或静态或文件包)
     */
    public final static String packType = "PACK_TYPE";

    /**
     * 主版本号
     */
    public final static String mainVersion = "MAIN_VERSION";

    public final static int mainVersionLength = 10;

    /**
     * 日期版本号
     */
    public final static String dateVersion = "DATE_VERSION";

    public final static int dateVersionLength = 16;

    /**
     * packFileId
     */
    public final static String packFileId = "PACK_FILE_ID";

    /**
     * 进程名
     */
    public final static String procName = "PROC_NAME";

    /**
     * procName and confName are 200 each, equal to the same columns in GuUpgradePackFileColumn.
     */
    public final static int procNameLength = 200;

    /**
     * 配置名
     */
    public final static String confName = "CONF_NAME";

    public final static int confNameLength = 200;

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
     * 包生成时版本号
     */
    public final static String prdVersion = "PRD_VERSION";

    /**
     * PRD_VERSION and RUN_VERSION are 30 wide, three times the 10 of MAIN_VERSION, and match
     * GuUpgradePackFileColumn.
     */
    public final static int prdVersionLength = 30;

    /**
     * 安装时版本号
     */
    public final static String runVersion = "RUN_VERSION";

    public final static int runVersionLength = 30;

    /**
     * 升级方式[3]
     * <p>
     * (停机升级,停机升级),(热更新,热更新),(重新部署,重新部署),(重置数据,重置数据)
     */
    public final static String upgradeType = "UPGRADE_TYPE";

    /**
     * 操作结果状态[0]
     * <p>
     * (已完成,已完成),(失败,失败),(进行中,进行中)
     */
    public final static String status = "STATUS";

    /**
     * 命名空间
     */
    public final static String namespace = "NAMESPACE";

    /**
     * 30 is the namespace length shared by every class here that declares NAMESPACE.
     */
    public final static int namespaceLength = 30;
}
