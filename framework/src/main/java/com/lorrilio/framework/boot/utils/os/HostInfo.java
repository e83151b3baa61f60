/*
 * Returns the host name from the shared OSHI network parameters.
 */
package com.lorrilio.framework.boot.utils.os;

/**
 * 主机信息
 */
public class HostInfo {

	public String getName() {
		return OshiTools.getOs().getNetworkParams().getHostName();
	}
}
