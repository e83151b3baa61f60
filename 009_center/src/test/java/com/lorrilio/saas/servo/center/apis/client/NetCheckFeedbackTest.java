package com.lorrilio.saas.servo.center.apis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Two client processes (one registered as 127.0.0.1, one under this machine's outer address) probe each other. */
class NetCheckFeedbackTest extends CenterTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void netCheckBetweenTwoClientsLandsInTheCenter() throws Exception {
		String outer = ClientProcess.outerIp();
		try (ClientProcess a = new ClientProcess(port);
				ClientProcess b = new ClientProcess(Files.createTempDirectory("servo-client").toFile(), outer + ":" + port)) {
			List<SvClient> both = List.of(a.registered(jdbc, "127.0.0.1"), b.registered(jdbc, outer));
			// Cleared so that only this run's checks are counted.
			jdbc.update("delete from SV_CLIENT_NET_CHECK");
			String sql = "select count(*) from SV_CLIENT_NET_CHECK where START_IP = ? and TARGET_IP = ? and TARGET_PORT = ? and RESULT = 1 and CHECK_TIME is not null";
			int found = 0;
			// one client after the other: the center's SQLite refuses two write transactions at once
			for (SvClient from : both) {
				ServerApi.init(from).netCheck(from.getIp(), both);
				int rows = 0;
				for (long end = System.currentTimeMillis() + 20000; rows < 2 && System.currentTimeMillis() < end; Thread.sleep(200)) {
					// Recounted from zero each round, so no row is counted twice.
					rows = 0;
					for (SvClient to : both) {
						rows += jdbc.queryForObject(sql, Integer.class, from.getIp(), to.getIp(), to.getPort());
					}
				}
				found += rows;
			}
			assertEquals(4, found);
			jdbc.update("delete from SV_CLIENT where IP = ?", outer);
		}
	}
}
