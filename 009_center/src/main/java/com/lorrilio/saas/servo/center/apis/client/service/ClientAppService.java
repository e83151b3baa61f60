package com.lorrilio.saas.servo.center.apis.client.service;

import com.lorrilio.saas.servo.center.domain.model.domain.SvClientApp;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientAppHttp;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientAppJvm;

import java.util.List;

/**
 * Application records per client ip. In the shown implementation, the three save methods silently
 * ignore a null argument instead of failing.
 */
public interface ClientAppService {

	/**
	 * 获取应用程序列表
	 * @param ip
	 * @return
	 */
	public List<SvClientApp> getClientAppByIp(String ip);

	/**
	 * 根据appId获取应用对象
	 * @param appId
	 * @return
	 */
	public SvClientApp getClientApp(String appId);

	/**
	 * 修改应用对象状态
	 * @param id
	 * @param status
	 * @param errmsg
	 * @return
	 */
	public int updateClientApp(String id, int status,String errmsg);

	/**
	 * 保存客户端http请求统计信息
	 */
	public void saveAppHttpRequestInfo(SvClientAppHttp h);

	/**
	 * 保存应用jvm信息
	 */
	public void saveAppJvmInfo(SvClientAppJvm h);

	/**
	 * 保存应用信息
	 * @param svClientApp
	 */
	public void saveClientAppInfo(SvClientApp svClientApp);
}
