/*
 * Names the columns of an upgrade package record. These cover file name, stored path and size,
 * owning project and system, versions, build data, and target environment. The record also holds a
 * full copy of the connection block from GuSystemGroupColumn, database settings and display names.
 * It is the widest column set here and overlaps the others: SYSTEM_ID, MASTER_SYSTEM_ID,
 * SERVLET_PATH and the database columns reappear in GuSystemListColumn, and ENV_ID and ENV_TYPE
 * appear in the environment classes. Every value is a compile-time constant, so code compiled
 * against an old value keeps it until rebuilt.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 升级包文件信息
 */
public abstract class GuUpgradePackFileColumn {
    /**
     * 主键(PK)
     */
    public final static String pkid = "PKID";

    /**
     * 原始文件名称
     */
    public final static String orgFileName = "ORG_FILE_NAME";

    public final static int orgFileNameLength = 200;

    /**
     * 文件保存路径
     */
    public final static String savePath = "SAVE_PATH";

    public final static int savePathLength = 200;

    /**
     * 包类型[3]
     * <p>
     * (基础包,基础包),(动态包,动态包),(静态包,静态包),(文件包,文件包),(增量包,增量包),(动态或静态包,动态或静态包),(动态或静态或文件包,动态或静态或文件包)
     */
    public final static String packType = "PACK_TYPE";

    /**
     * 所属项目ID
     */
    public final static String projectId = "PROJECT_ID";

    /**
     * 10 is the PROJECT_ID width in every class here that declares it.
     */
    public final static int projectIdLength = 10;

    /**
     * 添加人ID
     */
    public final static String userId = "USER_ID";

    public final static int userIdLength = 30;

    /**
     * 添加人名称
     */
    public final static String userName = "USER_NAME";

    public final static int userNameLength = 30;

    /**
     * 添加时间
     */
    public final static String uploadDate = "UPLOAD_DATE";

    /**
     * 文件大小/字节数
     */
    public final static String fileSize = "FILE_SIZE";

    /**
     * 文件大小显示
     */
    public final static String fileSizeName = "FILE_SIZE_NAME";

    /**
     * FILE_SIZE holds the byte count with no length constant, while FILE_SIZE_NAME is its display
     * text, limited to 30.
     */
    public final static int fileSizeNameLength = 30;

    /**
     * 所属应用系统ID
     */
    public final static String systemId = "SYSTEM_ID";

    /**
     * 40 equals systemIdLength in GuSystemListColumn and masterSystemIdLength below.
     */
    public final static int systemIdLength = 40;

    /**
     * 所属命名空间
     */
    public final static String namespace = "NAMESPACE";

    public final static int namespaceLength = 30;

    /**
     * 升级包主版本号
     */
    public final static String mainVersion = "MAIN_VERSION";

    public final static int mainVersionLength = 10;

    /**
     * 升级包日期版本号
     */
    public final static String dateVersion = "DATE_VERSION";

    /**
     * dateVersion is 16 while exportDate below is 18, so the two date-like strings differ in
     * width.
     */
    public final static int dateVersionLength = 16;

    /**
     * 导出日期
     */
    public final static String exportDate = "EXPORT_DATE";

    /**
     * EXPORT_DATE has a length as a text column, unlike UPLOAD_DATE above, which has none.
     */
    public final static int exportDateLength = 18;

    /**
     * 构建类型
     */
    public final static String buildType = "BUILD_TYPE";

    /**
     * 构建时基础版本号
     */
    public final static String prdVersion = "PRD_VERSION";

    public final static int prdVersionLength = 30;

    /**
     * 安装后基础版本号
     */
    public final static String runVersion = "RUN_VERSION";

    public final static int runVersionLength = 30;

    /**
     * 包含的主程序包包名
     */
    public final static String mainRunJarPackFile = "MAIN_RUN_JAR_PACK_FILE";

    /**
     * 40 is the same width as MAIN_RUN_JAR_PACK_FILE in GuSystemInstallColumn.
     */
    public final static int mainRunJarPackFileLength = 40;

    /**
     * 升级包ID
     */
    public final static String packId = "PACK_ID";

    /**
     * PACK_ID, 40 wide, is a separate column from the PKID key declared first in this class.
     */
    public final static int packIdLength = 40;

    /**
     * 进程名称
     */
    public final static String procName = "PROC_NAME";

    public final static int procNameLength = 200;

    /**
     * 配置名称
     */
    public final static String confName = "CONF_NAME";

    /**
     * procName and confName at 200 each match GuSystemUpgradeLogColumn.
     */
    public final static int confNameLength = 200;

    /**
     * WEB访问端口
     */
    public final static String webPort = "WEB_PORT";

    /**
     * servletPath
     */
    public final static String servletPath = "SERVLET_PATH";

    /**
     * The width is 40 here against 50 for SERVLET_PATH in GuSystemListColumn; WEB_PORT above has
     * no length constant.
     */
    public final static int servletPathLength = 40;

    /**
     * 所属ENV_ID
     */
    public final static String envId = "ENV_ID";

    /**
     * 12 matches envIdLength in GuProjectEnvColumn and GuSystemGroupColumn.
     */
    public final static int envIdLength = 12;

