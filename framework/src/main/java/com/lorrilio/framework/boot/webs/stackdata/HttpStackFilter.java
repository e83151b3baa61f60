/*
 * Servlet filter that opens HttpStackManager's per-thread request data before the rest of the
 * chain runs and clears it afterwards.
 */
package com.lorrilio.framework.boot.webs.stackdata;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 为每个请求建立并清除 HttpStackManager 的线程数据
 */
@Component
public class HttpStackFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		// begin must run before the chain, so that code reached from the chain finds the request
		// and a fresh data map.
		HttpStackManager.begin(request);
		try {
			chain.doFilter(request, response);
		} finally {
			// In finally so that the data is removed even when the chain throws; pooled threads
			// would otherwise carry one request's data into the next.
			HttpStackManager.end();
		}
	}
}
