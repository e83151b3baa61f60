/*
 * Plain holder for one menu entry, used in DevModel.menus and DevSystem.dismenus: an id, a name,
 * an icon, a model id string, and a boxed order number that stays null until set.
 */
package com.lorrilio.faas.open.base.domain.form;

public class DevMenu {
    private String mkId;
    private String mkName;
    private String icon;
    private Integer orderNo;
    private String modelId;
	public String getMkId() {
		return mkId;
	}
	public String getMkName() {
		return mkName;
	}
	public String getIcon() {
		return icon;
	}
	public Integer getOrderNo() {
		return orderNo;
	}
	public String getModelId() {
		return modelId;
	}
	public void setMkId(String mkId) {
		this.mkId = mkId;
	}
	public void setMkName(String mkName) {
		this.mkName = mkName;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
    
    
}
