/*
 * Shared HTTP plumbing for the client APIs. A subclass sets base path, target client and reply
 * type token once in its constructor. doGet and doPost then build the URL, add the token header,
 * send the request and unwrap the BaseResult, throwing when the reply is blank or its code is not
 * zero.
 */
package com.lorrilio.saas.servo.center.common.client.api.base;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.servo.base.comon.utils.ServoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BaseApi {

	/**
	 * Used by the doGet and doPost overloads that take no explicit type, so it must be set before
	 * any of them is called.
	 */
	private TypeToken typeToken;
	
	private String baseUrl;
	
	private SvClient client;
	
	/**
	 * Joins the parts with no separator added, so baseUrl must end in a slash and the suffix must
	 * not start with one; every subclass path here ends in a slash.
	 */
	public String getUrl(String suffixUrl) {
		String ip = client.getIp();
		return String.format("http://%s:%s%s%s", ip, client.getPort(), baseUrl, suffixUrl);
	}

	/**
	 * 解析返回结果
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getData(String json, TypeToken type) {
		if (StringUtil.isBlank(json)) {
			BaseException.throwException("返回数据为空，请检查服务运行状态");
		}
		final Gson gson = StringUtil.buildFromGson();
		// The token passed in decides the generic data type, so T is whatever type the caller's
		// token wraps.
		BaseResult<T> result = gson.fromJson(json, type.getType());
		if (result.getCode() != 0) {
			BaseException.throwException(result.getMessage());
		}
		// Null data comes back as null without error.
		return result.getData();
	}
	
	protected <T> T doGet(String suffixUrl, Map<String, String> param){
		return doGet(suffixUrl, param, typeToken,false);
	}
	
	protected <T> T doGet(String suffixUrl, Map<String, String> param,boolean isEncode){
		return doGet(suffixUrl, param, typeToken,isEncode);
	}
	
	protected <T> T doGet(String suffixUrl, Map<String, String> param, TypeToken type,boolean isEncode) {
		String url = getUrl(suffixUrl);
		if(isEncode){
			// Encoding rewrites the caller's map in place, so the caller's values are changed too.
			param.replaceAll((k, v) -> ServoUtils.encodeStr(v));
		}
		Map<String, String> header = this.buildRequestHeader();
		byte[] buffer = HttpPost.doGet(url, param, null, null,header);
		String json = new String(buffer, StandardCharsets.UTF_8);
		return getData(json, type);
	}
	
	protected <T> T doPost(String suffixUrl, Object obj){
		return doPost(suffixUrl, obj, typeToken);
	}
	
	protected <T> T doPost(String suffixUrl, Object obj, TypeToken type) {
		String json = StringUtil.toJson(obj);
		String url = getUrl(suffixUrl);
		Map<String, String> header = this.buildRequestHeader();
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		byte[] buffer = HttpPost.doPost(url, data, null, null, header);
		json = new String(buffer, StandardCharsets.UTF_8);
		return getData(json, type);
	}

	public Map<String, String> buildRequestHeader(){
		Map<String, String> head = new HashMap<>();
		// With no client, or no transfer MAC, the header map is empty and the request goes without
		// token-id.
		if(null==client || StringUtil.isNull(client.getTranMac())){
			return head;
		}
		// token-id is the getMd5 result of the transfer MAC, lowercased; connect-timeout is sent
		// only alongside it.
		String mac = StringUtil.getMd5(client.getTranMac()).toLowerCase();
		head.put("token-id", mac);
		head.put("connect-timeout", "60000");
		return head;
	}

	protected void setClient(SvClient client) {
		this.client = client;
	}

	public void setTypeToken(TypeToken typeToken) {
		this.typeToken = typeToken;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public SvClient getClient() {
		return client;
	}
}
