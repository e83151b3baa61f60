/*
 * Base controller whose subclasses get injected session-cache and login-session helpers, plus a
 * getUser shortcut that returns the current login user from LoginSessionTools, typed by the
 * caller.
 */
package com.lorrilio.faas.open.base.common.action;

import com.lorrilio.faas.open.base.common.cache.comps.LoginSessionTools;
import com.lorrilio.faas.open.base.common.cache.comps.SessionCacheTools;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseOpenAction extends BaseMobileAction {

    @Autowired
    protected SessionCacheTools sessionCacheTools;

    @Autowired
    protected LoginSessionTools loginSessionTools;

    protected <T> T getUser() {
        return loginSessionTools.getUser();
    }

}
