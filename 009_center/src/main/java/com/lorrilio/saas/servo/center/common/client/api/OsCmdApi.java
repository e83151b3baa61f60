/*
 * Asks a managed client to run shell-level operations: open or close firewall ports, change
 * ownership of a path, and upgrade or restart its own service. Each call is a GET through BaseApi
 * under "/servo/client/command/shell/", and replies parse into OsCmdResult. The boolean methods
 * report success only when that result equals 1.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.saas.servo.api.bean.SOCKET_TYPE;
import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.common.client.result.OsCmdResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class OsCmdApi extends BaseApi{

	private OsCmdApi(SvClient client){
		this.setBaseUrl("/servo/client/command/shell/");
		this.setClient(client);
		this.setTypeToken( new TypeToken<BaseResult<OsCmdResult>>(){});
	}
	
	public static OsCmdApi init(SvClient client){
		return new OsCmdApi(client);
	}
	
	/**
	 * 增加防火墙端口
	 */
	public boolean firewallAdd(String port) {
		// A bare port defaults to TCP.
		return firewallAdd(port, SOCKET_TYPE.TCP);
	}
	
	/**
	 * 增加防火墙端口
	 */
	public boolean firewallAdd(String port, SOCKET_TYPE st) {
		Map<String, String> map = new HashMap<>();
		map.put("port", port);
		// With a null socket type the socketType parameter is left out of the request entirely.
		if (null != st) {
			map.put("socketType", st.toString());
		}
		// A nonzero reply code throws inside doGet before getResult is read, so false here means
		// the client answered with code 0 but a result other than 1.
		OsCmdResult re = doGet("firewallAdd.htm", map);
		return re.getResult() == 1;
	}

	public boolean firewallDel(String port) {
		return firewallDel(port, SOCKET_TYPE.TCP);
	}

	public boolean firewallDel(String port, SOCKET_TYPE st) {
		Map<String, String> map = new HashMap<>();
		map.put("port", port);
		if (null != st) {
			map.put("socketType", st.toString());
		}
		OsCmdResult re = doGet("firewallDel.htm", map);
		return re.getResult() == 1;
	}

	public boolean chown(String path) {
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		OsCmdResult re = doGet("chown.htm", map);
		return re.getResult() == 1;
	}

	/**
	 * rand is passed through unchanged and the reply data is ignored, so failure shows only as an
	 * exception from a nonzero code.
	 */
	public void upgradeThisService(String rand){
		Map<String, String> map = new HashMap<>();
		map.put("rand", rand);
		doGet("upgradeThisService.htm", map);
	}
	
	public void restartThisService(){
		doGet("restartThisService.htm", null);
	}
	
	
	
}
