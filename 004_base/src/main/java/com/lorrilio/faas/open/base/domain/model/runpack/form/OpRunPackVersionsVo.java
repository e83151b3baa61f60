package com.lorrilio.faas.open.base.domain.model.runpack.form;

import com.lorrilio.faas.open.base.domain.model.runpack.form.base.BaseOpRunPackVersionsVo;

/**
 * <p> 功能：关联框架类包管理：OpRunPackVersions  继承类
 */
public class OpRunPackVersionsVo extends BaseOpRunPackVersionsVo {

}
