package com.lorrilio.faas.open.base.domain.model.runpack;

import com.lorrilio.faas.open.base.domain.model.runpack.hbm.AbstractOpRunPackVersions;

/**
 * <p> 功能：关联框架类包管理：OpRunPackVersions  对应类
 */
public class OpRunPackVersions extends AbstractOpRunPackVersions {

}
