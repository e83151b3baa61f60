/*
 * Root of the menu structure: a system id and name, its model tree through models, and a dismenus
 * list of DevMenu entries held on the system itself rather than under a model. Both lists are kept
 * by reference and may be null.
 */
package com.lorrilio.faas.open.base.domain.form;

import java.util.List;

public class DevSystem {
    private String systemId;
    private String systemName;
    
    private List<DevModel> models;
    
    private List<DevMenu> dismenus;
    
	public String getSystemId() {
		return systemId;
	}
	public String getSystemName() {
		return systemName;
	}
	public List<DevModel> getModels() {
		return models;
	}
	public List<DevMenu> getDismenus() {
		return dismenus;
	}
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public void setModels(List<DevModel> models) {
		this.models = models;
	}
	public void setDismenus(List<DevMenu> dismenus) {
		this.dismenus = dismenus;
	}
    
    
}
