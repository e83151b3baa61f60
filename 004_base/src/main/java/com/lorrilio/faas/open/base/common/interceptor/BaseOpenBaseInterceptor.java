/*
 * Decides whether a request may reach its handler, and finds the controller method that matches a
 * mapping path. The current user comes from the LoginSessionTools singleton, looked up by request.
 * isCanAccess reads a RequestAuth level from the handler method, or from its bean class if the
 * method has none, and compares it with the user's auth type. getActionMethod searches a class's
 * public methods, first by RequestMapping value and then by method name.
 */
package com.lorrilio.faas.open.base.common.interceptor;

import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.bean.user.BaseOpenUser;
import com.lorrilio.faas.open.base.common.cache.comps.LoginSessionTools;
import com.lorrilio.framework.boot.forms.user.BaseUserForm;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.mvc.interceptor.BaseInterceptor;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

/**
 * <b>描述：验证登录、权限拦截器;(基础数据通行版)</b>
 */

public abstract class BaseOpenBaseInterceptor extends BaseInterceptor {

    //region 内部方法

    protected BaseUserForm getLoginUser(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Ignores response and handler and delegates to the request-only lookup.
        return this.getLoginUser(request);
    }

    /**
     * <b>描述：取得当前用户;</b>
     */
    protected BaseUserForm getLoginUser(HttpServletRequest request) {
        // Casts whatever the session tools return, so a stored object that is not a BaseUserForm
        // throws ClassCastException here.
        return (BaseUserForm) LoginSessionTools.getInstance().getUser(request);
    }

    /**
     * Checks run in a fixed order: a null handler or empty page is denied, level 0 is open to all,
     * a null user is denied, level 5 admits any user, and other levels need authType >= level. For
     * example, level 3 with authType 2 is denied and with authType 3 is allowed, while a user with
     * authType 1 still passes level 5 because that check comes before the comparison.
     */
    protected boolean isCanAccess(HttpServletRequest request, HttpServletResponse response,
                                  String module, String page, BaseUserForm user, Object handler) {
        if (null == handler) return false;
        if (StringUtil.isNull(page)) return false;

        if (!(handler instanceof HandlerMethod)) {
            //如果是资源访问（无需权限判断）
            if (handler instanceof ResourceHttpRequestHandler) {
                this.log.warn(String.format("页面[%s][%s.htm]不存在，请确认页面路径",
                        module, page));
                // Static resource handlers pass without any annotation or user check; only a
                // warning is logged.
                return true;
            }
            this.log.warn("target 不是 HandlerMethod 这种情况可能是MVC有升级变动");
            return false;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Object bean = handlerMethod.getBean();
        Method method = handlerMethod.getMethod();
        //方法上的注解优先，其次取类上的注解
        RequestAuth log = method.getAnnotation(RequestAuth.class);
        if (null == log) {
            log = bean.getClass().getAnnotation(RequestAuth.class);
        }
        // A handler with no RequestAuth on either its method or its class is denied.
        if (null == log) {
            return false;
        }
        //0:公共访问，无需登录
        if (log.value() == 0) {
            return true;
        }
        if (null == user) return false;

        //5:登录即可访问
        if (log.value() == 5) {
            return true;
        }

        // Assumes every logged-in user is a BaseOpenUser; any other BaseUserForm subtype throws
        // ClassCastException.
        BaseOpenUser openUser = (BaseOpenUser) user;
        int authType = openUser.getAuthType();

        //用户权限大于等于接口要求的
        return authType >= log.value();
    }

    /* 取得某个类中的某个方法 */
    protected Method getActionMethod(Class<?> clazz, String path) {
        // getMethods returns public methods, including inherited ones, so private handlers are
        // never found.
        Method[] methods = clazz.getMethods();

        //1:方法级别的验证
        for (Method method : methods) {
            RequestMapping rm = method.getAnnotation(RequestMapping.class);
            if (null == rm) continue;

            String[] paths = rm.value();
            if (null == paths) continue;
            for (String patch : paths) {
                if (StringUtil.equals(patch, path)) {
                    return method;
                }
            }
        }
        //2:方法名验证
        path = path.substring(0, path.length() - 4);
        // Before this pass the last four characters of path are cut, so "list.htm" becomes "list";
        // a path shorter than four characters throws. Only methods that carry a RequestMapping can
        // match by name.
        for (Method method : methods) {
            RequestMapping rm = method.getAnnotation(RequestMapping.class);
            if (null == rm) continue;
            if (StringUtil.equals(method.getName(), path)) {
                return method;
            }
        }
        // Null means neither the mapping values nor the method names matched.
        return null;
    }

//endregion

}
