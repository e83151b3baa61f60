/*
 * Holds constant string keys for configuration entries; each value is identical to its field name.
 */
package com.lorrilio.faas.open.base.common;

public class ConfigKEY {

	public static final String CLOUD_CROP_CODE = "CLOUD_CROP_CODE";
	public static final String CLOUD_TRAN_MAC = "CLOUD_TRAN_MAC";
	public static final String LOCAL_REGIST_CODE = "LOCAL_REGIST_CODE";
	public static final String LOCAL_SERVICE_ID = "LOCAL_SERVICE_ID";
	public static final String LOCAL_CLOUD_URL = "LOCAL_CLOUD_URL";

	public static final String WEBSOCKET_URL = "WEBSOCKET_URL";

}
