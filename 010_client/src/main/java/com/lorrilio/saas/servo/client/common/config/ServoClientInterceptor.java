/*
 * Decides whether each incoming servlet request may proceed once the base interceptor's check
 * passes. Two fixed paths pass straight away. Otherwise requests carrying a proxy or forwarding
 * header are refused, and loopback requests are admitted. Every other request must send a token-id
 * header equal to the lowercased MD5 of CenterApiUtils.tranMac, so while tranMac is empty all such
 * remote requests are refused.
 */
package com.lorrilio.saas.servo.client.common.config;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.client.common.utils.CenterApiUtils;
import com.lorrilio.servo.core.common.interceptor.AbstractInterceptor;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 普通浏览器请求进入此拦截器
 * */
@Component
public class ServoClientInterceptor extends AbstractInterceptor {
    private static Logger log = LoggerFactory.getLogger(ServoClientInterceptor.class);

    /**
     * Matched exactly against getServletPath(). These paths skip the proxy, loopback and token
     * checks.
     */
    private static List<String> locals = Arrays.asList(
            "/servo/client/server/netTest.htm",
            "/servo/client/server/init.htm"
            );

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        boolean sret = super.preHandle(request, response, handler);
        if (!sret) {
            return sret;
        }

        String path = request.getServletPath();

        if (locals.contains(path)){
            return true;
        }

        String ip = request.getRemoteAddr();

        // 先过滤经过NGINX的请求
        boolean b = isRequestFromNginx(request);
        if (b) {
            log.warn("客户端[{}]请求[{}]经过了NGINX被请求拒绝。", ip, path);
            return false;
        }

        if (StringUtil.equals(ip, "127.0.0.1")){
            return true;
        }
        // getLocalAddr() is the address the request arrived on. Traffic received on the loopback
        // interface is admitted whatever the remote address.
        if (StringUtil.equals(request.getLocalAddr(), "127.0.0.1")){
            return true;
        }

        String tranMac = CenterApiUtils.tranMac;
        if (StringUtil.isNull(tranMac)){
            log.warn("服务端[{}]请求[{}]未发起注册指令（未初始化通信秘钥）被请求拒绝。", ip, path);
            return false;
        }

        String tokenId = request.getHeader("token-id");
        if (StringUtil.isNull(tokenId)){
            log.warn("服务端[{}]请求[{}]时，未传递验签数据被请求拒绝。", ip, path);
            return false;
        }

        // The expected token is the lowercased digest. The header value is compared with it as
        // sent, with no case change applied to it.
        String mac = StringUtil.getMd5(tranMac).toLowerCase();
        if (!StringUtil.equals(tokenId, mac)){
            log.warn("服务端[{}]请求[{}]验签失败[{}]被请求拒绝。", ip, path, tokenId);
            return false;
        }
        return true;
    }

    private boolean isRequestFromNginx(HttpServletRequest request) {
        // Servlet header lookup ignores case, so these lowercase names also match headers such as
        // X-Forwarded-For.
        List<String> xfors = Arrays.asList(
                "x-forwarded-for",
                "x-forwarded-host",
                "proxy-client-ip",
                "wl-proxy-client-ip");
        for (String k: xfors) {
            if (isHaveHeader(request, k)) {
                printRequestHeader(request);
                return true;
            }
        }
        return false;
    }

    private boolean isHaveHeader(HttpServletRequest request, String k) {
        String v = request.getHeader(k);
        if (StringUtil.isNull(v)) {
            return false;
        }
        // A value of "unknown" in any case counts as no header. For example, a proxy-client-ip of
        // "unknown" does not cause a refusal.
        return !StringUtil.equalsIgnoreCase(v, "unknown");
    }

    /**
     * Writes every header name and value to standard output rather than the logger, framed by two
     * marker lines.
     */
    private void printRequestHeader(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        sb.append("======================================================1").append("\r\n");
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String h = headerNames.nextElement();
            String v = request.getHeader(h);
            sb.append(String.format("%s \t\t\t: %s", h, v)).append("\r\n");
        }
        sb.append("======================================================2").append("\r\n");
        System.out.println(sb.toString());
    }
}
