package com.lorrilio.saas.servo.center.apis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** K3/C2: two client processes (one registered as 127.0.0.1, one under this machine's outer address) probe each other. */
class NetCheckFeedbackTest extends CenterTestBase {

	@Autowired
	private ClientServoService clients;
	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void netCheckBetweenTwoClientsLandsInTheCenter() throws Exception {
		String outer = ClientProcess.outerIp();
		try (ClientProcess a = new ClientProcess(port);
				ClientProcess b = new ClientProcess(Files.createTempDirectory("servo-client").toFile(), outer + ":" + port)) {
			List<SvClient> both = List.of(a.registered(clients, "127.0.0.1"), b.registered(clients, outer));
			jdbc.update("delete from SV_CLIENT_NET_CHECK");
			for (SvClient c : both) {
				ServerApi.init(c).netCheck(c.getIp(), both);
			}
			String sql = "select count(*) from SV_CLIENT_NET_CHECK where START_IP = ? and TARGET_IP = ? and TARGET_PORT = ? and RESULT = 1 and CHECK_TIME is not null";
			int found = 0;
			for (long end = System.currentTimeMillis() + 20000; found < 4 && System.currentTimeMillis() < end; Thread.sleep(200)) {
				found = 0;
				for (SvClient from : both) {
					for (SvClient to : both) {
						found += jdbc.queryForObject(sql, Integer.class, from.getIp(), to.getIp(), to.getPort());
					}
				}
			}
			assertEquals(4, found);
		}
	}
}
