/*
 * Sends nginx control commands to one managed client over HTTP, under the "/servo/client/nginx/"
 * path built from that client's ip and port. Start, stop, restart and update go through the shared
 * BaseApi GET and POST helpers, which throw when the reply code is not zero. Remove builds its own
 * form POST instead of using those helpers.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.saas.servo.api.bean.nginx.NginxServer;
import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.common.client.result.NginxResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NginxApi extends BaseApi {

	/**
	 * Private, so instances come only from init; the type token makes every reply parse as a
	 * BaseResult wrapping NginxResult.
	 */
	private NginxApi(SvClient client){
		this.setBaseUrl("/servo/client/nginx/");
		this.setClient(client);
		this.setTypeToken( new TypeToken<BaseResult<NginxResult>>(){});
	}
	
	public static NginxApi init(SvClient client){
		return new NginxApi(client);
	}
	
	public void start(){
		doGet("start.htm", null);
	}
	
	public void stop(){
		doGet("stop.htm", null);
	}
	
	public void restart(){
		doGet("restart.htm", null);
	}
	
	/**
	 * The server object goes as a JSON request body, not as query parameters.
	 */
	public void update(NginxServer server){
		doPost("update.htm", server);
	}

	/**
	 * Posts host as a form parameter with the same token header BaseApi builds. The reply is
	 * parsed as a plain BaseResult, so only its code and message are read, and a nonzero code is
	 * thrown as an exception.
	 */
	public void remove(String host){
		String url = this.getUrl("remove.htm");
		Map<String, String> params = new HashMap<>();
		params.put("host", host);
		Map<String, String> header = this.buildRequestHeader();
		byte[] buffer = HttpPost.doPost(url, null, params, null, header);
		String json = new String(buffer, StandardCharsets.UTF_8);
		@SuppressWarnings("rawtypes")
		BaseResult<HashMap> result = StringUtil.fromJson(json, BaseResult.class);
		if(0!=result.getCode()){
			BaseException.throwException(result.getMessage());
		}
	}
	
}
