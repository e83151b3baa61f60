/*
 * Builds a basic install pack zip in a temp directory and checks that PackFileUtil.loadPackFile
 * reads from it the system metadata, servlet path, database, Redis, Nacos and service details, and
 * removes its unpack directory afterward. The zips are nested: the outer zip holds the main jar,
 * which holds a version file and a run jar, and the run jar holds a properties file with the main
 * version. user.dir points at the temp directory for the whole run and is restored in finally.
 */
package com.lorrilio.servo.base.comon.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorrilio.faas.basic.domain.model.basesetup.GdSystem;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SerializableUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;
import com.lorrilio.saas.servo.api.bean.pack.GusenSystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PackFileUtil reads a basic install pack written here in the layout it decodes: the main jar at the
 * root, libs/*.properties, and routeconfig/systemId + routeconfig/GdSystem (a serialized
 * List&lt;GdSystem&gt;, DES-encrypted with a key taken from md5(systemId)).
 */
class PackFileUtilTest {

	@TempDir
	Path dir;

	@Test
	void loadPackFile() throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString()); // GdFilePath unpacks under <user.dir>/files/temp
		try {
			String systemId = "SYS-ORDER-0001";
			GdSystem sys = new GdSystem();
			sys.setDisName("订单系统");
			sys.setLogoName("订单");
			sys.setMasterSystemId("SYS-MASTER");
			byte[] gdSystem = SignTools.DESEncrypt(SerializableUtil.GetSerializable(new ArrayList<>(List.of(sys))), desKey(systemId));

			byte[] runJar = zip(Map.of("application-gusen.properties", "golden.build.version=2.0.0.14\n".getBytes(UTF_8)));
			byte[] mainJar = zip(Map.of("BOOT-INF/classes/version", "20240501.1".getBytes(UTF_8),
					"BOOT-INF/lib/golden-faas-run-2.0.0.14.jar", runJar));
			// master-system-id here differs from the SYS-MASTER asserted below, so the value from
			// the decrypted GdSystem wins over this properties file.
			String conf = String.join("\n", "server.port=8081", "server.servlet.context-path=/order",
					"golden.system.master-system-id=SYS-OLD", "golden.websocket.service.namespace=order-ns",
					"spring.datasource.url=jdbc:mysql://db:3306/order", "spring.datasource.username=order",
					"spring.datasource.password=secret", "golden.redis.host=redis1", "golden.redis.port=6379");
			Path pack = dir.resolve("order.zip");
			Files.write(pack, zip(Map.of("gusenbasic-2.0.jar", mainJar,
					"libs/application-conf.properties", conf.getBytes(UTF_8),
					"libs/bootstrap.properties", "spring.cloud.nacos.discovery.server-addr=10.0.0.9:8848\n".getBytes(UTF_8),
					"routeconfig/systemId", systemId.getBytes(UTF_8),
					"routeconfig/GdSystem", gdSystem)));

			GusenSystemInfo info = PackFileUtil.loadPackFile(pack.toString());

			assertEquals(systemId, info.getSystemId());
			assertEquals(1, info.getIsBasic());
			assertEquals("订单系统", info.getSysDisName());
			assertEquals("订单", info.getSysLogoName());
			assertEquals("SYS-MASTER", info.getMasterSystemId());
			// The servlet path comes from server.servlet.context-path and the namespace from
			// golden.websocket.service.namespace.
			assertEquals("/order", info.getServletPath());
			assertEquals("order-ns", info.getNamespace());
			assertEquals("jdbc:mysql://db:3306/order", info.getDatabase().getDbUrl());
			assertEquals("secret", info.getDatabase().getDbPass());
			assertEquals("redis1", info.getRedis().getRedisHost());
			assertEquals(6379, info.getRedis().getRedisPort());
			// The Nacos address is read from libs/bootstrap.properties, not from
			// application-conf.properties.
			assertEquals("10.0.0.9:8848", info.getNacos().getNacosIps());
			assertEquals(8081, info.getServiceInfo().getPort());
			// The main run jar is named by the root-level jar entry; the date version comes from
			// BOOT-INF/classes/version and the main version from the properties file inside the
			// run jar in BOOT-INF/lib.
			assertEquals("gusenbasic-2.0.jar", info.getServiceInfo().getMainRunJarPackFile());
			assertEquals("20240501.1", info.getServiceInfo().getDateVersion());
			assertEquals("2.0.0.14", info.getServiceInfo().getMainVersion());
			// Files.list throws if files/temp is missing, so this checks that the directory exists
			// and is empty after loading.
			assertFalse(Files.list(dir.resolve("files/temp")).findAny().isPresent(), "unpack dir removed");
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	/** The key PackFileUtil decrypts with: the chars of md5(systemId) at PackFileUtil.macseqs. */
	private static String desKey(String systemId) {
		// Each index in macseqs picks one hex character of the md5 string, in macseqs order, so
		// the key is as long as macseqs.
		char[] md5 = StringUtil.getMd5(systemId).toCharArray();
		StringBuilder key = new StringBuilder();
		PackFileUtil.macseqs.forEach(i -> key.append(md5[i]));
		return key.toString();
	}

	/**
	 * Entries are written in the unspecified iteration order of Map.of, so the reader cannot
	 * depend on entry order.
	 */
	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the ZipOutputStream writes the zip's central directory, which must happen before
		// toByteArray reads the bytes.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
			}
		}
		return out.toByteArray();
	}
}
