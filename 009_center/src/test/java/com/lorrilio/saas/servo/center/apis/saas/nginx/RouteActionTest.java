/*
 * Creates and removes routes through the center's route endpoints against a GdnginxStub, which
 * keeps the routes keyed by domain followed by path. The hosts list starts with an address on port
 * 9 that does not answer, so each call has to move on to the stub's URL. The test checks the
 * stored fields, that a missing path becomes /, and that removing a route that no longer exists
 * gives -1.
 */
package com.lorrilio.saas.servo.center.apis.saas.nginx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.saas.servo.center.apis.saas.SaasTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.gdnginx.GdnginxStub;

/** Routes created and removed in the gdnginx route service (a stand-in); the first host that answers wins. */
class RouteActionTest extends SaasTestBase {

	@Test
	void createsAndRemovesARoute() throws Exception {
		try (GdnginxStub gdnginx = new GdnginxStub()) {
			String hosts = "http://127.0.0.1:9," + gdnginx.url();
			assertEquals(0, codeOf(saas("/servo/center/route/create.htm", "hosts", hosts, "domain", "a.example", "path", "/app",
					"route", "http://10.0.0.5:8080", "name", "App", "man", "ops", "clientName", "c1", "clientId", "C1")));
			// The key is the domain followed directly by the path.
			Map<String, String> r = gdnginx.routes().get("a.example/app");
			assertEquals("http://10.0.0.5:8080", r.get("route"));
			assertEquals("App|ops|c1|C1", r.get("name") + "|" + r.get("man") + "|" + r.get("clientName") + "|" + r.get("clientId"));
			assertEquals(0, codeOf(saas("/servo/center/route/create.htm", "hosts", hosts, "domain", "b.example", "route", "http://h")));
			assertEquals("/", gdnginx.routes().get("b.example/").get("path"), "no path: /");

			assertEquals(0, codeOf(saas("/servo/center/route/remove.htm", "hosts", hosts, "domain", "a.example", "path", "/app")));
			assertTrue(!gdnginx.routes().containsKey("a.example/app"));
			assertEquals(-1, codeOf(saas("/servo/center/route/remove.htm", "hosts", hosts, "domain", "a.example", "path", "/app")),
					"the service refuses: no such route");
		}
	}
}
