// Stand-in for the gusen application's action base (host class of 005_debug; see stubs.gusen.GusenMain):
// the framework's BaseMobileAction replies. Not gusen code.
package com.lorrilio.faas.core.common.action;

import com.lorrilio.framework.boot.webs.action.BaseMobileAction;

public class BaseGdFaasAction extends BaseMobileAction {
}
