/*
 * Holds one row of the system group table as a mutable bean: group identity, owning environment
 * and project, the master system id, and connection settings for a Nacos server, a configuration
 * service and Redis, including a sentinel master name and three cluster host/port pairs. Each
 * column has a private field with a plain getter and setter, and there are no cross-field checks,
 * so any mix of Redis fields can be set at once. String setters strip leading and trailing
 * whitespace and keep null as null. Integer and Date setters store the argument unchanged.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * T_GU_SYSTEM_GROUP(管控系统分组-用于支持主备架构) 表的 实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractGuSystemGroup extends BaseModel {

	/**
	 * columns START
	 */

	/**
	 * group_id
	 * 系统分组ID 32
	 */
	private String groupId;

	/**
	 * group_name
	 * 分组名称 50
	 */
	private String groupName;

	/**
	 * env_id(必填)
	 * 所属环境 32
	 */
	private String envId;

	/**
	 * env_type(必填)
	 * 执行环境 0测试,1生产 2开发 5回归
	 */
	private Integer envType;

	/**
	 * project_id
	 * 所属组织 32
	 */
	private String projectId;

	/**
	 * master_system_id
	 * 主系统ID 32
	 */
	private String masterSystemId;

	/**
	 * namespace
	 * 所属命名空间 32
	 */
	private String namespace;

	/**
	 * remark
	 * 备注 128
	 */
	private String remark;

	/**
	 * add_time
	 * 添加时间 DATE
	 */
	private Date addTime;

	/**
	 * nacos_ips
	 * 使用的nacos地址 500
	 */
	private String nacosIps;

	/**
	 * nacos_namespace
	 * 使用的nacos命名空间 32
	 */
	private String nacosNamespace;

	/**
	 * nacos_user
	 * 使用的nacos用户 32
	 */
	private String nacosUser;

	/**
	 * nacos_pass
	 * 使用的nacos密码 32
	 */
	private String nacosPass;

	/**
	 * fs_url
	 * 外部服务地址 64
	 */
	private String fsUrl;

	/**
	 * fs_ip
	 * 配置中心ip 64
	 */
	private String fsIp;

	/**
	 * fs_user
	 * 配置中心访问账号 128
	 */
	private String fsUser;

	/**
	 * fs_pass
	 * 配置中心访问密码 128
	 */
	private String fsPass;

	/**
	 * redis_mode
	 * redis模式 16
	 */
	private String redisMode;

	/**
	 * redis_host
	 * 地址 64
	 */
	private String redisHost;

	/**
	 * redis_port
	 * 端口 INTEGER
	 */
	private Integer redisPort;

	/**
	 * redis_pass
	 * 密码 128
	 */
	private String redisPass;

	/**
	 * redis_db
	 * 数据库 INTEGER
	 */
	private Integer redisDb;

	/**
	 * redis_master
	 * sentinel master名称 64
	 */
	private String redisMaster;

	/**
	 * redis_cluster_host1
	 * cluster host1 64
	 */
	private String redisClusterHost1;

	/**
	 * redis_cluster_port1
	 * cluster port1 INTEGER
	 */
	private Integer redisClusterPort1;

	/**
	 * redis_cluster_host2
	 * cluster host2 64
	 */
	private String redisClusterHost2;

	/**
	 * redis_cluster_port2
	 * cluster port2 INTEGER
	 */
	private Integer redisClusterPort2;

	/**
	 * redis_cluster_host3
	 * cluster host3 64
	 */
	private String redisClusterHost3;

	/**
	 * redis_cluster_port3
	 * cluster port3 INTEGER
	 */
	private Integer redisClusterPort3;

	/**
	 * columns END
	 */


	public String getGroupId() {
		return groupId;
	}



	public void setGroupId(String groupId) {
		// Trimming happens on every write, so " g01 " is stored as "g01". A blank string becomes
		// "" rather than null, and no length check against the 32-character column is made.
		this.groupId = groupId == null ? null : groupId.trim();
	}


	public String getGroupName() {
		return groupName;
	}



	public void setGroupName(String groupName) {
		this.groupName = groupName == null ? null : groupName.trim();
	}


	public String getEnvId() {
		return envId;
	}



	public void setEnvId(String envId) {
		this.envId = envId == null ? null : envId.trim();
	}


	public Integer getEnvType() {
		return envType;
	}



	public void setEnvType(Integer envType) {
		// Stored as given with no check against the listed codes, so an unlisted value such as 3,
		// or a null, is accepted here.
		this.envType = envType;
	}


	public String getProjectId() {
		return projectId;
	}



	public void setProjectId(String projectId) {
		this.projectId = projectId == null ? null : projectId.trim();
	}


	public String getMasterSystemId() {
		return masterSystemId;
	}



	public void setMasterSystemId(String masterSystemId) {
		// Only the id string is kept; nothing here checks that it names a system or links to that
		// system's data.
		this.masterSystemId = masterSystemId == null ? null : masterSystemId.trim();
	}


	public String getNamespace() {
		return namespace;
	}



	public void setNamespace(String namespace) {
		this.namespace = namespace == null ? null : namespace.trim();
	}


	public String getRemark() {
		return remark;
	}



	public void setRemark(String remark) {
		this.remark = remark == null ? null : remark.trim();
	}


	public Date getAddTime() {
		return addTime;
	}



	public void setAddTime(Date addTime) {
		// Keeps the same Date reference the caller passed, so later changes to that Date object
		// show through getAddTime.
		this.addTime = addTime;
	}


	public String getNacosIps() {
		return nacosIps;
	}



	public void setNacosIps(String nacosIps) {
		// Only the ends of the whole string are trimmed; separators inside a multi-address value
		// are left untouched, so " a:1,b:2 " becomes "a:1,b:2".
		this.nacosIps = nacosIps == null ? null : nacosIps.trim();
	}


	public String getNacosNamespace() {
		return nacosNamespace;
	}



	public void setNacosNamespace(String nacosNamespace) {
		this.nacosNamespace = nacosNamespace == null ? null : nacosNamespace.trim();
	}


	public String getNacosUser() {
		return nacosUser;
	}



	public void setNacosUser(String nacosUser) {
		this.nacosUser = nacosUser == null ? null : nacosUser.trim();
	}


	public String getNacosPass() {
		return nacosPass;
	}



	public void setNacosPass(String nacosPass) {
		// Passwords get the same end-trimming as the other text fields, so a password whose first
		// or last character is a space is stored without it.
		this.nacosPass = nacosPass == null ? null : nacosPass.trim();
	}


	public String getFsUrl() {
		return fsUrl;
	}



	public void setFsUrl(String fsUrl) {
		this.fsUrl = fsUrl == null ? null : fsUrl.trim();
	}


	public String getFsIp() {
		return fsIp;
	}



	public void setFsIp(String fsIp) {
		this.fsIp = fsIp == null ? null : fsIp.trim();
	}


	public String getFsUser() {
		return fsUser;
	}



	public void setFsUser(String fsUser) {
		this.fsUser = fsUser == null ? null : fsUser.trim();
	}


	public String getFsPass() {
		return fsPass;
	}



	public void setFsPass(String fsPass) {
		// The same end-trimming applies to the configuration service password.
		this.fsPass = fsPass == null ? null : fsPass.trim();
	}


	public String getRedisMode() {
		return redisMode;
	}



	public void setRedisMode(String redisMode) {
		this.redisMode = redisMode == null ? null : redisMode.trim();
	}


	public String getRedisHost() {
		return redisHost;
	}



	public void setRedisHost(String redisHost) {
		this.redisHost = redisHost == null ? null : redisHost.trim();
	}


	public Integer getRedisPort() {
		return redisPort;
	}



	public void setRedisPort(Integer redisPort) {
		// No range check is made: zero, negatives or values above 65535 are stored as given, and
		// null leaves the port unset.
		this.redisPort = redisPort;
	}


	public String getRedisPass() {
		return redisPass;
	}



	public void setRedisPass(String redisPass) {
		this.redisPass = redisPass == null ? null : redisPass.trim();
	}


	public Integer getRedisDb() {
		return redisDb;
	}



	public void setRedisDb(Integer redisDb) {
		// Stored unchanged; this class does not decide which database index is valid.
		this.redisDb = redisDb;
	}


	public String getRedisMaster() {
		return redisMaster;
	}



	public void setRedisMaster(String redisMaster) {
		this.redisMaster = redisMaster == null ? null : redisMaster.trim();
	}


	public String getRedisClusterHost1() {
		return redisClusterHost1;
	}



	public void setRedisClusterHost1(String redisClusterHost1) {
		// Each cluster node is a host field plus a separate port field. The host is trimmed here,
		// while its port is stored untouched. The three pairs are independent, so one may be set
		// without the others.
		this.redisClusterHost1 = redisClusterHost1 == null ? null : redisClusterHost1.trim();
	}


	public Integer getRedisClusterPort1() {
		return redisClusterPort1;
	}



	public void setRedisClusterPort1(Integer redisClusterPort1) {
		this.redisClusterPort1 = redisClusterPort1;
	}


	public String getRedisClusterHost2() {
		return redisClusterHost2;
	}



	public void setRedisClusterHost2(String redisClusterHost2) {
		this.redisClusterHost2 = redisClusterHost2 == null ? null : redisClusterHost2.trim();
	}


	public Integer getRedisClusterPort2() {
		return redisClusterPort2;
	}



	public void setRedisClusterPort2(Integer redisClusterPort2) {
		this.redisClusterPort2 = redisClusterPort2;
	}


	public String getRedisClusterHost3() {
		return redisClusterHost3;
	}



	public void setRedisClusterHost3(String redisClusterHost3) {
		this.redisClusterHost3 = redisClusterHost3 == null ? null : redisClusterHost3.trim();
	}


	public Integer getRedisClusterPort3() {
		return redisClusterPort3;
	}



	public void setRedisClusterPort3(Integer redisClusterPort3) {
		// This is the last of the three cluster ports. Like the others, it is a plain Integer with
		// no check that redisClusterHost3 is also set.
		this.redisClusterPort3 = redisClusterPort3;
	}

}
