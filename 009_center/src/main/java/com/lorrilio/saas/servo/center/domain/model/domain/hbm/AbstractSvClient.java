/*
 * Mapped base class for one row of SV_CLIENT, which records one client machine keyed by its ip,
 * along with its port, name, system details, client build details, timestamps, state, isDocker,
 * tranMac and memory. Every String setter trims its argument and turns null into null instead of
 * throwing. Every Integer and Date setter stores its value unchanged, so none of the documented
 * codes or units is checked here.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_CLIENT 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClient extends BaseModel {

	/**
	 * 客户端IP, 主键
	 */
	private String ip;

	/**
	 * 客户端端口
	 */
	private Integer port;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 系统类型 1linux 2windows 3mac
	 */
	private Integer osType;
	/**
	 * Free-text operating system name, kept beside the numeric osType code and trimmed on set.
	 */
	private String osName;
	/**
	 * Free-text architecture string, trimmed on set.
	 */
	private String arch;

	/**
	 * 系统版本
	 */
	private String version;

	/**
	 * 系统版本号
	 */
	private Integer versionNum;

	/**
	 * 客户端版本
	 */
	private String clientVersion;

	/**
	 * 客户端发布日期
	 */
	private String clientPublishDate;

	/**
	 * 客户端目录
	 */
	private String clientDir;

	/**
	 * 注册时间
	 */
	private Date registerTime;

	/**
	 * 最后访问时间
	 */
	private Date lastAccess;

	/**
	 * 状态 1在线 2离线
	 */
	private Integer state;
	/**
	 * Integer flag that SvClientVo also filters on. Any value is accepted.
	 */
	private Integer isDocker;
	/**
	 * Text value that is trimmed on set, like every other String field here.
	 */
	private String tranMac;

	/**
	 * 内存(GB)
	 */
	private Integer memorySize;
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		// Trimming the primary key means " host1 " and "host1" are stored as the same key. Null
		// stays null.
		this.ip = ip == null ? null : ip.trim();
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? null : name.trim();
	}

	public Integer getOsType() {
		return osType;
	}

	public void setOsType(Integer osType) {
		this.osType = osType;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName == null ? null : osName.trim();
	}

	public String getArch() {
		return arch;
	}

	public void setArch(String arch) {
		this.arch = arch == null ? null : arch.trim();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version == null ? null : version.trim();
	}

	public Integer getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(Integer versionNum) {
		this.versionNum = versionNum;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion == null ? null : clientVersion.trim();
	}

	public String getClientPublishDate() {
		return clientPublishDate;
	}

	public void setClientPublishDate(String clientPublishDate) {
		// The publish date is kept as trimmed text, not a Date, so no date parsing or format check
		// happens here.
		this.clientPublishDate = clientPublishDate == null ? null : clientPublishDate.trim();
	}

	public String getClientDir() {
		return clientDir;
	}

	public void setClientDir(String clientDir) {
		this.clientDir = clientDir == null ? null : clientDir.trim();
	}

	public Date getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(Date registerTime) {
		// Stored as given. Nothing here orders it against lastAccess.
		this.registerTime = registerTime;
	}

	public Date getLastAccess() {
		return lastAccess;
	}

	public void setLastAccess(Date lastAccess) {
		this.lastAccess = lastAccess;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		// Any Integer is accepted, not only the documented 1 online and 2 offline.
		this.state = state;
	}

	public Integer getIsDocker() {
		return isDocker;
	}

	public void setIsDocker(Integer isDocker) {
		this.isDocker = isDocker;
	}

	public String getTranMac() {
		return tranMac;
	}

	public void setTranMac(String tranMac) {
		this.tranMac = tranMac == null ? null : tranMac.trim();
	}

	public Integer getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(Integer memorySize) {
		// Whole gigabytes in an Integer, so fractional sizes cannot be held.
		this.memorySize = memorySize;
	}
}
