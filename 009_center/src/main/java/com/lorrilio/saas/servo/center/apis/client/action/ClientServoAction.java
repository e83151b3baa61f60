/*
 * Handles HTTP calls from client agents running on user servers: registration, network-check
 * results, and per-application HTTP and JVM samples. Each handler turns request parameters or a
 * JSON body into a domain entity. It stamps the entity with a generated guid or the caller's
 * address, then passes it to ClientServoService or ClientAppService to be stored. The caller is
 * identified by the request's remote address, never by a parameter. Only register catches
 * exceptions and turns them into an error result.
 */
package com.lorrilio.saas.servo.center.apis.client.action;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.lorrilio.saas.servo.api.bean.gusen.plugin.HttpInfoBean;
import com.lorrilio.saas.servo.api.bean.gusen.plugin.JvmInfoBean;
import com.lorrilio.saas.servo.api.bean.server.NetCheckBean;
import com.lorrilio.saas.servo.center.apis.client.service.ClientAppService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apis.client.utils.ClientServoTools;
import com.lorrilio.saas.servo.center.common.InstallAppUtils;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientAppHttp;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientAppJvm;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientNetCheck;
import com.lorrilio.servo.base.comon.utils.ServoUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 部署在用户服务器上的客户端提供的接口
 */

@Controller
@RequestMapping("/servo/center/client/*")
public class ClientServoAction extends BaseMobileAction{
	private static Logger log = LoggerFactory.getLogger(ClientServoAction.class);
	@Autowired
	private ClientServoService clientServoService;
	@Autowired
	private ClientAppService clientAppService;
	@RequestMapping("register.htm")
	public String register(){
		// Port is the one required parameter. Any exception in this block, including a failed
		// check or a bad number, is caught below and returned as an error result carrying its
		// message.
		String sport = getParameter("port");
		try{
			StringUtil.checkInput(sport, "端口未传值");
			// The address comes from the connection, so it is the address of whatever host opened
			// it, such as the last proxy in front of the center.
			String ip = this.getRequest().getRemoteAddr();
			// A non-numeric port such as "80a" throws NumberFormatException here, and the call
			// ends as an error.
			int port = Integer.parseInt(sport);
			String ver = getParameter("version");
			//客户端的安装路径
			String path = getParameter("clientDir");
			String datev = getParameter("publishDate");
			String strDocker = getParameter("isDocker");
			String memsize = getParameter("memsize");
			String info = getParameter("info");
			// Missing isDocker and memsize default to "0" so the parseInt calls below succeed; a
			// value that is present but not numeric still throws.
			if(StringUtil.isNull(strDocker)) { strDocker = "0";}
			if(StringUtil.isNull(memsize)) memsize = "0";
			//判断是不是dokcer容器
			int dc = Integer.parseInt(strDocker);
			// The install directory arrives URL-encoded and is decoded as UTF-8 only when it was
			// sent.
			if(StringUtil.isNotNull(path)) path = URLDecoder.decode(path, "utf-8");
			SvClient client = ClientServoTools.initClient(ip,port,ver,datev,path,dc,info);
			client.setMemorySize(Integer.parseInt(memsize));
			SvClient dbclient = clientServoService.getClient(ip);
			// Set before the branch so both the insert and the update record the time of this
			// call.
			client.setLastAccess(new Date());
			if(null == dbclient){
				//如果数据库中没有存在数据就保存数据
				clientServoService.saveEntity(client);
			}else{
				//如果已经存在，就更新数据库
				clientServoService.updateEntity(client);
			}
			return okAjaxResult(client.getTranMac());
		}catch(Exception e){
			log.error(e.getMessage(),e);
			return errAjaxResult(e.getMessage());
		}
	}	
	
	@RequestMapping("netCheckFeedback.htm")
	public String netCheckFeedback(@RequestBody List<NetCheckBean> result){
		List<SvClientNetCheck> list = new ArrayList<SvClientNetCheck>();
		for(NetCheckBean bean : result){
			SvClientNetCheck check = new SvClientNetCheck();
			this.copyProperties(check, bean);
			check.setGuid(StringUtil.numberGUID());
			list.add(check);
		}
		clientServoService.saveAllEntity(list);
		return this.mobileAjaxReturn();
	}
	
	/**
	 * Accepts the call and returns the standard response without reading or storing anything.
	 */
	@RequestMapping("eventFeedback.htm")
	public String eventFeedback(){
		return this.mobileAjaxReturn();
	}
	@RequestMapping("appHttp.htm")
	public String appHttp(@RequestBody HttpInfoBean http,HttpServletRequest request){
		SvClientAppHttp h = new SvClientAppHttp();
		h.setGuid(StringUtil.numberGUID());
		h.setCreateTime(new Date());
		h.setIp(request.getRemoteAddr());
		h.setPath(http.getPath());
		// The app id is built on the server from the caller's address and the reported path; the
		// client never sends it.
		h.setAppId(InstallAppUtils.generateAppId(h.getIp(), h.getPath()));
		h.setUrl(http.getUrl());
		h.setPageId(http.getPageId());
		h.setRequestDate(http.getRequestDate());
		h.setResponseDate(http.getResponseDate());
		h.setCost(http.getCost());
		clientAppService.saveAppHttpRequestInfo(h);
		return this.mobileAjaxReturn();
	}
	@RequestMapping("appJvm.htm")
	public String appHttp(@RequestBody JvmInfoBean jvm,HttpServletRequest request){
		SvClientAppJvm h = new SvClientAppJvm();
		h.setGuid(StringUtil.numberGUID());
		h.setCreateTime(new Date());
		h.setIp(request.getRemoteAddr());
		h.setPath(jvm.getPath());
		h.setAppId(InstallAppUtils.generateAppId(h.getIp(), h.getPath()));
		
		h.setAppTime(jvm.getAppTime());
		h.setMemoryTotal(jvm.getMemoryTotal());
		h.setMemoryFree(jvm.getMemoryFree());
		// Used memory is total minus free, e.g. total 1000 and free 250 give used 750.
		Double used = new Double(jvm.getMemoryTotal() - jvm.getMemoryFree());
		// The rate is used divided by total to 7 decimal places: 750 / 1000 gives 0.75. It is
		// stored both as a number and as a formatted percent.
		Double usedRate = DoubleUtil.precise(used, new Double(jvm.getMemoryTotal()), "/", 7);
		h.setMemoryUsedRate(usedRate);
		h.setMemoryUsedPercent(ServoUtils.percentFormat(usedRate));
		h.setProcessors(jvm.getProcessors());
		h.setJavaVersion(jvm.getJavaVersion());
		h.setJavaHome(jvm.getJavaHome());
		clientAppService.saveAppJvmInfo(h);
		return this.mobileAjaxReturn();
	}	
	
	
	/**
	 * Accepts the call and returns the standard response without reading or storing anything.
	 */
	@RequestMapping("netTest.htm")
	public String netTest(){
		return this.mobileAjaxReturn();
	}
	
}
