/*
 * Lets callers start, stop, restart or reconfigure nginx, or remove a host, on a managed server
 * named by the ip request parameter. Each handler looks the server up through clientService,
 * builds a NginxApi for it and calls one operation. All handlers share the same error handling: an
 * unknown server or any BaseException becomes an error result with its message. Other exceptions
 * are logged with their stack trace first and then returned the same way. Success returns
 * mobileAjaxReturn().
 */
package com.lorrilio.saas.servo.center.apis.saas.nginx.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.api.bean.nginx.NginxServer;
import com.lorrilio.saas.servo.center.apps.base.BaseInstallAction;
import com.lorrilio.saas.servo.center.common.client.api.NginxApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 
 * <p>File：NginxAction.java</p>
 * <p>Description:gdnginx管理</p>
 */
@Controller
@RequestMapping("/servo/center/nginx/*")
public class NginxAction extends BaseInstallAction {

	/**
	 * 启动nginx
	 * 
	 * @return
	 */
	@RequestMapping("start.htm")
	public String start() {

		// ip names the managed server; an unknown value gives an error result naming that ip.
		String ip = getParameter("ip");

		try {

			SvClient client = this.clientService.getClient(ip);

			// Thrown inside the try, so it becomes an error result instead of leaving the handler,
			// and it is not logged.
			if (null == client) {
				BaseException.throwException("服务器[{}]不存在", ip);
			}
			
			NginxApi api = NginxApi.init(client);
			api.start();
			
			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			// Only unexpected exceptions get a stack trace in the log; both catch paths send the
			// message back.
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}
	
	/**
	 * 停止nginx
	 * 
	 * @return
	 */
	@RequestMapping("stop.htm")
	public String stop() {

		String ip = getParameter("ip");

		try {

			SvClient client = this.clientService.getClient(ip);

			if (null == client) {
				BaseException.throwException("服务器[{}]不存在", ip);
			}
			
			NginxApi api = NginxApi.init(client);
			api.stop();
			
			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}
	
	/**
	 * 重启
	 * 
	 * @return
	 */
	@RequestMapping("restart.htm")
	public String restart() {

		String ip = getParameter("ip");

		try {

			SvClient client = this.clientService.getClient(ip);

			if (null == client) {
				BaseException.throwException("服务器[{}]不存在", ip);
			}
			
			NginxApi api = NginxApi.init(client);
			api.restart();
			
			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}
	
	/**
	 * 更新nginx配置
	 * 
	 * @return
	 */
	@RequestMapping("update.htm")
	public String update(@RequestBody NginxServer server) {

		// The server comes from the ip request parameter, while the nginx configuration comes from
		// the JSON request body.
		String ip = getParameter("ip");
		
		try {

			SvClient client = this.clientService.getClient(ip);

			if (null == client) {
				BaseException.throwException("服务器[{}]不存在", ip);
			}
			
			NginxApi api = NginxApi.init(client);
			api.update(server);
			
			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}  
	}
	
	/**
	 * 移除host配置
	 * 
	 * @return
	 */
	@RequestMapping("remove.htm")
	public String remove() {

		String ip = getParameter("ip");
		// host is passed unchanged to NginxApi.remove.
		String host = getParameter("host");
		
		try {

			SvClient client = this.clientService.getClient(ip);

			if (null == client) {
				BaseException.throwException("服务器[{}]不存在", ip);
			}
			
			NginxApi api = NginxApi.init(client);
			api.remove(host);
			
			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}  
	}

}
