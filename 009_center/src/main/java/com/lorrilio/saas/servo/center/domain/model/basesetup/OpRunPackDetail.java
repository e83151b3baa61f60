package com.lorrilio.saas.servo.center.domain.model.basesetup;

import com.lorrilio.saas.servo.center.domain.model.basesetup.hbm.AbstractOpRunPackDetail;

/**
 * Adds download and local-file state; none of these fields has a constant in
 * OpRunPackDetailColumn.
 */
public class OpRunPackDetail extends AbstractOpRunPackDetail {
	
	
	/**
     * 是否有本地文件
     */
    private int isHaveLocalFile;
    
    /**
     * 是否需要下载 
     */
    private int isDownload;
    
    /**
     * 是否存在数据库记录
     */
    private int isHaveDbResult;
    
    /**
     * 已下载的百分比
     */
    private Double downRate;
    
    /**
     * 已下载的速率
     */
    private String downSpeed;

	/**
	 * @return the isHaveLocalFile
	 */
	public int getIsHaveLocalFile() {
		// Unset flags read as 0, not null, so 0 cannot tell an unset flag from a stored zero.
		return isHaveLocalFile;
	}

	/**
	 * @param isHaveLocalFile the isHaveLocalFile to set
	 */
	public void setIsHaveLocalFile(int isHaveLocalFile) {
		this.isHaveLocalFile = isHaveLocalFile;
	}

	/**
	 * @return the isDownload
	 */
	public int getIsDownload() {
		return isDownload;
	}

	/**
	 * @param isDownload the isDownload to set
	 */
	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	/**
	 * @return the isHaveDbResult
	 */
	public int getIsHaveDbResult() {
		return isHaveDbResult;
	}

	/**
	 * @param isHaveDbResult the isHaveDbResult to set
	 */
	public void setIsHaveDbResult(int isHaveDbResult) {
		this.isHaveDbResult = isHaveDbResult;
	}

	/**
	 * @return the downRate
	 */
	public Double getDownRate() {
		// Null until set, unlike the int flags, which start at 0.
		return downRate;
	}

	/**
	 * @param downRate the downRate to set
	 */
	public void setDownRate(Double downRate) {
		this.downRate = downRate;
	}

	/**
	 * @return the downSpeed
	 */
	public String getDownSpeed() {
		return downSpeed;
	}

	/**
	 * @param downSpeed the downSpeed to set
	 */
	public void setDownSpeed(String downSpeed) {
		this.downSpeed = downSpeed;
	}
	
	
}
