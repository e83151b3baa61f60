package com.lorrilio.saas.servo.center.apis.client.service;

/**
 * Only bulk deletion by ip is exposed here.
 */
public interface ClientProcessService {

	/**
	 * 删除进程表某一IP地址下的所有的进程
	 * @param ip
	 * @return
	 */
	public int delClientProcess(String ip);
}
