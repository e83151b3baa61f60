/*
 * Request form bundling lists of set, system and datasource forms with one license string, exposed
 * through pass-through getters and setters.
 */
package com.lorrilio.saas.servo.api.bean.gusen.form;

import java.util.List;

public class InitDbForm {
    /**
     * Each list is held by reference as passed to its setter and stays null until set.
     */
    private List<SetForm> sets;
    private List<SystemForm> systems;
    private List<DsForm> datasources;
    private String agGridLincese;

    public List<SetForm> getSets() {
        return sets;
    }

    public void setSets(List<SetForm> sets) {
        this.sets = sets;
    }

    public List<SystemForm> getSystems() {
        return systems;
    }

    public void setSystems(List<SystemForm> systems) {
        this.systems = systems;
    }

    public List<DsForm> getDatasources() {
        return datasources;
    }

    public void setDatasources(List<DsForm> datasources) {
        this.datasources = datasources;
    }

    public String getAgGridLincese() {
        return agGridLincese;
    }

    public void setAgGridLincese(String agGridLincese) {
        this.agGridLincese = agGridLincese;
    }
}
