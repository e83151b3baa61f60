/*
 * Holds ten TCP statistics as long fields, each with a plain getter and setter and no other
 * behaviour. Values are stored exactly as set, and every field reads 0 until set. The code that
 * fills the bean decides whether a field holds a running total or a count for one interval.
 */
package com.lorrilio.saas.servo.api.bean.server;

public class TcpBean {
	private long activeOpens;
	private long passiveOpens;
	private long attemptFails;
	private long estabResets;
	private long currEstab;
	private long inSegs;
	private long outSegs;
	private long retransSegs;
	private long inErrs;
	private long outRsts;
	/**
	 * Getters return the raw stored counts; no method here relates one counter to another.
	 */
	public long getActiveOpens() {
		return activeOpens;
	}
	public long getPassiveOpens() {
		return passiveOpens;
	}
	public long getAttemptFails() {
		return attemptFails;
	}
	public long getEstabResets() {
		return estabResets;
	}
	public long getCurrEstab() {
		return currEstab;
	}
	public long getInSegs() {
		return inSegs;
	}
	public long getOutSegs() {
		return outSegs;
	}
	public long getRetransSegs() {
		return retransSegs;
	}
	public long getInErrs() {
		return inErrs;
	}
	public long getOutRsts() {
		return outRsts;
	}
	public void setActiveOpens(long activeOpens) {
		this.activeOpens = activeOpens;
	}
	public void setPassiveOpens(long passiveOpens) {
		this.passiveOpens = passiveOpens;
	}
	public void setAttemptFails(long attemptFails) {
		this.attemptFails = attemptFails;
	}
	public void setEstabResets(long estabResets) {
		this.estabResets = estabResets;
	}
	public void setCurrEstab(long currEstab) {
		this.currEstab = currEstab;
	}
	public void setInSegs(long inSegs) {
		this.inSegs = inSegs;
	}
	public void setOutSegs(long outSegs) {
		this.outSegs = outSegs;
	}
	public void setRetransSegs(long retransSegs) {
		this.retransSegs = retransSegs;
	}
	public void setInErrs(long inErrs) {
		this.inErrs = inErrs;
	}
	public void setOutRsts(long outRsts) {
		this.outRsts = outRsts;
	}
	
}
