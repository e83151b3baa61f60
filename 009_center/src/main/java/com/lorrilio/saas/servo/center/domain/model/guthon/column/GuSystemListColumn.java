/*
 * Names the columns of a system entry keyed, per its Javadoc, by SYS_GROUP_ID, GROUP_ID and
 * SYSTEM_ID. It also covers name, servlet path, parent system, namespace, database connection and
 * version. isBasic is the only column here without a length constant.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 系统清单
 */
public abstract class GuSystemListColumn {
    /**
     * 系统分组ID(PK)
     */
    public final static String sysGroupId = "SYS_GROUP_ID";

    public final static int sysGroupIdLength = 50;

    /**
     * 所属系统分组ID(PK)
     */
    public final static String groupId = "GROUP_ID";

    public final static int groupIdLength = 12;

    /**
     * 系统ID（唯一标识）(PK)
     */
    public final static String systemId = "SYSTEM_ID";

    public final static int systemIdLength = 40;

    /**
     * 系统名称
     */
    public final static String systemName = "SYSTEM_NAME";

    public final static int systemNameLength = 50;

    /**
     * 系统servletPath
     */
    public final static String servletPath = "SERVLET_PATH";

    /**
     * The width is 50 here, but GuUpgradePackFileColumn gives SERVLET_PATH 40, so a path longer
     * than 40 fits only this column.
     */
    public final static int servletPathLength = 50;

    /**
     * 父应用标识
     */
    public final static String masterSystemId = "MASTER_SYSTEM_ID";

    public final static int masterSystemIdLength = 40;

    /**
     * 命名空间
     */
    public final static String namespace = "NAMESPACE";

    public final static int namespaceLength = 30;

    /**
     * 是否是基础应用
     */
    public final static String isBasic = "IS_BASIC";

    /**
     * 数据库连接用户
     */
    public final static String dbUser = "DB_USER";

    /**
     * dbUser at 40, dbPass at 100 and dbDriver at 80 equal the same columns in
     * GuUpgradePackFileColumn.
     */
    public final static int dbUserLength = 40;

    /**
     * 数据库连接密码
     */
    public final static String dbPass = "DB_PASS";

    public final static int dbPassLength = 100;

    /**
     * 数据库连接URL
     */
    public final static String dbUrl = "DB_URL";

    /**
     * The width is 250 here against 500 for DB_URL in GuUpgradePackFileColumn, so a URL copied
     * from that class can exceed this length.
     */
    public final static int dbUrlLength = 250;

    /**
     * 数据库连接Driver
     */
    public final static String dbDriver = "DB_DRIVER";

    public final static int dbDriverLength = 80;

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
}
