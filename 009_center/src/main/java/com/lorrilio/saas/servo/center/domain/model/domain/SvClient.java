/*
 * Client entity that extends AbstractSvClient with an SvClientInfo kept in a plain field.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClient;

public class SvClient extends AbstractSvClient {
	
	/**
	 * Its static constants need no instance, so SvClient.OS_TYPE.WIN reads as 2.
	 */
	public class OS_TYPE {
		public static final int LINUX =1;
		public static final int WIN =2;
		public static final int MAC =3;
	}
	
    private SvClientInfo info;
    
    
	/**
	 * @return the info
	 */
	public SvClientInfo getInfo() {
		return info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(SvClientInfo info) {
		this.info = info;
	}
}
