/*
 * Polls every registered client on a fixed delay and stores the result as the client's current
 * SvClientInfo. It also appends an SvClientInfoHistory copy, the type ClientInfoDailyTask averages
 * daily. run guards against re-entry with a static flag, and doTask walks the clients.
 * updateClients makes the remote call and both saves, and each client is marked state 1 on success
 * or 2 on any failure.
 */
package com.lorrilio.saas.servo.center.scheduler.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.apis.client.service.ClientAppService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientInfoService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientProcessService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apis.client.utils.ClientServoTools;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.common.client.result.ServerResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfo;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoHistory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/*

    更新客户端信息定时器
    使用api远程获取客户端信息并更新到数据库

*/
@Component
public class ServoClientInfoTask extends BaseBusiness {

    @Autowired
    private ClientServoService clientService;

    @Autowired
    private ClientInfoService clientInfoService;

    @Autowired
    private ClientProcessService clientProcessService;

    @Autowired
    private ClientAppService clientAppService;


    /**
     * Static, so it is shared by every instance; run sets it before the work, clears it afterward,
     * and returns at once while it is set.
     */
    private static boolean isRun = false;


    /**
     * The delay from the end of one run to the start of the next comes from
     * golden.saas.servo.center.scheduledTime, 10000 ms when unset.
     */
    @Scheduled(fixedDelayString = "${golden.saas.servo.center.scheduledTime:10000}")
    private void run() {
        if (isRun) {
            return;
        }
        isRun = true;

        try {
            doTask();
        } catch (Exception e) {
            log.error("更新ALL客户端信息失败：" + e.getMessage(), e);
        }

        isRun = false;
    }

    private void doTask() {

        List<SvClient> clients = clientService.getClients();

        if (clients.isEmpty()) {
            return;
        }

        for (SvClient c : clients) {
            String ip = c.getIp();
            try {
                updateClients(c);

                // State 1 is written only after both saves succeed; any exception from the remote
                // call or the saves leads to state 2 instead.
                clientService.updateState(ip, 1);
            } catch (Exception e) {
                // 出现错误时更新服务状态为不可用
                clientService.updateState(ip, 2);
            }
        }

    }

    /**
     * 更新客户端信息，并保存一份历史记录
     */
    public void updateClients(SvClient client) {
        String ip = client.getIp();

        // A null result becomes an exception with an empty message, which doTask catches to mark
        // the client state 2.
        ServerResult se = ServerApi.init(client).getInfo();

        if (null == se) {
            BaseException.throwException("");
        }

        // 更新客户端信息
        SvClientInfo info = ClientServoTools.getClientInfo(ip, se);
        // The current record is saved first; the history entry then copies its properties and gets
        // a fresh numeric GUID, so every poll adds a new row.
        clientService.saveOrUpdateEntity(info);

        SvClientInfoHistory infoHis = new SvClientInfoHistory();
        infoHis.setGuid(StringUtil.numberGUID());
        copyProperties(infoHis, info);
        clientService.saveEntity(infoHis);


    }
}
