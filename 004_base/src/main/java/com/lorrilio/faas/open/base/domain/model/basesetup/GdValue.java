package com.lorrilio.faas.open.base.domain.model.basesetup;

import com.lorrilio.faas.open.base.domain.model.basesetup.hbm.AbstractGdValue;

/**
 * <p> 功能：参数标识：gd_value 对应类
 */
public class GdValue extends AbstractGdValue {

}
