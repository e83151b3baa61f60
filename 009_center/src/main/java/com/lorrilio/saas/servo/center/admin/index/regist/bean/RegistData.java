/*
 * Plain data holder for a registration: a unique code, the using unit, and two end dates, each
 * kept both as a Date and as a string. saveRegistCode fills the unique code, unit and use dates
 * after it stores a new code.
 */
package com.lorrilio.saas.servo.center.admin.index.regist.bean;

import java.util.Date;

public class RegistData {

	private String uniqueCode;

	private String useUnit;

	/**
	 * Text form of useDate; saveRegistCode writes it as yyyy-MM-dd from the same Date value.
	 */
	private String useEndDate;

	private Date useDate;

	private int isAdvanced;

	private String advEndDate;

	private Date advDate;

	public String getUseUnit() {
		return useUnit;
	}

	public void setUseUnit(String useUnit) {
		this.useUnit = useUnit;
	}

	public String getUseEndDate() {
		return useEndDate;
	}

	public void setUseEndDate(String useEndDate) {
		this.useEndDate = useEndDate;
	}

	public Date getUseDate() {
		return useDate;
	}

	public void setUseDate(Date useDate) {
		this.useDate = useDate;
	}

	public int getIsAdvanced() {
		return isAdvanced;
	}

	public void setIsAdvanced(int isAdvanced) {
		this.isAdvanced = isAdvanced;
	}

	public String getAdvEndDate() {
		return advEndDate;
	}

	public void setAdvEndDate(String advEndDate) {
		this.advEndDate = advEndDate;
	}

	public Date getAdvDate() {
		return advDate;
	}

	public void setAdvDate(Date advDate) {
		this.advDate = advDate;
	}

	public String getUniqueCode() {
		return uniqueCode;
	}

	public void setUniqueCode(String uniqueCode) {
		this.uniqueCode = uniqueCode;
	}

}
