/*
 * Records install operations with IDs taken from billNoComps, passing every call on to
 * GuthonSystemLogService. Callers create a log first and keep its ID, then close it by calling
 * either successOperateLog or errorOperateLog, as the install thread does.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemLogService;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 安装日志
 */
@Component
public class GuthonSystemLogComps extends BaseBusiness {


    @Autowired
    protected BillNoComps billNoComps;

    @Autowired
    private GuthonSystemLogService guthonSystemLogService;

    /**
     * 添加系统日志
     *
     * @param optType 操作类型
     * @return 日志ID
     */
    public long createOperateLog(User user, GuSystemInstall install, int optType) {
        // The ID is allocated before the record is written so it can be returned and used later to
        // close the log.
        long logId = billNoComps.getSystemOperateLogId();
        guthonSystemLogService.createOperateLog(logId, user, install, optType);
        return logId;
    }


    /**
     * 日志成功
     */
    public void successOperateLog(long logId) {
        guthonSystemLogService.successOperateLog(logId);
    }

    /**
     * 日志失败
     */
    public void errorOperateLog(long logId, String errmsg) {
        guthonSystemLogService.errorOperateLog(logId, errmsg);
    }
}
