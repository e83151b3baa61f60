package com.lorrilio.saas.servo.center.apis.saas;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Calls to /servo/center/** with SaaS on and a signing key (SvVar.IS_ENABLE_SAAS, TRAN_MAC, restored after each test) and the signed time token. */
public abstract class SaasTestBase extends CenterTestBase {

	private boolean saas;
	private String tranMac;

	@BeforeEach
	void enableSaas() {
		saas = SvVar.IS_ENABLE_SAAS;
		SvVar.IS_ENABLE_SAAS = true;
		// a caller sets the signing key before it signs; an unset key signs nothing
		tranMac = SvVar.TRAN_MAC;
		if (StringUtil.isNull(SvVar.TRAN_MAC)) {
			SvVar.TRAN_MAC = "saas-test-key";
		}
	}

	@AfterEach
	void restoreSaas() {
		SvVar.IS_ENABLE_SAAS = saas;
		SvVar.TRAN_MAC = tranMac;
	}

	/** POST of a form (name, value, ...) signed with the center's current key. */
	protected Map<String, Object> saas(String path, String... params) throws Exception {
		return signed(SvVar.TRAN_MAC, System.currentTimeMillis(), path, params);
	}

	/** POST of a form with the headers tokenId = time and sign = md5(time + key); key null sends neither. */
	protected Map<String, Object> signed(String key, long time, String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest.Builder req = HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString()));
		if (null != key) {
			req.header("tokenId", String.valueOf(time)).header("sign", StringUtil.getMd5(time + key).toLowerCase());
		}
		return json(http.send(req.build(), HttpResponse.BodyHandlers.ofString()).body());
	}
}
