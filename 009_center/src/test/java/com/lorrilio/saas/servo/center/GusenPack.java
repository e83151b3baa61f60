package com.lorrilio.saas.servo.center;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.lorrilio.faas.basic.domain.model.basesetup.GdSystem;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SerializableUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;
import com.lorrilio.servo.base.comon.utils.PackFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs as a gusen build exports them, in the format 011 PackFileUtil reads, around the gusen stand-in's jar
 * (system property servo.gusen.jar) and the client's service.sh template: an install pack (basic system), a
 * part upgrade pack and a full upgrade pack.
 */
public class GusenPack {

	public static final String MAIN_VERSION = "2.0.0.14", JAR = "gusenbasic-2.0.jar";

	/** The install pack of basic system systemId serving on port; taskId tells packs apart. */
	public static byte[] install(String systemId, String taskId, int port, String dateVersion) throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put("info.json", info(systemId, "installpack", taskId, dateVersion));
		files.put("service.sh", serviceSh());
		files.put(JAR, mainJar(systemId, dateVersion));
		files.put("libs/application-conf.properties", String.join("\n", "server.port=" + port,
				"golden.websocket.service.namespace=ns-" + systemId, "golden.system.master-system-id=" + systemId,
				"spring.datasource.url=jdbc:mysql://127.0.0.1:3306/" + systemId, "spring.datasource.username=gusen",
				"spring.datasource.password=secret").getBytes(UTF_8));
		files.put("libs/bootstrap.properties", "spring.application.name=gusen\n".getBytes(UTF_8));
		files.put("routeconfig/systemId", systemId.getBytes(UTF_8));
		files.put("routeconfig/GdSystem", gdSystem(systemId));
		files.put("webresources/index.html", "<html></html>".getBytes(UTF_8));
		return zip(files);
	}

	/** An upgrade pack: packType "upgradepack" (part) or another (full); files are its other entries. */
	public static byte[] upgrade(String systemId, String packType, String partId, String dateVersion, Map<String, byte[]> files)
			throws IOException {
		Map<String, byte[]> all = new LinkedHashMap<>(files);
		all.put("info.json", info(systemId, packType, partId, dateVersion));
		return zip(all);
	}

	private static byte[] info(String systemId, String packType, String id, String dateVersion) {
		Map<String, String> info = new LinkedHashMap<>();
		info.put("systemId", systemId);
		info.put("namespace", "ns-" + systemId);
		info.put("packType", packType);
		info.put("gsMainVersion", MAIN_VERSION);
		info.put("gsDateVersion", dateVersion);
		info.put(packType.equals("installpack") ? "taskId" : "partId", id);
		info.put("remark", "pack " + id);
		return StringUtil.toJson(info).getBytes(UTF_8);
	}

	/** The client's service.sh template (from the client jar in its boot jar) for the main jar, 1 GB. */
	public static byte[] serviceSh() throws IOException {
		try (ZipFile client = new ZipFile(System.getProperty("servo.client.jar"));
				ZipInputStream lib = new ZipInputStream(client.getInputStream(Collections.list(client.entries()).stream()
						.filter(e -> e.getName().startsWith("BOOT-INF/lib/golden-servo-client-")).findFirst().orElseThrow()))) {
			while (!lib.getNextEntry().getName().equals("gusen/service.sh")) {
			}
			String sh = new String(lib.readAllBytes(), UTF_8);
			return sh.replace("#{jarName}", JAR).replace("#{maxMem}", "1024m").getBytes(UTF_8);
		}
	}

	/**
	 * The stand-in's boot jar with what a gusen build puts in it: the date version, the system id, and the
	 * golden-faas-run (main version) and golden-faas-basic libraries (stored, as Boot keeps nested jars).
	 */
	private static byte[] mainJar(String systemId, String dateVersion) throws IOException {
		Map<String, byte[]> extra = new LinkedHashMap<>();
		extra.put("BOOT-INF/classes/version", dateVersion.getBytes(UTF_8));
		extra.put("BOOT-INF/classes/spring/applicationContext-resource.xml",
				("<beans><description>{\"systemId\":\"" + systemId + "\"}</description></beans>").getBytes(UTF_8));
		extra.put("BOOT-INF/lib/golden-faas-run-" + MAIN_VERSION + ".jar",
				zip(Map.of("application-gusen.properties", ("golden.build.version=" + MAIN_VERSION).getBytes(UTF_8))));
		extra.put("BOOT-INF/lib/golden-faas-basic-" + MAIN_VERSION + ".jar", zip(Map.of("basic", new byte[0])));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipFile jar = new ZipFile(new File(System.getProperty("servo.gusen.jar"))); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (ZipEntry e : Collections.list(jar.entries())) {
				ZipEntry copy = new ZipEntry(e);
				if (copy.getMethod() == ZipEntry.DEFLATED) {
					copy.setCompressedSize(-1);
				}
				zip.putNextEntry(copy);
				zip.write(jar.getInputStream(e).readAllBytes());
			}
			for (Map.Entry<String, byte[]> e : extra.entrySet()) {
				ZipEntry entry = new ZipEntry(e.getKey());
				if (e.getKey().endsWith(".jar")) {
					CRC32 crc = new CRC32();
					crc.update(e.getValue());
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(e.getValue().length);
					entry.setCrc(crc.getValue());
				}
				zip.putNextEntry(entry);
				zip.write(e.getValue());
			}
		}
		return out.toByteArray();
	}

	/** routeconfig/GdSystem: the system list serialized, DES-encrypted with the key PackFileUtil takes from md5(systemId). */
	private static byte[] gdSystem(String systemId) throws IOException {
		GdSystem sys = new GdSystem();
		sys.setDisName("System " + systemId);
		sys.setLogoName(systemId);
		sys.setMasterSystemId(systemId);
		char[] md5 = StringUtil.getMd5(systemId).toCharArray();
		StringBuilder key = new StringBuilder();
		PackFileUtil.macseqs.forEach(i -> key.append(md5[i]));
		return SignTools.DESEncrypt(SerializableUtil.GetSerializable(new ArrayList<>(List.of(sys))), key.toString());
	}

	public static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
			}
		}
		return out.toByteArray();
	}
}
