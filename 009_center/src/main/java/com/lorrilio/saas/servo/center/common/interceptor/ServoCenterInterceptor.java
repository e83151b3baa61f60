/*
 * Decides for each request whether it may proceed, choosing one of three regimes by namespace.
 * Paths under /servo/admin/ use the inherited check. The /servo/center/client namespace is
 * authorized per caller IP against an MD5 of that client's stored key. Everything else needs SaaS
 * enabled plus a fresh timestamp token signed with the shared transport key. The transport key
 * lives in static SvVar fields; when a signature fails against both the current and the previous
 * key, a synchronized reload pulls the key from configuration and moves the old one into LAST_MAC.
 */
package com.lorrilio.saas.servo.center.common.interceptor;

import com.lorrilio.faas.open.base.common.interceptor.BaseOpenBaseInterceptor;
import com.lorrilio.framework.boot.core.spring.BeanFactory;
import com.lorrilio.framework.boot.forms.user.BaseUserForm;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.utils.HttpUtils;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import org.springframework.stereotype.Component;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Component
public class ServoCenterInterceptor extends BaseOpenBaseInterceptor {
    /**
     * Guards the lazy lookup of clientServoService, so concurrent first requests resolve the bean
     * once.
     */
    private Object lock = new Object();
    /**
     * Not injected; filled on the first client request that gets past the register shortcut.
     */
    private ClientServoService clientServoService;

    @Override
    protected boolean isCanAccess(HttpServletRequest request, HttpServletResponse response, String namespace, String method, BaseUserForm user, Object handler) {
        // The admin and client checks run before the SaaS switch, so both namespaces work even
        // when SaaS is off.
        if(namespace.startsWith("/servo/admin/")) {
            return super.isCanAccess(request, response, namespace, method, user, handler);
        }

        // This is an exact match, so a longer path such as /servo/center/client/x falls through to
        // the SaaS token check.
        if(namespace.equals("/servo/center/client")) {
            return checkServoClientAuth(namespace, method, request, response);
        }

        if(!SvVar.IS_ENABLE_SAAS) {
            log.info("当前服务未开启SaaS功能[{}/{}.htm]", namespace, method);
            return false;
        }

        String tokenId = request.getHeader("tokenId");
        String sign = request.getHeader("sign");

        // getTime needs no token once SaaS is on.
        if(StringUtil.equals(namespace, "/servo/center/saas/sign")
                && StringUtil.equals(method, "getTime")) {
            return true;
        }

        // change is open without a signature only while no transport key is loaded, which lets the
        // first key be set. After TRAN_MAC is set, change needs a valid token like every other
        // call.
        if(StringUtil.isNull(SvVar.TRAN_MAC)
                && StringUtil.equals(namespace, "/servo/center/saas/sign")
                && StringUtil.equals(method, "change")) {
            return true;
        }

        return checkTokenSign(tokenId, sign);
    }

    /**
     * Checks in this order: not forwarded by nginx, register passes, the caller IP is a known
     * client, that client has a key, and the token-id header equals the lowercase MD5 of the key.
     * Clients are found by getRemoteAddr alone.
     */
    private boolean checkServoClientAuth(String namespace, String method, HttpServletRequest request, HttpServletResponse response) {
        // 拒绝经过NGINX转发的请求
        String ip = request.getRemoteAddr();
        // This rejection comes before the register shortcut, so register calls that pass through
        // nginx are refused too.
        boolean b = HttpUtils.isRequestFromNginx(request);
        String path = String.format("%s/%s.htm", namespace, method);
        if(b) {
            log.warn("客户端[{}]访问[{}]请求经过了NGINX被请求拒绝。", ip, path);
            return false;
        }

        if(StringUtil.equals(method, "register")){
            return true;
        }

        if(null == clientServoService) {
            synchronized (lock) {
                if (null == clientServoService) {
                    clientServoService = BeanFactory.getBean(ClientServoService.class);
                }
            }
        }

        SvClient client = clientServoService.getClient(ip);
        if(null == client) {
            log.warn("客户端[{}]访问[{}]未注册的情况下直接访问被请求拒绝。", ip, path);
            return false;
        }

        String tranMac = client.getTranMac();
        if(StringUtil.isNull(tranMac)) {
            log.warn("客户端[{}]访问[{}]未发起注册指令（未初始化通信秘钥）被请求拒绝。", ip, path);
            return false;
        }

        String tokenId = request.getHeader("token-id");
        if(StringUtil.isNull(tokenId)) {
            log.warn("客户端[{}]请求[{}]时，为传递验签数据被请求拒绝。", ip, path);
            return false;
        }

        // This token carries no timestamp, so the same value matches on every request until the
        // client's key changes.
        String mac = StringUtil.getMd5(tranMac).toLowerCase();
        if(!StringUtil.equals(tokenId, mac)) {
            log.warn("客户端[{}]访问[{}]验签失败[{}]被请求拒绝。", ip, path, tokenId);
            return false;
        }

        return true;
    }

