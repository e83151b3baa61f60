/*
 * Carries one load sample: three system load percentages keyed 1, 5 and 15, and an overall
 * resource usage percentage. Only setters are declared, so values go in field by field.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.monitor;

public class MonitorLoad {

	private Double sysLoadPercent1;
	private Double sysLoadPercent5;
	private Double sysLoadPercent15;
	private Double resourceUsedPercent;

	public void setSysLoadPercent1(Double sysLoadPercent1) {
		this.sysLoadPercent1 = sysLoadPercent1;
	}

	public void setSysLoadPercent5(Double sysLoadPercent5) {
		this.sysLoadPercent5 = sysLoadPercent5;
	}

	public void setSysLoadPercent15(Double sysLoadPercent15) {
		this.sysLoadPercent15 = sysLoadPercent15;
	}

	public void setResourceUsedPercent(Double resourceUsedPercent) {
		this.resourceUsedPercent = resourceUsedPercent;
	}
}
