/*
 * Carries the settings for one install request as plain fields with getters and setters, and adds
 * no checks or defaults of its own. The wrapper types leave isBasic and port null until set, while
 * the primitive packType reads 0 when it is never assigned.
 */
package com.lorrilio.saas.servo.api.bean.gusen;

import java.util.Map;

public class InstallConfBean {

	private String eventId;
	private int packType;
	private String version;

	private String ip;
	private String name;
	private String path;
	/**
	 * Boolean wrapper, so callers of isBasic() must handle null before unboxing.
	 */
	private Boolean isBasic;
	/**
	 * The three maps hold free-form configuration keyed by string with untyped values; the setters
	 * keep whatever map they are given, so later changes to that map show through the getters.
	 */
	private Map<String, Object> bootStrap;
	private Map<String, Object> applicationConf;
	private Map<String, Object> debugConf;
	private Integer port;

	private String packName;

	public String getIp() {
		return ip;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public Map<String, Object> getBootStrap() {
		return bootStrap;
	}

	public Map<String, Object> getApplicationConf() {
		return applicationConf;
	}

	public Map<String, Object> getDebugConf() {
		return debugConf;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setBootStrap(Map<String, Object> bootStrap) {
		this.bootStrap = bootStrap;
	}

	public void setApplicationConf(Map<String, Object> applicationConf) {
		this.applicationConf = applicationConf;
	}

	public void setDebugConf(Map<String, Object> debugConf) {
		this.debugConf = debugConf;
	}

	public Boolean isBasic() {
		return isBasic;
	}

	public void setIsBasic(Boolean isBasic) {
		this.isBasic = isBasic;
	}

	public String getEventId() {
		return eventId;
	}

	public int getPackType() {
		return packType;
	}

	public String getVersion() {
		return version;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
}
