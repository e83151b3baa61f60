/*
 * Base entity for an uploaded upgrade package file, keyed by a Long pkid. Besides the upload
 * record itself (original name, save path, size, uploader, upload date, remark), it carries system
 * identity, versions, build and pack type, process and config names, web port and servlet path,
 * environment, nacos, file-service, redis and database settings, and a display name and logo.
 * Every String setter passes null through and trims; Integer, Long and Date values are stored as
 * given. No setter checks or derives one field from another.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * GU_UPGRADE_PACK_FILE 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractGuUpgradePackFile extends BaseModel {

	/**
	 * 主键
	 */
	private Long pkid;
	/**
	 * orgFileName and savePath are independent strings; nothing here ties the stored path to the
	 * original name.
	 */
	private String orgFileName;
	private String savePath;
	/**
	 * packType has no code list in this class; the 9999 noted on the query form gets no special
	 * handling here.
	 */
	private Integer packType;
	private String projectId;
	/**
	 * The uploader's userId and userName are stored separately, and nothing checks that the name
	 * matches the id.
	 */
	private String userId;
	private String userName;
	/**
	 * uploadDate keeps the time of day as well as the date.
	 */
	private Date uploadDate;
	/**
	 * fileSize and fileSizeName are set separately: setFileSize(2048L) leaves fileSizeName
	 * unchanged, so callers must set both to keep them matching.
	 */
	private Long fileSize;
	private String fileSizeName;
	/**
	 * systemId and namespace are stored directly and are not derived from packId or the file name.
	 */
	private String systemId;
	private String namespace;
	private String mainVersion;
	private String dateVersion;
	/**
	 * exportDate is a trimmed String, unlike the Date-typed uploadDate, so its format is whatever
	 * the caller supplies.
	 */
	private String exportDate;
	/**
	 * buildType is an Integer with no code list here; prdVersion and runVersion beside it are
	 * plain trimmed strings.
	 */
	private Integer buildType;
	private String prdVersion;
	private String runVersion;
	/**
	 * mainRunJarPackFile is a single trimmed string, and no file check is made when it is set.
	 */
	private String mainRunJarPackFile;
	/**
	 * packId is a String separate from the numeric pkid key; the setters never copy one into the
	 * other.
	 */
	private String packId;
	/**
	 * procName and confName have the same names and trimming as the fields on the upgrade log.
	 */
	private String procName;
	private String confName;
	/**
	 * webPort is an Integer with no range check, so null, 0 and values above 65535 are all
	 * accepted.
	 */
	private Integer webPort;
	private String servletPath;
	/**
	 * envId and envType are stored here directly rather than looked up, so they keep whatever
	 * values were set even if the environment row changes later.
	 */
	private String envId;
	private Integer envType;
	/**
	 * The nacos and file-service settings each come as an address, a user and a password; both
	 * passwords are trimmed like every other string.
	 */
	private String nacosIps;
	private String nacosNamespace;
	private String nacosUser;
	private String nacosPass;
	private String fsUrl;
	private String fsIp;
	private String fsUser;
	private String fsPass;
	/**
	 * The redis fields follow the system group form: a mode, a single host with port, password and
	 * database, a master name, and three fixed cluster host and port slots. Setting the mode does
	 * not clear or check the others.
	 */
	private String redisMode;
	private String redisHost;
	private Integer redisPort;
	private String redisPass;
	private Integer redisDb;
	private String redisMaster;
	private String redisClusterHost1;
	private Integer redisClusterPort1;
	private String redisClusterHost2;
	private Integer redisClusterPort2;
	private String redisClusterHost3;
	private Integer redisClusterPort3;
	/**
	 * isDelete is stored as given; setting it changes only this field and removes nothing.
	 */
	private Integer isDelete;
	/**
	 * isBasic has the same Integer type as isBasic on the system list entity and on the query
	 * form.
	 */
	private Integer isBasic;
	/**
	 * Database user, password, URL and driver are all trimmed strings, so surrounding spaces in
	 * any of them are dropped.
	 */
	private String dbUser;
	private String dbPass;
	private String dbUrl;
	private String dbDriver;
	/**
	 * packTaskId is a trimmed String that is independent of packId and pkid.
	 */
	private String packTaskId;
	/**
	 * sysLogoName and sysDisName are trimmed like the rest, so a value of only spaces becomes an
	 * empty string, not null.
	 */
	private String sysLogoName;
	private String sysDisName;
	/**
	 * masterSystemId is a trimmed string, and no link to another row is enforced.
	 */
	private String masterSystemId;
	/**
	 * packRemark is the only free-text note field; because it is trimmed, leading and trailing
	 * blank lines are dropped.
	 */
	private String packRemark;
	public Long getPkid() {
		return pkid;
	}

	public void setPkid(Long pkid) {
		this.pkid = pkid;
	}

	public String getOrgFileName() {
		return orgFileName;
	}

	public void setOrgFileName(String orgFileName) {
		// Trimming drops spaces at either end of the original file name, so " app.zip " is stored
		// as "app.zip".
		this.orgFileName = orgFileName == null ? null : orgFileName.trim();
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath == null ? null : savePath.trim();
	}

	public Integer getPackType() {
		return packType;
	}

	public void setPackType(Integer packType) {
		this.packType = packType;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId == null ? null : projectId.trim();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId == null ? null : userId.trim();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? null : userName.trim();
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		// fileSize is a Long, so a null here is stored as null, not 0.
		this.fileSize = fileSize;
	}

	public String getFileSizeName() {
		return fileSizeName;
	}

	public void setFileSizeName(String fileSizeName) {
		this.fileSizeName = fileSizeName == null ? null : fileSizeName.trim();
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId == null ? null : systemId.trim();
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace == null ? null : namespace.trim();
	}

	public String getMainVersion() {
		return mainVersion;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion == null ? null : mainVersion.trim();
	}

	public String getDateVersion() {
		return dateVersion;
	}

	public void setDateVersion(String dateVersion) {
		this.dateVersion = dateVersion == null ? null : dateVersion.trim();
	}

	public String getExportDate() {
		return exportDate;
	}

	public void setExportDate(String exportDate) {
		this.exportDate = exportDate == null ? null : exportDate.trim();
	}

	public Integer getBuildType() {
		return buildType;
	}

	public void setBuildType(Integer buildType) {
		this.buildType = buildType;
	}

	public String getPrdVersion() {
		return prdVersion;
	}

	public void setPrdVersion(String prdVersion) {
		this.prdVersion = prdVersion == null ? null : prdVersion.trim();
	}

	public String getRunVersion() {
		return runVersion;
	}

	public void setRunVersion(String runVersion) {
		this.runVersion = runVersion == null ? null : runVersion.trim();
	}

	public String getMainRunJarPackFile() {
		return mainRunJarPackFile;
	}

	public void setMainRunJarPackFile(String mainRunJarPackFile) {
		this.mainRunJarPackFile = mainRunJarPackFile == null ? null : mainRunJarPackFile.trim();
	}

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId == null ? null : packId.trim();
	}

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName == null ? null : procName.trim();
	}

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName == null ? null : confName.trim();
	}

	public Integer getWebPort() {
		return webPort;
	}

	public void setWebPort(Integer webPort) {
		this.webPort = webPort;
	}

	public String getServletPath() {
		return servletPath;
	}

	public void setServletPath(String servletPath) {
		this.servletPath = servletPath == null ? null : servletPath.trim();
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
		this.envType = envType;
	}

	public String getNacosIps() {
		return nacosIps;
	}

	public void setNacosIps(String nacosIps) {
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
		this.redisClusterPort3 = redisClusterPort3;
	}

	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public Integer getIsBasic() {
		return isBasic;
	}

	public void setIsBasic(Integer isBasic) {
		this.isBasic = isBasic;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser == null ? null : dbUser.trim();
	}

	public String getDbPass() {
		return dbPass;
	}

	public void setDbPass(String dbPass) {
		this.dbPass = dbPass == null ? null : dbPass.trim();
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl == null ? null : dbUrl.trim();
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver == null ? null : dbDriver.trim();
	}

	public String getPackTaskId() {
		return packTaskId;
	}

	public void setPackTaskId(String packTaskId) {
		this.packTaskId = packTaskId == null ? null : packTaskId.trim();
	}

	public String getSysLogoName() {
		return sysLogoName;
	}

	public void setSysLogoName(String sysLogoName) {
		this.sysLogoName = sysLogoName == null ? null : sysLogoName.trim();
	}

	public String getSysDisName() {
		return sysDisName;
	}

	public void setSysDisName(String sysDisName) {
		this.sysDisName = sysDisName == null ? null : sysDisName.trim();
	}

	public String getMasterSystemId() {
		return masterSystemId;
	}

	public void setMasterSystemId(String masterSystemId) {
		this.masterSystemId = masterSystemId == null ? null : masterSystemId.trim();
	}

	public String getPackRemark() {
		return packRemark;
	}

	public void setPackRemark(String packRemark) {
		this.packRemark = packRemark == null ? null : packRemark.trim();
	}
}
