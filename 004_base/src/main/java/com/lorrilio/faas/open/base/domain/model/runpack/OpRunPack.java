/*
 * Concrete op_run_pack model that adds a list of OpRunPackVersions to AbstractOpRunPack, so one
 * pack object can carry its version rows.
 */
package com.lorrilio.faas.open.base.domain.model.runpack;

import com.lorrilio.faas.open.base.domain.model.runpack.hbm.AbstractOpRunPack;

import java.util.List;

/**
 * <p> 功能：关联框架类包管理：OpRunPack  对应类
 */
public class OpRunPack extends AbstractOpRunPack {

    private List<OpRunPackVersions> versions;

    public List<OpRunPackVersions> getVersions() {
        return versions;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    public void setVersions(List<OpRunPackVersions> versions) {
        this.versions = versions;
    }


}
