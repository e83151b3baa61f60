package com.lorrilio.servo.core.common.action;

import com.lorrilio.framework.boot.webs.action.BaseMobileAction;

/**
 * 伺服客户端控制器基类，应答 JSON 见 BaseMobileAction
 */
public class BaseServoAction extends BaseMobileAction {
}
