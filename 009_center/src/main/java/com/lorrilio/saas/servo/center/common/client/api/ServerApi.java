/*
 * Queries and controls one managed server: hardware and network readings, process and netstat
 * lists, firewall rules, network checks and client initialisation. Every call goes through BaseApi
 * to "/servo/client/server/", and each reply parses into a ServerResult from which the calling
 * method picks the one field it asked for. Instances come from init, either from a stored SvClient
 * or from a bare ip and port; the latter has no transfer MAC, so its requests carry no token
 * header. Failures surface as exceptions from BaseApi, except in getInfo.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.api.bean.server.FirewallBean;
import com.lorrilio.saas.servo.api.bean.server.MemoryBean;
import com.lorrilio.saas.servo.api.bean.server.NetBean;
import com.lorrilio.saas.servo.api.bean.server.NetCheckBean;
import com.lorrilio.saas.servo.api.bean.server.NetstatBean;
import com.lorrilio.saas.servo.api.bean.server.ProcBean;
import com.lorrilio.saas.servo.api.bean.server.ProcessBean;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.api.bean.server.TcpBean;
import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.common.client.result.ServerResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.servo.base.comon.utils.ServoUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerApi extends BaseApi {

	private ServerApi(SvClient client){
		this.setBaseUrl("/servo/client/server/");
		this.setClient(client);
		this.setTypeToken( new TypeToken<BaseResult<ServerResult>>(){});
	}

	public static ServerApi init(SvClient client){
		return new ServerApi(client);
	}

	/**
	 * Builds a fresh SvClient holding only ip and port; with no transfer MAC set,
	 * buildRequestHeader returns an empty map.
	 */
	public static ServerApi init(String ip, int port){
		SvClient client = new SvClient();
		client.setIp(ip);
		client.setPort(port);
		return new ServerApi(client);
	}

	/**
	 * Sends the client's own ip as a parameter. Any exception, whether a network failure or a
	 * nonzero reply code, becomes a null return, so callers must check for null rather than catch.
	 */
	public ServerResult getInfo() {
		Map<String, String> map = new HashMap<>();
		map.put("ip", this.getClient().getIp());
		try {
			return doGet("info.htm", map);
		} catch (Exception  e) {
			return null;
		}
	}

	/**
	 * Unlike getInfo, this and the other getters let exceptions from doGet pass through to the
	 * caller.
	 */
	public ServerBean getServer() {
		ServerResult se = doGet("server.htm", null);
		return se.getServer();
	}

	public CpuBean getCpu() {
		ServerResult se = doGet("cpu.htm", null);
		return se.getCpu();
	}

	public List<CpuBean> getCpuList() {
		ServerResult se = doGet("cpuList.htm", null);
		return se.getCpuList();
	}

	public MemoryBean getMemory() {
		ServerResult se = doGet("memory.htm", null);
		return se.getMemory();
	}

	/**
	 * Like getInfo, this sends the target client's ip so the reply concerns that address.
	 */
	public NetBean getNet() {
		Map<String, String> map = new HashMap<>();
		map.put("ip", this.getClient().getIp());
		ServerResult se = doGet("net.htm", map);
		return se.getNet();
	}
	
	public List<NetBean> getNetList() {
		ServerResult se = doGet("netList.htm",null);
		return se.getNetList();
	}
	
	public DiskBean getDisk() {
		ServerResult se = doGet("disk.htm",null);
		return se.getDisk();
	}

	public List<DiskBean> getDiskList() {
		ServerResult se = doGet("diskList.htm",null);
		return se.getDiskList();
	}
	
	public TcpBean getTcp() {
		ServerResult se = doGet("tcp.htm", null);
		return se.getTcp();
	}
	
	/**
	 * 获取进程信息
	 */
	public List<ProcBean> getProcessList(){
		ServerResult se = doGet("processList.htm", null);
		return se.getProcessList();
	}
	
	/**
	 * 获取java进程信息
	 */
	public List<ProcBean> getJavaProcList(){
		ServerResult se = doGet("javaProcList.htm", null);
		return se.getJavaProcList();
	}
	
	/**
	 * 网络检测
	 */
	public void netCheck(String startIp,List<SvClient> list) {
		List<NetCheckBean> li = new ArrayList<>();
		for (SvClient se : list) {
			li.add( new NetCheckBean(startIp,se.getIp(), se.getPort()));
		}
		doPost("netCheck.htm", li);
	}
	
	/**
	 * 初始化客户端
	 */
	public void doInit(String servoPort){
		Map<String, String> map = new HashMap<>();
		map.put("port", servoPort);
		String time= System.currentTimeMillis()+"";
		map.put("time", time);
		doGet("init.htm", map);
	}
	
	public List<FirewallBean> getFirewallList() {
		ServerResult se = doGet("firewallList.htm",null);
		return se.getFirewallList();
	}
	
	/***
	 * 
	 * @param name  应用名称
	 * @param port  端口
	 * @param type  协议类型
	 * @param optType  操作类型
	 */
	public void modifyFirewallPort(String name, String port, int type, int optType) {
		// Both type and optType must be 1 or 2, checked before any request is made; for example
		// type 3 throws the protocol-type error and nothing is sent.
		if (!Arrays.asList(1, 2).contains(type)) {
			BaseException.throwException("协议类型错误");
		}
		if (!Arrays.asList(1, 2).contains(optType)) {
			BaseException.throwException("操作类型错误");
		}

		HashMap<String, String> params = new HashMap<>();
		// Only the name is encoded with ServoUtils.encodeStr; port and the two numeric codes go as
		// plain strings.
		params.put("name", ServoUtils.encodeStr(name));
		params.put("port", port);
		params.put("type", String.valueOf(type));
		params.put("optType", String.valueOf(optType));
		doGet("modifyFirewallPort.htm", params);
	}
	
	public List<ProcessBean> getProcessBeanList() {
		ServerResult se = doGet("getProcessList.htm", null);
		return se.getProcessBeanList();
	}
	
	/**
	 * The pid is sent as its decimal string; a nonzero reply code is thrown as an exception.
	 */
	public void killProcess(int pid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("pid", String.valueOf(pid));
		ServerResult se = doGet("killProcess.htm", params);
	}
	
	public List<NetstatBean> getNetstatList() {
		ServerResult se = doGet("getNetstatList.htm", null);
		return se.getNetstatList();
	}
}
