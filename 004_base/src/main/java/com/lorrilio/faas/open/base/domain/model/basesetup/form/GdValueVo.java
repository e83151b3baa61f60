package com.lorrilio.faas.open.base.domain.model.basesetup.form;

import com.lorrilio.faas.open.base.domain.model.basesetup.form.base.BaseGdValueVo;

/**
 * <p> 功能：参数标识：gd_value 继承类
 */
public class GdValueVo extends BaseGdValueVo {
    
}
