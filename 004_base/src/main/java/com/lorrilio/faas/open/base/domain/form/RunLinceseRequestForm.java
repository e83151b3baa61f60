/*
 * Serializable request form made only of String and boxed Integer fields, each with a plain getter
 * and setter and no checks. Any field stays null until it is set. Reading an unset Integer into an
 * int throws a NullPointerException on unboxing. The class does no parsing, so structured content
 * in fields such as systems or otherConfig is handled entirely by whoever fills and reads the
 * form.
 */
package com.lorrilio.faas.open.base.domain.form;

import java.io.Serializable;

public class RunLinceseRequestForm implements Serializable {
	/**
	 * A fixed serialVersionUID lets an older serialized form still load after fields are added or
	 * removed. Java serialization then skips unknown fields and leaves missing ones at null.
	 */
	private static final long serialVersionUID = 1L;
	private String cropId;
	private String clientId;
	private String clientName;
	private String proName;
	private String mainSystemId;
	private String mainSystemName;
	/**
	 * Boxed counts with no range check, so zero, negative and null values all pass through
	 * unchanged.
	 */
	private Integer optNums;
	private Integer orgNums;
	private String contractNo;
	private String remark;
	private String userId;
	private String userName;
	private Integer prodType;//使用环境
	private String serverId;
	private String serverIp;
	private String title;
	private Integer runType;
	/**
	 * Stored exactly as given; nothing here generates it or checks that it is unique.
	 */
	private String reqGuid;
	/**
	 * Kept as one string rather than a list, and its format is never checked here.
	 */
	private String systems;

	private String otherConfig;
	private String regCode;
	/**
	 * This flag and isOnlineOpt are Integer rather than boolean, so each has a null state besides
	 * whatever numbers callers store.
	 */
	private Integer isSingleLogin;
	private Integer isOnlineOpt;//是否在线开户

	public String getCropId() {
		return cropId;
	}

	public void setCropId(String cropId) {
		this.cropId = cropId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getMainSystemId() {
		return mainSystemId;
	}

	public void setMainSystemId(String mainSystemId) {
		this.mainSystemId = mainSystemId;
	}

	public String getMainSystemName() {
		return mainSystemName;
	}

	public void setMainSystemName(String mainSystemName) {
		this.mainSystemName = mainSystemName;
	}

	public Integer getOptNums() {
		return optNums;
	}

	public void setOptNums(Integer optNums) {
		this.optNums = optNums;
	}

	public Integer getOrgNums() {
		return orgNums;
	}

	public void setOrgNums(Integer orgNums) {
		this.orgNums = orgNums;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getProdType() {
		return prodType;
	}

	public void setProdType(Integer prodType) {
		this.prodType = prodType;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getRunType() {
		return runType;
	}

	public void setRunType(Integer runType) {
		this.runType = runType;
	}

	public String getReqGuid() {
		return reqGuid;
	}

	public void setReqGuid(String reqGuid) {
		this.reqGuid = reqGuid;
	}

	public String getSystems() {
		return systems;
	}

	public void setSystems(String systems) {
		this.systems = systems;
	}

	public String getOtherConfig() {
		return otherConfig;
	}

	public void setOtherConfig(String otherConfig) {
		this.otherConfig = otherConfig;
	}

	public String getRegCode() {
		return regCode;
	}

	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}

	public Integer getIsSingleLogin() {
		return isSingleLogin;
	}

	public void setIsSingleLogin(Integer isSingleLogin) {
		this.isSingleLogin = isSingleLogin;
	}

	public Integer getIsOnlineOpt() {
		return isOnlineOpt;
	}

	public void setIsOnlineOpt(Integer isOnlineOpt) {
		this.isOnlineOpt = isOnlineOpt;
	}
}
