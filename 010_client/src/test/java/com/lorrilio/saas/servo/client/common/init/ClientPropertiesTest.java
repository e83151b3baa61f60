package com.lorrilio.saas.servo.client.common.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** A center address without a port means port 8086, for register and for the later calls alike. */
class ClientPropertiesTest {

	@Test
	void bareCenterIpUsesPort8086() {
		ClientProperties p = new ClientProperties();
		ReflectionTestUtils.setField(p, "serverPortProxy", "7081");
		ReflectionTestUtils.setField(p, "centerAddressProxy", "10.1.2.3");
		p.init();
		assertEquals("http://10.1.2.3:8086/servo/center/client/netCheckFeedback.htm",
				ClientProperties.getCenterUrl(ClientProperties.CenterApi.netCheckFeedback));
	}
}
