package com.lorrilio.saas.servo.center.domain.model.basesetup.form.base;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 实体Vo基础属性父类（暂无查询字段）
 */
public abstract class BaseSvInstallPackVo extends BaseVo {

}
