/*
 * Names the columns of a system group record in three parts: its own id, name and master system;
 * the environment, type, project and namespace it belongs to, which its Javadoc marks as redundant
 * copies; and connection settings for a configuration server, a file server and a cache server.
 * Port and database-number columns have no length constant. Cache hosts come as one single-mode
 * host plus three numbered cluster host and port pairs. A fourth cluster node would need new
 * constants here and in GuUpgradePackFileColumn, which mirrors this block.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.column;

/**
 * 系统分组信息
 */
public abstract class GuSystemGroupColumn {
    /**
     * 分组ID(PK)
     */
    public final static String groupId = "GROUP_ID";

    /**
     * GROUP_ID is 12 wide here and in GuSystemListColumn, while the SYS_GROUP_ID keys in the
     * install, list and log classes allow 50.
     */
    public final static int groupIdLength = 12;

    /**
     * 分组名称
     */
    public final static String groupName = "GROUP_NAME";

    public final static int groupNameLength = 80;

    /**
     * 所属环境ID
     */
    public final static String envId = "ENV_ID";

    /**
     * This is the same 12 as envIdLength in GuProjectEnvColumn, the environment this column refers
     * to by its Javadoc.
     */
    public final static int envIdLength = 12;

    /**
     * 所属环境类型(冗余)
     */
    public final static String envType = "ENV_TYPE";

    /**
     * 所属项目ID(冗余)
     */
    public final static String projectId = "PROJECT_ID";

    /**
     * This is a copy of the owning project's id; its width of 10 matches GuProjectColumn, so the
     * two change together.
     */
    public final static int projectIdLength = 10;

    /**
     * 主应用标识
     */
    public final static String masterSystemId = "MASTER_SYSTEM_ID";

    /**
     * 40 is used for MASTER_SYSTEM_ID here, in GuSystemListColumn and in GuUpgradePackFileColumn,
     * and it equals the systemIdLength of those last two classes.
     */
    public final static int masterSystemIdLength = 40;

    /**
     * 命名空间(冗余)
     */
    public final static String namespace = "NAMESPACE";

    public final static int namespaceLength = 30;

    /**
     * 备注
     */
    public final static String remark = "REMARK";

    public final static int remarkLength = 200;

    /**
     * 添加时间
     */
    public final static String addTime = "ADD_TIME";

    /**
     * Nacos服务器地址
     */
    public final static String nacosIps = "NACOS_IPS";

    /**
     * This starts the connection block. Its names and lengths are repeated one for one in
     * GuUpgradePackFileColumn from nacosIps through redisClusterPort3. A length changed here and
     * not there leaves the two sets unequal.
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
     * The single-mode host allows 250, while each cluster host below allows 30. Every host has a
     * port column beside it with no length constant.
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
     * This is the third and last cluster host; REDIS_CLUSTER_PORT3 after it, like every port
     * column here, has no length constant.
     */
    public final static int redisClusterHost3Length = 30;

    /**
     * Redis Cluster数据库端口3
     */
    public final static String redisClusterPort3 = "REDIS_CLUSTER_PORT3";
}
