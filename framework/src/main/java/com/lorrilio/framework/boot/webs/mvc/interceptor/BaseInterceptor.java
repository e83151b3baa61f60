/*
 * Pre-handle check for login and permission. It splits the servlet path into a namespace and a
 * method, asks the overridable hooks for the user and for an access decision, and otherwise stops
 * the request with a 403 JSON reply. Both hooks default to allowing everything, so a subclass
 * overrides them to enforce anything.
 */
package com.lorrilio.framework.boot.webs.mvc.interceptor;

import com.lorrilio.framework.boot.forms.user.BaseUserForm;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.utils.bean.BaseResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 登录、权限拦截器基类。作为 Spring Bean 时由 BaseInterceptorConfig 注册到 "/**"。
 * 请求 /a/b/doLogin.htm 得到 namespace="/a/b"、method="doLogin"。
 */
public abstract class BaseInterceptor implements HandlerInterceptor {

	protected Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		// Example "/a/b/doLogin.htm": p=4, namespace "/a/b", method "doLogin.htm", and the
		// extension is cut below. For "/x", namespace is "" and method is "x"; a path with no '/'
		// gives p=-1 and the whole path as method.
		String path = request.getServletPath();
		int p = path.lastIndexOf('/');
		String namespace = p < 0 ? "" : path.substring(0, p);
		String method = path.substring(p + 1);
		int dot = method.lastIndexOf('.');
		if (dot >= 0) {
			method = method.substring(0, dot);
		}
		// Looked up before the access check so that the reply message can tell "not logged in"
		// (null user) from "no permission".
		BaseUserForm user = getLoginUser(request, response, handler);
		if (isCanAccess(request, response, namespace, method, user, handler)) {
			return true;
		}
		// The status and content type are set before getWriter so that the charset applies to the
		// writer.
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.setContentType("application/json;charset=UTF-8");
		String message = null == user ? "未登录或登录已失效" : "没有访问权限";
		response.getWriter().write(StringUtil.buildFromGson().toJson(new BaseResult<>(-1, message, null)));
		// Returning false stops the handler chain, so the controller is never called.
		return false;
	}

	protected BaseUserForm getLoginUser(HttpServletRequest request, HttpServletResponse response, Object handler) {
		return null;
	}

	protected boolean isCanAccess(HttpServletRequest request, HttpServletResponse response, String namespace,
			String method, BaseUserForm user, Object handler) {
		return true;
	}
}
