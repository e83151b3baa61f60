package com.lorrilio.saas.servo.center.apps.common.config.service;

/**
 * createMaxSeqCode keeps a separate counter per type, starting at 1 on first use.
 */
public interface SvConfigService {
	
	/** 保存配置信息
	 * @param k key
	 * @param v	value
	 */
	public void saveConfig(String k, String v);

	/**	获取配置信息
	 * @param k key
	 */
	public String getConfig(String k);
	
	/** 自增编号
	 * @param type
	 */
	public long createMaxSeqCode(String type);
	
}
