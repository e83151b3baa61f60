/*
 * Gives install-related mobile actions shared access to the run-pack, client-server and client-app
 * services, plus two lookups that turn a missing record into an error. loadAndCheckPack fetches a
 * pack version by pack type and version string, and loadClient fetches a target server by IP. On a
 * miss, each passes a message naming the looked-up keys to BaseException.throwException instead of
 * returning null.
 */
package com.lorrilio.saas.servo.center.apps.base;

import com.lorrilio.faas.open.base.apps.runpack.service.RunPackService;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.lorrilio.saas.servo.center.apis.client.service.ClientAppService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseInstallAction extends BaseMobileAction {

    /**
     * Injected by Spring and protected, so subclasses call these services directly.
     */
    @Autowired
    protected RunPackService        runPackService;

    @Autowired
    protected ClientServoService    clientService;

    @Autowired
    protected ClientAppService      clientAppService;

    protected OpRunPackVersions loadAndCheckPack(int type, String version) {
        OpRunPackVersions pack = runPackService.getPackVersions(type, version);

        if (null == pack) {
            BaseException.throwException("应用包[{}][{}]不存在！", type, version);
        }

        return pack;
    }

    protected SvClient loadClient(String ip) {
        SvClient client = clientService.getClient(ip);

        if (null == client) {
            BaseException.throwException("目标服务器[{}]不存在", ip);
        }

        return client;
    }

}
