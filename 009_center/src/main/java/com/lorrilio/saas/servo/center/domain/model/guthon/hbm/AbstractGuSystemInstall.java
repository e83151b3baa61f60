/*
 * Maps one installation row, keyed by system group, IP and port, with its install path, version
 * strings, status, initial package id, last update time and config-upgrade flag. The three key
 * parts are held twice, in a GuSystemInstallId object and in flat fields, and the setters keep
 * both copies in step. setId copies all three parts out, or clears them on null. The single-part
 * setters write the flat field and the matching id part, creating an id first if none exists.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstallId;

import java.util.Date;

/**
 * T_GU_SYSTEM_INSTALL 表的 实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractGuSystemInstall extends BaseModel {

	/**
	 * columns START
	 */

	/**
	 * id PK
	 * 数据库key
	 */
	private GuSystemInstallId id;

	/**
	 * sys_group_id PK
	 * 系统组id 32
	 */
	private String sysGroupId;

	/**
	 * ip PK
	 * IP地址 50
	 */
	private String ip;

	/**
	 * port PK
	 * 端口号 INTEGER
	 */
	private Integer port;

	/**
	 * install_path
	 * 安装路径 512
	 */
	private String installPath;

	/**
	 * main_version
	 * 主版本表示 50
	 */
	private String mainVersion;

	/**
	 * date_version
	 * 日期版本 50
	 */
	private String dateVersion;

	/**
	 * main_run_jar_pack_file
	 * 主进程运行配置 512
	 */
	private String mainRunJarPackFile;

	/**
	 * status
	 * 安装状态 INTEGER
	 */
	private Integer status;

	/**
	 * init_pack_file_id
	 * 初始化包ID BIGINT
	 */
	private Long initPackFileId;

	/**
	 * last_update(必填)
	 * 最后一次更新时间 DATE
	 */
	private Date lastUpdate;

	/**
	 * config_upgrade
	 * 管控配置升级 INTEGER
	 */
	private Integer configUpgrade;

	/**
	 * columns END
	 */


	public GuSystemInstallId getId() {
		return id;
	}

	public void setId(GuSystemInstallId id) {
		this.id = id;
		// The flat fields are refreshed only here. Passing null clears all three key parts, so
		// getIp, getPort and getSysGroupId return null.
		if (null != id) {
			this.sysGroupId = id.getSysGroupId();
			this.ip = id.getIp();
			this.port = id.getPort();
		} else {
			this.sysGroupId = null;
			this.ip = null;
			this.port = null;
		}
	}


	public Integer getPort() {
		return port;
	}



	public void setPort(Integer port) {
		this.port = port;
		// The id is created on demand. On a fresh object, setPort(8080) gives an id carrying that
		// port, while the sysGroupId and ip fields here stay null.
		if (null == this.id) {
			this.id = new GuSystemInstallId();
		}
		// If an id was passed to setId earlier, that same object is updated here, so a caller
		// still holding it sees the new port.
		this.id.setPort(port);
	}


	public String getIp() {
		return ip;
	}



	public void setIp(String ip) {
		// Unlike the other text setters, ip and sysGroupId are stored without trimming, so "
		// host1" keeps its space in both the flat field and the id.
		this.ip = ip;
		if (null == this.id) {
			this.id = new GuSystemInstallId();
		}
		this.id.setIp(ip);
	}


	public String getSysGroupId() {
		return sysGroupId;
	}



	public void setSysGroupId(String sysGroupId) {
		this.sysGroupId = sysGroupId;
		if (null == this.id) {
			this.id = new GuSystemInstallId();
		}
		this.id.setSysGroupId(sysGroupId);
	}


	public String getInstallPath() {
		return installPath;
	}



	public void setInstallPath(String installPath) {
		this.installPath = installPath == null ? null : installPath.trim();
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


	public String getMainRunJarPackFile() {
		return mainRunJarPackFile;
	}



	public void setMainRunJarPackFile(String mainRunJarPackFile) {
		this.mainRunJarPackFile = mainRunJarPackFile == null ? null : mainRunJarPackFile.trim();
	}


	public Integer getStatus() {
		return status;
	}



	public void setStatus(Integer status) {
		this.status = status;
	}


	public Long getInitPackFileId() {
		return initPackFileId;
	}



	public void setInitPackFileId(Long initPackFileId) {
		this.initPackFileId = initPackFileId;
	}


	public Date getLastUpdate() {
		return lastUpdate;
	}



	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}


	public Integer getConfigUpgrade() {
		return configUpgrade;
	}



	public void setConfigUpgrade(Integer configUpgrade) {
		this.configUpgrade = configUpgrade;
	}

}
