/*
 * Times requests whose full URL ends in .htm while Utils.isRun() is true, and sends an
 * HttpInfoBean to Utils.sendHttpInfo once the rest of the chain returns. The bean holds the URL,
 * the pageId header, the working directory and the request and response times. All other requests
 * pass straight through.
 */
package com.lorrilio.saas.servo.gusen.plugin.comps;

import com.lorrilio.saas.servo.api.bean.gusen.plugin.HttpInfoBean;
import com.lorrilio.saas.servo.gusen.plugin.common.Utils;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component("com.lorrilio.saas.servo.gusen.plugin.comps.ServoFilter")
public class ServoFilter implements Filter {
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest)request;
		String url = String.valueOf(req.getRequestURL());
		
		// getRequestURL leaves out the query string, so both /a/list.htm and /a/list.htm?x=1 are
		// measured.
		if (null != url && url.endsWith(".htm") && Utils.isRun()) {
			HttpInfoBean info = new HttpInfoBean();
			info.setUrl(url);
			info.setPageId(req.getHeader("pageId"));
			// the app is its install directory: the center's appId is ip@path
			info.setPath(System.getProperty("user.dir"));
			info.setRequestDate(new Date());
			chain.doFilter(request, response);
			info.setResponseDate(new Date());
			// The cost is wall-clock milliseconds across the chain, so 1000 to 1250 gives 250. If
			// the chain throws, nothing is sent.
			info.setCost(info.getResponseDate().getTime() - info.getRequestDate().getTime());
			
			Utils.sendHttpInfo(info);
		}
		else {
			chain.doFilter(request, response);
		}
	}
}
