/*
 * Tests the rules for the signing key: change.htm sets TRAN_MAC, and other /servo/center calls
 * need a tokenId inside a time window plus an MD5 sign made with the current key or the last one.
 * The keys live both in static fields of SvVar and in SV_CONFIG. Each test therefore saves them
 * and blanks the static fields first, and restores both afterwards, so no key carries over into
 * the next test.
 */
package com.lorrilio.saas.servo.center.apis.saas.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.saas.servo.center.apis.saas.SaasTestBase;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The signing key, and the signed time token every other /servo/center/** call needs. */
class SignActionTest extends SaasTestBase {

	private static final String CHANGE = "/servo/center/saas/sign/change.htm";
	private static final String OTHER = "/servo/center/saas/runpack/getLocalPacks.htm";

	@Autowired
	private SvConfigService configService;

	private String tranMac, lastMac, dbMac;

	@BeforeEach
	void keepKeys() {
		tranMac = SvVar.TRAN_MAC;
		lastMac = SvVar.LAST_MAC;
		// The SV_CONFIG value may be null, and restoreKeys writes an empty string in that case.
		dbMac = configService.getConfig("TRAN_MAC");
		SvVar.TRAN_MAC = "";
		SvVar.LAST_MAC = "";
	}

	@AfterEach
	void restoreKeys() {
		configService.saveConfig("TRAN_MAC", null == dbMac ? "" : dbMac);
		SvVar.TRAN_MAC = tranMac;
		SvVar.LAST_MAC = lastMac;
	}

	@Test
	void changeSetsTheKeyOthersNeedTheSign() throws Exception {
		assertEquals(0, codeOf(signed(null, 0, CHANGE, "mac", "k1")), "open while no key is set");
		assertEquals("k1", configService.getConfig("TRAN_MAC"));
		assertEquals(-1, codeOf(signed(null, 0, CHANGE, "mac", "k2")), "a key is set: change needs the sign");
		assertEquals(0, codeOf(signed("k1", System.currentTimeMillis(), CHANGE, "mac", "k2")));
		assertEquals("k2", configService.getConfig("TRAN_MAC"));
		// With k2 now the key, a call through the base's saas helper goes through.
		assertEquals(0, codeOf(saas(OTHER)));
		assertEquals(0, codeOf(signed(null, 0, "/servo/center/saas/sign/getTime.htm")), "getTime is always open");
		SvVar.IS_ENABLE_SAAS = false;
		assertEquals(-1, codeOf(saas(OTHER)), "SaaS off refuses even a signed call");
	}

	@Test
	void anUnsetKeySignsNothing() throws Exception {
		long now = System.currentTimeMillis();
		// An empty key with a fresh time must be refused, both before any key exists and after the
		// first change, which leaves the empty previous key in LAST_MAC.
		assertEquals(-1, codeOf(signed("", now, OTHER)), "no key set yet");
		signed(null, 0, CHANGE, "mac", "k1");
		assertEquals(-1, codeOf(signed("", now, OTHER)), "the previous key was unset");
	}

	@Test
	void signBranches() throws Exception {
		long now = System.currentTimeMillis();
		signed(null, 0, CHANGE, "mac", "k1");
		signed("k1", now, CHANGE, "mac", "k2");
		assertEquals(-1, codeOf(signed(null, 0, OTHER)), "missing");
		// Twenty seconds before or after now lies outside the accepted window in both directions.
		assertEquals(-1, codeOf(signed("k2", now - 20000, OTHER)), "stale");
		assertEquals(-1, codeOf(signed("k2", now + 20000, OTHER)), "ahead");
		assertEquals(-1, codeOf(signed("wrong", now, OTHER)), "wrong");
		assertEquals(0, codeOf(signed("k2", now, OTHER)));
		// After the change from k1 to k2, k1 is held in LAST_MAC and is still accepted.
		assertEquals(0, codeOf(signed("k1", now, OTHER)), "the last key still signs");
		configService.saveConfig("TRAN_MAC", "k3");
		// A key changed directly in SV_CONFIG is picked up on the next signed call, which shifts
		// the keys: TRAN_MAC becomes k3 and LAST_MAC becomes the previous key, k2.
		assertEquals(0, codeOf(signed("k3", now, OTHER)), "the key in SV_CONFIG, changed elsewhere");
		assertEquals("k3", SvVar.TRAN_MAC);
		assertEquals("k2", SvVar.LAST_MAC);
	}
}
