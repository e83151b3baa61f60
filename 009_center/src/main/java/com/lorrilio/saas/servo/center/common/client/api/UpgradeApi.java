/*
 * Tells a managed client to upgrade itself from a named file via a GET to "upgrade.htm" under
 * "/servo/client/upgrade/". Replies parse as BaseResult of UpgradeResult, and a nonzero code is
 * thrown.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.common.client.result.UpgradeResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class UpgradeApi extends BaseApi {

	private UpgradeApi(SvClient client){
		this.setBaseUrl("/servo/client/upgrade/");
		this.setClient(client);
		this.setTypeToken( new TypeToken<BaseResult<UpgradeResult>>(){});
	}

	public static UpgradeApi init(SvClient client){
		return new UpgradeApi(client);
	}

	public void upgrade(String fileName) {
		Map<String, String> map = new HashMap<>();
		map.put("fileName", fileName);
		doGet("upgrade.htm", map);
	}

	/**
	 * Runs a single upgrade against a fixed client; no transfer MAC is set, so the request carries
	 * no token header.
	 */
	public static void main(String[] args) {
		SvClient c = new SvClient();
		c.setIp("192.168.2.3");
		c.setPort(7081);
		UpgradeApi api = init(c);
		api.upgrade("servo-client-2.0-SNAPSHOT.jar");
	}



}
