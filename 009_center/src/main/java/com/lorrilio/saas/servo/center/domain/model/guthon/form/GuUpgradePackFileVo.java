/*
 * Query form for upgrade package files, holding the filters a search can use: project, pack type,
 * upload date, system, namespace, main version, web port, build type, basic flag and environment.
 * Apart from the strings, every filter is a wrapper type or a Date, so each one can be left null,
 * which is distinct from a value of 0.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

import java.util.Date;

/**
 * 升级包查询表单
 */
public class GuUpgradePackFileVo extends BaseVo {

	private String projectId;
	// 9999:除安装包外的全部
	private Integer packType;
	/**
	 * uploadDate is a java.util.Date, so it carries a time of day as well as the date.
	 */
	private Date uploadDate;
	private String systemId;
	private String namespace;
	private String mainVersion;
	private Integer webPort;
	private Integer buildType;
	/**
	 * isBasic has the same Integer type as the isBasic field on the package file entity.
	 */
	private Integer isBasic;
	private String envId;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public Integer getPackType() {
		return packType;
	}

	public void setPackType(Integer packType) {
		this.packType = packType;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getMainVersion() {
		return mainVersion;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}

	public Integer getWebPort() {
		return webPort;
	}

	public void setWebPort(Integer webPort) {
		this.webPort = webPort;
	}

	public Integer getBuildType() {
		return buildType;
	}

	public void setBuildType(Integer buildType) {
		this.buildType = buildType;
	}

	public Integer getIsBasic() {
		return isBasic;
	}

	public void setIsBasic(Integer isBasic) {
		this.isBasic = isBasic;
	}

	public String getEnvId() {
		return envId;
	}

	public void setEnvId(String envId) {
		this.envId = envId;
	}
}