    /**
     * Accepts when tokenId is a millisecond time within 15000 of the current clock in either
     * direction and sign is the lowercase MD5 of tokenId followed by a key. For example, tokenId
     * 1000 checked at clock 17000 differs by 16000 and is rejected, while at clock 15000 it
     * differs by 14000 and passes.
     */
    private boolean checkTokenSign(String tokenId, String sign) {
        if(StringUtil.isNull(tokenId) || StringUtil.isNull(sign)) {
            return false;
        }

        try {
            // A non-numeric tokenId throws NumberFormatException, which the catch turns into a
            // rejection.
            long rt = Long.parseLong(tokenId);
            long nt = System.currentTimeMillis();
            // 15秒的延迟
            if(Math.abs(nt - rt) > 15000) {
                return false;
            }
        } catch (Exception e){
            return false;
        }

        // The current key is tried first and LAST_MAC second, so clients still signing with the
        // previous key keep working after a rotation.
        String newsign = StringUtil.getMd5(tokenId + SvVar.TRAN_MAC).toLowerCase();
        if(!StringUtil.isNull(SvVar.TRAN_MAC) && newsign.equals(sign)){
            return true;
        }

        newsign = StringUtil.getMd5(tokenId + SvVar.LAST_MAC).toLowerCase();
        if(!StringUtil.isNull(SvVar.LAST_MAC) && newsign.equals(sign)){
            return true;
        }

        return checkDbToken(tokenId, sign);
    }

    /**
     * Synchronized on this instance, so only one reload runs at a time. The repeated TRAN_MAC
     * check catches a key that another thread swapped in while this one waited.
     */
    private synchronized boolean checkDbToken(String tokenId, String sign) {
        // 验签失败，需要从数据库再次获取密钥，进行核对
        String newsign = StringUtil.getMd5(tokenId + SvVar.TRAN_MAC).toLowerCase();
        if(!StringUtil.isNull(SvVar.TRAN_MAC) && StringUtil.equals(sign, newsign)) {
            return true;
        }

        // Fetched from BeanFactory on each call rather than injected.
        SvConfigService svConfigService = BeanFactory.getBean(SvConfigService.class);
        String dbmac = svConfigService.getConfig("TRAN_MAC");
        // 数据库中没有密钥，或与本地密钥相同，认为验签失败
        if(StringUtil.isNull(dbmac) || StringUtil.equals(dbmac, SvVar.TRAN_MAC)) {
            // When the stored key is missing or equal to the local one, a reload cannot help, so
            // the request fails without rotating the keys.
            return printSignErrorMsg(tokenId, sign, newsign);
        }

        // The rotation happens before the signature is compared, so a changed database key
        // replaces TRAN_MAC even when this request's sign then fails.
        SvVar.LAST_MAC = SvVar.TRAN_MAC;
        SvVar.TRAN_MAC = dbmac;
        newsign = StringUtil.getMd5(tokenId + dbmac).toLowerCase();
        if(StringUtil.equals(sign, newsign)) {
            return true;
        }

        return printSignErrorMsg(tokenId, sign, newsign);
    }

    /**
     * Logs the caller IP, the token, the received sign and the computed sign, and always returns
     * false so callers can return its result directly.
     */
    private boolean printSignErrorMsg(String tokenId, String sign, String newsign) {
        // 记录日志
        String ip = HttpUtils.getIpAddr();
        log.error("秘钥验证失败[{}][{}][{}][{}]", ip, tokenId, sign, newsign);

        return false;
    }

}
