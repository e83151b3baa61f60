/*
 * Posts raw bytes to the center's file endpoints the way a client does, with a time token and its
 * MD5 signature in the headers, and then checks where the bytes end up. receive.htm must write
 * them below the run directory's files/temp/upload folder, at the place given by the @-prefixed
 * FileName. putFileToClient.htm needs a registered client process; it must write to the client's
 * target path, leave nothing in the temp folder, and refuse a path that is a directory.
 */
package com.lorrilio.saas.servo.center.apis.saas.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.apis.saas.SaasTestBase;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;

import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** A file posted to the center lands in its temp folder, or is passed on to a client's path. */
class FileActionTest extends SaasTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	/** A signed POST of a raw body with the header pairs given. */
	private Map<String, Object> send(String path, byte[] body, String... headers) throws Exception {
		// tokenId is the current time in milliseconds, and sign is the lowercase MD5 of that same
		// time followed by SvVar.TRAN_MAC, so both headers must be built from one value.
		String time = String.valueOf(System.currentTimeMillis());
		HttpRequest.Builder b = HttpRequest.newBuilder(uri("/servo/center/file/" + path)).header("tokenId", time)
				.header("sign", StringUtil.getMd5(time + SvVar.TRAN_MAC).toLowerCase()).header("FileLength", String.valueOf(body.length));
		// Extra headers come as name and value pairs; because of the i + 1 bound, a trailing name
		// with no value is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			b.header(headers[i], headers[i + 1]);
		}
		return json(http.send(b.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	@Test
	void receivesAndPutsToClient() throws Exception {
		// Includes non-ASCII characters, so the byte-for-byte comparisons catch any charset
		// conversion along the way.
		byte[] data = "B3 文件\n".getBytes(StandardCharsets.UTF_8);
		// FileName @b3/in.txt lands as b3/in.txt below the upload temp folder that is read next.
		assertEquals(0, codeOf(send("receive.htm", data, "FileName", "@b3/in.txt")));
		File temp = new File(RUN_DIR, "files/temp/upload/b3");
		assertArrayEquals(data, Files.readAllBytes(new File(temp, "in.txt").toPath()));

		try (ClientProcess client = new ClientProcess(port)) {
			client.registered(jdbc, "127.0.0.1");
			File target = new File(client.runDir, "b3/out.txt");
			assertEquals(0, codeOf(send("putFileToClient.htm", data, "FileName", "@b3/put.txt", "ip", "127.0.0.1", "path", target.getPath())));
			assertArrayEquals(data, Files.readAllBytes(target.toPath()));
			// The put must not leave a copy of the file in the center's temp folder.
			assertFalse(new File(temp, "put.txt").exists());
			// Passing the parent folder as path must be refused with a message that names that
			// folder.
			Map<String, Object> noName = send("putFileToClient.htm", data, "FileName", "@b3/put.txt", "ip", "127.0.0.1", "path", target.getParent());
			assertEquals("目标地址[" + target.getParent() + "]必须包含文件名", noName.get("message"));
		}
	}
}
