/*
 * Form object carrying the settings of one system group: id, name and remark, a namespace, the
 * nacos addresses and namespace, a file-service URL and IP, and a set of redis connection fields.
 * Each field has a plain getter and setter with no trimming, no checks and no links between
 * fields, so values reach the reader exactly as submitted.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 系统分组配置表单
 */
public class GuSystemGroupVo extends BaseVo {

	private String groupId;
	private String groupName;
	private String remark;
	private String namespace;
	/**
	 * nacosIps is a single string even though its name is plural; this class neither splits nor
	 * checks it.
	 */
	private String nacosIps;
	private String nacosNamespace;
	private String fsUrl;
	private String fsIp;
	/**
	 * Setting redisMode does not clear or check the host, master or cluster fields, so one form
	 * can hold values for more than one mode at once.
	 */
	private String redisMode;
	private String redisHost;
	/**
	 * Port and database number use Integer rather than int, so an omitted value stays null instead
	 * of becoming 0, and readers must check for null before unboxing.
	 */
	private Integer redisPort;
	private Integer redisDb;
	private String redisMaster;
	/**
	 * Cluster nodes are three fixed numbered slots, where host 1 pairs with port 1 and so on;
	 * there is no field for a fourth node, and an unused slot simply stays null.
	 */
	private String redisClusterHost1;
	private String redisClusterHost2;
	private String redisClusterHost3;
	private Integer redisClusterPort1;
	private Integer redisClusterPort2;
	private Integer redisClusterPort3;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getNacosIps() {
		return nacosIps;
	}

	public void setNacosIps(String nacosIps) {
		this.nacosIps = nacosIps;
	}

	public String getNacosNamespace() {
		return nacosNamespace;
	}

	public void setNacosNamespace(String nacosNamespace) {
		this.nacosNamespace = nacosNamespace;
	}

	public String getFsUrl() {
		return fsUrl;
	}

	public void setFsUrl(String fsUrl) {
		this.fsUrl = fsUrl;
	}

	public String getFsIp() {
		return fsIp;
	}

	public void setFsIp(String fsIp) {
		this.fsIp = fsIp;
	}

	public String getRedisMode() {
		return redisMode;
	}

	public void setRedisMode(String redisMode) {
		this.redisMode = redisMode;
	}

	public String getRedisHost() {
		return redisHost;
	}

	public void setRedisHost(String redisHost) {
		this.redisHost = redisHost;
	}

	public Integer getRedisPort() {
		return redisPort;
	}

	public void setRedisPort(Integer redisPort) {
		this.redisPort = redisPort;
	}

	public Integer getRedisDb() {
		return redisDb;
	}

	public void setRedisDb(Integer redisDb) {
		this.redisDb = redisDb;
	}

	public String getRedisMaster() {
		return redisMaster;
	}

	public void setRedisMaster(String redisMaster) {
		this.redisMaster = redisMaster;
	}

	public String getRedisClusterHost1() {
		return redisClusterHost1;
	}

	public void setRedisClusterHost1(String redisClusterHost1) {
		this.redisClusterHost1 = redisClusterHost1;
	}

	public String getRedisClusterHost2() {
		return redisClusterHost2;
	}

	public void setRedisClusterHost2(String redisClusterHost2) {
		this.redisClusterHost2 = redisClusterHost2;
	}

	public String getRedisClusterHost3() {
		return redisClusterHost3;
	}

	public void setRedisClusterHost3(String redisClusterHost3) {
		this.redisClusterHost3 = redisClusterHost3;
	}

	public Integer getRedisClusterPort1() {
		return redisClusterPort1;
	}

	public void setRedisClusterPort1(Integer redisClusterPort1) {
		this.redisClusterPort1 = redisClusterPort1;
	}

	public Integer getRedisClusterPort2() {
		return redisClusterPort2;
	}

	public void setRedisClusterPort2(Integer redisClusterPort2) {
		this.redisClusterPort2 = redisClusterPort2;
	}

	public Integer getRedisClusterPort3() {
		return redisClusterPort3;
	}

	public void setRedisClusterPort3(Integer redisClusterPort3) {
		this.redisClusterPort3 = redisClusterPort3;
	}
}
