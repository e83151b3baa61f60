/*
 * Binds this debug service to one system on request. The ask endpoint requires a systemId
 * parameter and compares it with the id already held in RunTime. If no id is held, or the held id
 * equals the fixed code tested below, it stores both ids, initializes the system list and
 * registers the system. A matching id succeeds without changes, and any other bound id is
 * rejected.
 */
package com.lorrilio.faas.run.debug.config.action;

import com.lorrilio.faas.core.common.action.BaseGdFaasAction;
import com.lorrilio.faas.core.common.cache.comps.SystemRegisterComponent;
import com.lorrilio.faas.run.common.cache.comps.SystemsComponent;
import com.lorrilio.framework.boot.core.runtime.RunTime;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/gusen/debug/config/*")
public class GusenRunConfigAction extends BaseGdFaasAction {

    @Autowired
    private SystemRegisterComponent systemRegisterComponent;
    @Autowired
    private SystemsComponent systemsComponent;


    /**
     * Binds this debug service to the requested system, unless it is already bound to another one.
     */
    @RequestMapping("ask.htm")
    public String ask() {
        String systemId = getParameter("systemId");
        if (StringUtil.isNull(systemId)) {
            return errAjaxResult("请传值：系统编码");
        }

        String curSystemId = RunTime.getSystemId();
        // Asking again for the system already bound returns success without re-initializing or
        // re-registering, so repeated calls have no further effect.
        if (StringUtil.isNotNull(curSystemId) && StringUtil.equals(systemId, curSystemId)) {
            return okAjaxResult("success");
        } else {
            // A new binding is accepted only when no id is held or the held id is this fixed code;
            // any other held id falls through to the rejecting branch.
            if (StringUtil.isNull(curSystemId) || "SYS-0000-0000-00000000".equals(curSystemId)) {
                String masterSystemId = getParameter("masterSystemId");
                // masterSystemId is checked before any RunTime setter runs, so a request missing
                // it leaves the current binding untouched.
                if (StringUtil.isNull(masterSystemId)) {
                    return errAjaxResult("请传值：缺少主系统编码");
                }

                RunTime.setSystemId(systemId);
                RunTime.setMasterSystemId(masterSystemId);

                //系统初始化
                systemsComponent.initSystemList(systemId);

                //把调试服务的系统编码注册到注册中心
                systemRegisterComponent.register(systemId);

                return okAjaxResult("success");

            } else {
                // This branch is reached with a held id that differs from the request, and the
                // error message reports which system the service is bound to.
                if (!StringUtil.equals(systemId, curSystemId)) {
                    return errAjaxResult("当前调试服务系统编码：" + curSystemId);
                }
                return okAjaxResult("success");
            }
        }
    }
}