    /**
     * 所属环境类型[1]
     * <p>
     * (SIT环境,SIT环境)
     */
    public final static String envType = "ENV_TYPE";

    /**
     * Nacos服务器地址
     */
    public final static String nacosIps = "NACOS_IPS";

    /**
     * From nacosIps through redisClusterPort3, the names and lengths equal GuSystemGroupColumn one
     * for one, so a change to either block must be made in both to keep them equal.
     */
    public final static int nacosIpsLength = 250;

    /**
     * Nacos服务器Namespace
     */
    public final static String nacosNamespace = "NACOS_NAMESPACE";

    public final static int nacosNamespaceLength = 40;

    /**
     * Nacos用户
     */
    public final static String nacosUser = "NACOS_USER";

    public final static int nacosUserLength = 30;

    /**
     * Nacos密码
     */
    public final static String nacosPass = "NACOS_PASS";

    public final static int nacosPassLength = 30;

    /**
     * 文件系统服务器URL
     */
    public final static String fsUrl = "FS_URL";

    public final static int fsUrlLength = 150;

    /**
     * 文件系统服务器IP
     */
    public final static String fsIp = "FS_IP";

    public final static int fsIpLength = 30;

    /**
     * 文件系统服务器用户
     */
    public final static String fsUser = "FS_USER";

    public final static int fsUserLength = 30;

    /**
     * 文件系统服务器密码
     */
    public final static String fsPass = "FS_PASS";

    public final static int fsPassLength = 50;

    /**
     * Redis模式
     */
    public final static String redisMode = "REDIS_MODE";

    public final static int redisModeLength = 20;

    /**
     * Redis Single Host
     */
    public final static String redisHost = "REDIS_HOST";

    /**
     * The single-mode host allows 250, against 30 for each of the three cluster hosts below.
     */
    public final static int redisHostLength = 250;

    /**
     * Redis Single 数据库端口
     */
    public final static String redisPort = "REDIS_PORT";

    /**
     * Redis 密码
     */
    public final static String redisPass = "REDIS_PASS";

    public final static int redisPassLength = 30;

    /**
     * Redis 数据库
     */
    public final static String redisDb = "REDIS_DB";

    /**
     * Redis Master
     */
    public final static String redisMaster = "REDIS_MASTER";

    public final static int redisMasterLength = 30;

    /**
     * Redis Cluster数据库IP1
     */
    public final static String redisClusterHost1 = "REDIS_CLUSTER_HOST1";

    public final static int redisClusterHost1Length = 30;

    /**
     * Redis Cluster数据库端口1
     */
    public final static String redisClusterPort1 = "REDIS_CLUSTER_PORT1";

    /**
     * Redis Cluster数据库IP2
     */
    public final static String redisClusterHost2 = "REDIS_CLUSTER_HOST2";

    public final static int redisClusterHost2Length = 30;

    /**
     * Redis CLuster数据库端口2
     */
    public final static String redisClusterPort2 = "REDIS_CLUSTER_PORT2";

    /**
     * Redis Cluster数据库IP3
     */
    public final static String redisClusterHost3 = "REDIS_CLUSTER_HOST3";

    /**
     * This is the last of three cluster host and port pairs; the ports have no length constant.
     */
    public final static int redisClusterHost3Length = 30;

    /**
     * Redis Cluster数据库端口3
     */
    public final static String redisClusterPort3 = "REDIS_CLUSTER_PORT3";

    /**
     * 是否删除
     */
    public final static String isDelete = "IS_DELETE";

    /**
     * 是否是基础应用
     */
    public final static String isBasic = "IS_BASIC";

    /**
     * 数据库连接用户
     */
    public final static String dbUser = "DB_USER";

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
     * 500 is twice the 250 that GuSystemListColumn gives DB_URL, so a URL over 250 characters fits
     * here but not there.
     */
    public final static int dbUrlLength = 500;

    /**
     * 数据库连接Driver
     */
    public final static String dbDriver = "DB_DRIVER";

    public final static int dbDriverLength = 80;

    /**
     * 打包任务的交易流水
     */
    public final static String packTaskId = "PACK_TASK_ID";

    /**
     * PACK_TASK_ID is 40 wide, like PACK_ID and SYSTEM_ID.
     */
    public final static int packTaskIdLength = 40;

    /**
     * 系统logo名称
     */
    public final static String sysLogoName = "SYS_LOGO_NAME";

    /**
     * The logo name and display name both allow 150, while IS_DELETE and IS_BASIC above carry no
     * length constant.
     */
    public final static int sysLogoNameLength = 150;

    /**
     * 系统显示名称
     */
    public final static String sysDisName = "SYS_DIS_NAME";

    public final static int sysDisNameLength = 150;

    /**
     * 父应用标识
     */
    public final static String masterSystemId = "MASTER_SYSTEM_ID";

    /**
     * 40, as in GuSystemGroupColumn and GuSystemListColumn.
     */
    public final static int masterSystemIdLength = 40;

    /**
     * 包说明
     */
    public final static String packRemark = "PACK_REMARK";

    /**
     * PACK_REMARK, at 800, has the largest length of any column in these classes.
     */
    public final static int packRemarkLength = 800;
}
