/*
 * Adds or removes an nginx route through one of several route services whose base addresses come
 * from the hosts parameter. Each handler tries the addresses in list order and stops at the first
 * one that succeeds. A failure is logged and the next address is tried, and an error result comes
 * back only when none succeeds. Creation posts the form as JSON to /gdnginx/api/create.htm, and
 * removal sends domain and path as GET parameters to /gdnginx/api/remove.htm. parseResult checks
 * both replies and accepts only code 0.
 */
package com.lorrilio.saas.servo.center.apis.saas.nginx.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.framework.boot.webs.utils.bean.BaseResult;
import com.lorrilio.saas.servo.center.apis.saas.nginx.bean.RouteForm;
import com.lorrilio.saas.servo.center.apps.base.BaseInstallAction;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 
 * <p>File：RouteAction.java</p>
 * <p>Description:路由</p>
 */
@Controller
@RequestMapping("/servo/center/route/*")
public class RouteAction extends BaseInstallAction {

	@RequestMapping("create.htm")
	public String create() {

		String hosts = getParameter("hosts");

		RouteForm form = getForm(RouteForm.class);

		// Called outside any try, so a missing hosts value escapes the handler as an exception
		// instead of becoming an error result.
		List<String> urls = parseRouteHosts(hosts);

		// 依次尝试各路由服务，任一成功即返回
		for (String url : urls) {
			try {
				create(url, form);
				return mobileAjaxReturn();
			} catch (Exception e) {
				log.error("添加路由失败：[{}]{}", url, e.getMessage());
			}
		}
		return errAjaxResult("添加路由失败");
	}

	private void create(String url, RouteForm form) {
		// Each host value is a base address; the create endpoint path is appended to it.
		url = url + "/gdnginx/api/create.htm";
		Map<String, String> map = new HashMap<String, String>();
		
		String path = form.getPath();
		
		// A missing path defaults to the root route "/", the same default that remove uses.
		if(StringUtil.isNull(path))
			path = "/";
		
		map.put("domain", form.getDomain());
		map.put("path", path);
		map.put("route", form.getRoute());
		map.put("name", form.getName());
		map.put("man", form.getMan());
		
		map.put("clientName", form.getClientName());
		map.put("clientId",form.getClientId());
		
		String son = StringUtil.toJson(map);

		byte[] buffer = HttpPost.doPost(url, son.getBytes(StandardCharsets.UTF_8));
		parseResult(buffer);
	}

	private List<String> parseRouteHosts(String hosts) {

		if (StringUtil.isNull(hosts)) {
			BaseException.throwException("路由服务地址未传值");
		}

		return StringUtil.strToList(hosts);

	}
	
	@RequestMapping("remove.htm")
	public String remove() {

		String hosts = getParameter("hosts");
		String path = getParameter("path");
		String domain = getParameter("domain");
		
		if(StringUtil.isNull(path))
			path = "/";

		List<String> urls = parseRouteHosts(hosts);

		for (String url : urls) {
			try {
				
				remove(url, domain, path);
				return mobileAjaxReturn();
			} catch (Exception e) {
				log.error("删除路由失败：[{}]{}", url, e.getMessage());
			}
		}
		return errAjaxResult("删除路由失败");
	}
	
	private void remove(String url, String domain,String path) {
		url = url + "/gdnginx/api/remove.htm";
		Map<String, String> map = new HashMap<String, String>();

		map.put("domain", domain);
		map.put("path", path);
		
		// Unlike create, removal sends its values as UTF-8 query parameters of a GET request.
		byte[] buffer = HttpPost.doGet(url, map, "utf-8");
		parseResult(buffer);
		
	}
	
	private void parseResult(byte[] buffer) {
		String json = new String(buffer, StandardCharsets.UTF_8);
		
		// An empty reply counts as a failure, so the caller moves on to the next route service.
		if(StringUtil.isNull(json)) {
			BaseException.throwException("服务应答失败：返回为空");
		}
		BaseResult r = StringUtil.fromJson(json, BaseResult.class);
		
		// Only code 0 counts as success; any other code throws with the service's own message.
		if(r.getCode() == 0 )
			return;
		BaseException.throwException("服务应答失败：{}", r.getMessage());
		
	}
	
}
