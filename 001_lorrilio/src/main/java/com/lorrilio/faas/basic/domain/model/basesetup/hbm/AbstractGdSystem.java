/*
 * Abstract serializable base that holds three strings for a system record: a display name, a logo
 * name and a master system id. It has no logic; each setter stores its argument unchanged, null
 * included.
 */
package com.lorrilio.faas.basic.domain.model.basesetup.hbm;

import java.io.Serializable;

/**
 * 系统（GD_SYSTEM）
 */
public abstract class AbstractGdSystem implements Serializable {

    private String disName;
    private String logoName;
    private String masterSystemId;

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public String getLogoName() {
        return logoName;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }

    public String getMasterSystemId() {
        return masterSystemId;
    }

    public void setMasterSystemId(String masterSystemId) {
        this.masterSystemId = masterSystemId;
    }
}
