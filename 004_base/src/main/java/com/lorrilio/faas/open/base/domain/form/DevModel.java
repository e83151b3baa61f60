/*
 * Node of a tree of models: each node holds its own id, name, icon and order number, child nodes
 * in childs and menu entries in menus. parentModelId is a separate string that no code here
 * compares with the enclosing node, so whoever builds the tree must keep the two in step.
 */
package com.lorrilio.faas.open.base.domain.form;

import java.util.List;

public class DevModel {
	
    private String modelId;
    
    private String modelName;
    private Integer orderNo;
    private String icon;
    private String parentModelId;
    
    /**
     * Both lists are kept by reference and stay null until set, so readers should not assume an
     * empty list.
     */
    private List<DevModel> childs;
    
    private List<DevMenu> menus;
    
	public String getModelId() {
		return modelId;
	}
	public String getModelName() {
		return modelName;
	}
	public Integer getOrderNo() {
		return orderNo;
	}
	public String getIcon() {
		return icon;
	}
	public String getParentModelId() {
		return parentModelId;
	}
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setParentModelId(String parentModelId) {
		this.parentModelId = parentModelId;
	}
	public List<DevModel> getChilds() {
		return childs;
	}
	public void setChilds(List<DevModel> childs) {
		this.childs = childs;
	}
	public List<DevMenu> getMenus() {
		return menus;
	}
	public void setMenus(List<DevMenu> menus) {
		this.menus = menus;
	}
    
    
}
