/*
 * HTTP endpoints for managing registered servers: reading one server's state and registering it on
 * demand, running a network check between all of them, and fetching a file from one. Each looks
 * servers up by IP through ClientServoService and talks to them through ServerApi or FileCmdApi
 * built from the SvClient record.
 */
package com.lorrilio.saas.servo.center.apis.saas.server.action;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/***
 * saas云测试服务器和监控服务器管理相关
 * <br>
 */
@SuppressWarnings("unused")
@Controller
@RequestMapping("/servo/center/saas/server/*")
public class ServerAction  extends BaseMobileAction {

	@Autowired
	private ClientServoService clientService;
	

	/***
	 * 获取指定服务器状态
	 * @return
	 */
	@RequestMapping("getServerInfo.htm")
	public String getServerInfo() {
		String ip =getParameter("ip");
		SvClient client = clientService.getClient(ip);
		if(null == client) {
			/* 主动添加处理 */
			client = autoAddClient(ip);
			if(null == client) {
				return errAjaxResult("服务器["+ip+"]不存在");
			}
		}
		
		// Copied fields are then overridden: ip comes from the request, and the OS version fields
		// come from version and versionNum, with a null number sent as 0.
		ServerBean result = copyProperties(ServerBean.class, client);
		result.setIp(ip);
		// SvClient keeps the OS version as version/versionNum
		result.setOsVersion(client.getVersion());
		result.setOsVersionNum(null == client.getVersionNum() ? 0 : client.getVersionNum());
		return okAjaxResult(result);
	}

	/** 操作时，自动添加 */
	private SvClient autoAddClient(String ip) {
		// The host is told this center's own server.port, and the new client is then read back
		// from ClientServoService instead of returning the local object.
		String servoPort = environment .getProperty("server.port");
		SvClient client = new SvClient();
		client.setIp(ip);
		client.setPort(7081);
		//执行主动初始化工作
		ServerApi.init(client).doInit(servoPort);
		
		//获取
		return clientService.getClient(ip);
	}
	
	/**
	 * 服务器之间网络测试
	 * @return
	 */
	@RequestMapping("netCheck.htm")
	public String netCheck() {
		List<SvClient> clients = clientService.getClients();
		// A failure for one server is logged and the loop moves on, so the endpoint reports
		// success even if every check fails.
		for(SvClient se:clients) {
			try {
				ServerApi.init(se).netCheck(se.getIp(), clients);
			}catch (Exception e) {
				log.error("{}网络测试失败，服务未在线？ msg：{}", se.getIp(),e.getMessage());
			}
		}
		return mobileAjaxReturn();
	}

	/***
	 * 跟踪指定ip，下载对应文件
	 * url参数:
	 * ip 目标机器IP
	 * port 目标机器监听端口
	 * servlet 目标机器上服务的名称，不填则认为GET的url是一个全路径
	 * subpath 目标机器上需要下载的文件路径
	 */
	@RequestMapping("wget.htm")
	public String wget() {
		//目标文件路径
		String ip =getParameter("ip");
		String servlet =getParameter("servlet");
		String subpath =getParameter("subpath");
		String port =getParameter("port");
		if(StringUtil.isNull(port)) {
			return errAjaxResult("请传值目标服务器监听端口");
		}
		if(StringUtil.isNull(ip)) {
			return errAjaxResult("请传值目标服务器IP");
		}
		if(StringUtil.isNull(servlet)) {
			//没有值，认为：subpath是一个全路径，需要下载
			servlet = "";
		}
		subpath = StringUtil.replaceHtmlToStr(subpath);
		SvClient client = clientService.getClient(ip);
		if(null == client) {
			return errAjaxResult("服务器["+ip+"]不存在");
		}
		
		// Integer.parseInt throws NumberFormatException for a non-numeric port; the fetched text
		// is returned under the key context.
		String context = FileCmdApi.init(client).wget(subpath, servlet,Integer.parseInt(port));
		setBean("context", context);
		return mobileAjaxReturn();
	}
}
