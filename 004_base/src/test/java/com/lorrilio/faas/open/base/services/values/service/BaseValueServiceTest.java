/*
 * Runs against the whole application to check the key-value store and the number generators.
 * Setting a key twice keeps the last value, and a missing key returns the given default. Both
 * counters start at 1 and rise by one per call.
 */
package com.lorrilio.faas.open.base.services.values.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.faas.open.base.OpenBaseTestApp;
import com.lorrilio.faas.open.base.services.billno.comps.BillNoTools;
import com.lorrilio.framework.boot.utils.utils.tools.Format;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = OpenBaseTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BaseValueServiceTest {

	@Autowired
	private BaseValueService baseValueService;

	@Autowired
	private BillNoTools billNoTools;

	@Test
	void givesValuesAndNumbersFromGdValue() {
		baseValueService.setValue("0000", "TEST", "k", "v1");
		baseValueService.setValue("0000", "TEST", "k", "v2");
		assertEquals("v2", baseValueService.getValue("TEST", "k"));
		assertEquals("d", baseValueService.getValue("TEST", "none", "d"));
		assertEquals(Map.of("k", "v2"), baseValueService.getValuesFromDB("TEST"));

		String day = Format.datetime("yyyyMMdd");
		// PG, then today's date, then a counter padded to six digits, so the first call gives
		// 000001. The user id is U with nine digits.
		assertEquals("PG" + day + "000001", billNoTools.createPluginOrderNo());
		assertEquals("PG" + day + "000002", billNoTools.createPluginOrderNo());
		assertEquals("U000000001", billNoTools.createDevelopUserId());
		assertEquals("U000000002", billNoTools.createDevelopUserId());
	}

	@Test
	void tranMacHoldsOnce() {
		String mac = baseValueService.createTranMac("data", getClass());
		assertTrue(baseValueService.checkTranMac("data", mac));
		// A mac is accepted once; checking the same one again fails, so each mac is good for a
		// single use.
		assertFalse(baseValueService.checkTranMac("data", mac));
	}
}
