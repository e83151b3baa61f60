/*
 * Exposes an admin endpoint, guarded by @RequestAuth(Auth.USER10), that prepares an Arthas session
 * on one installed service instance. attach checks the three identifiers and looks up the install
 * record to get its install path. It then asks the client API for the target ip to attach there
 * and stores the resulting ArthasBean in AppCache under a fresh GUID. That GUID goes back as
 * wsToken. ArthasWebSocketHandler later reads the token from the socket URL query and removes it
 * from the cache in the same call.
 */
package com.lorrilio.saas.servo.center.admin.arthas.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.arthas.ArthasBean;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemInfoService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.ArthasApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.servo.base.comon.utils.AppCache;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Arthas管理类
 *
 */
@Controller
@RequestMapping("/servo/admin/servers/arthas/*")
@RequestAuth(Auth.USER10)
public class ServoArthasAction extends BaseOpenAction {

    @Autowired
    private ClientServoService servoService;
    @Autowired
    private GuthonSystemInfoService guthonSystemInfoService;

    /**
     * 对目标服务执行attach，返回用于建立websocket连接的wsToken
     */
    @RequestMapping("attach.htm")
    public String attach(String sysGroupId, String ip, Integer port){
        try {
            // StringUtil.isBlankOne screens sysGroupId, ip and port together, so one failing check
            // covers all three inputs with the same message.
            if(StringUtil.isBlankOne(sysGroupId, ip, port)){
                BaseException.throwException("无效的参数");
            }

            // The install record is needed for its install path, which is what the attach call
            // targets; a missing record ends the request as a BaseException message.
            GuSystemInstall installInfo =  guthonSystemInfoService.getInstallInfo(sysGroupId, ip, port);
            if(installInfo == null){
                BaseException.throwException("此服务不存在");
            }

            SvClient client =  servoService.getClient(ip);
            ArthasBean arthas = ArthasApi.init(client).attach(ip, installInfo.getInstallPath());

            //一次性令牌，60秒内有效
            String wsToken = StringUtil.GUID();
            AppCache.put(wsToken, arthas, 60000L);
            setBean("wsToken", wsToken);
            return mobileAjaxReturn();
        }catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        }catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult(e.getMessage());
        }
    }
}
