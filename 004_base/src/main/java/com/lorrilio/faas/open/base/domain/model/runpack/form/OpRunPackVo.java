/*
 * Form object for a run pack that adds one field, tempFilePath, to the properties inherited from
 * BaseOpRunPackVo.
 */
package com.lorrilio.faas.open.base.domain.model.runpack.form;

import com.lorrilio.faas.open.base.domain.model.runpack.form.base.BaseOpRunPackVo;

/**
 * <p> 功能：关联框架类包管理：OpRunPack  继承类
 */
public class OpRunPackVo extends BaseOpRunPackVo {

    /**
     * tempFilePath has no entry in OpRunPackColumn, so it exists only on this form, next to
     * filePath.
     */
    private String tempFilePath;

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }
}
