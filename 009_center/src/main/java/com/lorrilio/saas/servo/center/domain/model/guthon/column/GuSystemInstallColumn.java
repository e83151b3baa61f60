/*
 * Names the columns of an install record keyed, per its Javadoc, by system group id, IP and port.
 * Both log classes identify their target with these same three columns. STATUS, INIT_PACK_FILE_ID,
 * LAST_UPDATE and CONFIG_UPGRADE have no length constant. MAIN_RUN_JAR_PACK_FILE shares its width
 * of 40 with GuUpgradePackFileColumn.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 系统安装信息
 */
public abstract class GuSystemInstallColumn {
    /**
     * 系统分组ID(PK)
     */
    public final static String sysGroupId = "SYS_GROUP_ID";

    /**
     * 50 is also sysGroupIdLength in GuSystemListColumn and both log classes, so a key copied
     * between them fits without change.
     */
    public final static int sysGroupIdLength = 50;

    /**
     * IP(PK)
     */
    public final static String ip = "IP";

    public final static int ipLength = 30;

    /**
     * 端口(PK)
     */
    public final static String port = "PORT";

    /**
     * 安装路径
     */
    public final static String installPath = "INSTALL_PATH";

    public final static int installPathLength = 150;

    /**
     * 主版本号
     */
    public final static String mainVersion = "MAIN_VERSION";

    public final static int mainVersionLength = 10;

    /**
     * 日期版本号
     */
    public final static String dateVersion = "DATE_VERSION";

    /**
     * mainVersion at 10 and dateVersion at 16 repeat in the list, upgrade log and pack file
     * classes.
     */
    public final static int dateVersionLength = 16;

    /**
     * 所属系统主程序包名
     */
    public final static String mainRunJarPackFile = "MAIN_RUN_JAR_PACK_FILE";

    public final static int mainRunJarPackFileLength = 40;

    /**
     * 当前状态[0]
     * <p>
     * (在线,在线),(下线,下线),(升级中,升级中),(未安装,未安装),(已安装,已安装),(启动中,启动中),(关停中,关停中),(勿升级,勿升级)
     */
    public final static String status = "STATUS";

    /**
     * 初始化上传文件id
     */
    public final static String initPackFileId = "INIT_PACK_FILE_ID";

    /**
     * 最后一次运行概况更新时间
     */
    public final static String lastUpdate = "LAST_UPDATE";

    /**
     * 配置是否需要更新
     */
    public final static String configUpgrade = "CONFIG_UPGRADE";
}
