/*
 * Tests NginxTools against a conf file written into a temp directory, with
 * ClientProperties.nginxConfPath pointed at it, and checks the text written back after updateHost
 * and removeHost. The first test replaces one server block by server_name and keeps the upstream
 * and the other block, now tab-indented, and checks the added error_log and the log directory. The
 * second checks listen flags, extra upstream parameters, a server with no location, and location
 * order. It resets the static nginxBean to null before and after, so no value from another run
 * carries over.
 */
package com.lorrilio.saas.servo.client.apps.nginx.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.saas.servo.api.bean.nginx.NginxLocation;
import com.lorrilio.saas.servo.api.bean.nginx.NginxServer;
import com.lorrilio.saas.servo.client.common.init.ClientProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

/** The conf file read into upstreams and server blocks and written back whole, with one block replaced, then one removed. */
class NginxToolsTest {

	@TempDir
	File dir;

	@Test
	void parsesAndRewritesServerBlocks() throws Exception {
		// The conf sits two levels below dir, and the final check expects logs/saas to be created
		// under nginx/, the conf's grandparent.
		File conf = new File(dir, "nginx/conf.d/servo.conf");
		conf.getParentFile().mkdirs();
		Files.writeString(conf.toPath(), String.join("\n", "upstream backend {", "    server 10.0.0.1:8080 weight=3;",
				"    server 10.0.0.2;", "}", "server {", "    listen 8081;", "    server_name a.test;",
				"    access_log logs/saas/a.test.access.log main;", "    location /api {", "        proxy_pass http://backend;",
				"        include proxy_params;", "    }", "    include extra.conf;", "}", "server {", "    listen 8082;",
				"    server_name b.test;", "    location / {", "        root /srv/b;", "        index index.html;", "    }", "}", ""));
		ClientProperties.nginxConfPath = conf.getPath();

		NginxLocation site = new NginxLocation();
		site.setRoot("/srv/b2");
		site.setIndex("index.htm");
		NginxServer b = new NginxServer();
		b.setServerName("b.test");
		b.setListen(9090);
		b.setLocation(Map.of("/", site));
		NginxTools.updateHost(b);

		String out = Files.readString(conf.toPath());
		// Indentation becomes one tab per level, and an upstream server with no port gains :80,
		// while weight=3 is kept.
		assertTrue(out.contains("upstream backend {\n\tserver 10.0.0.1:8080 weight=3;\n\tserver 10.0.0.2:80;\n}\n"), out);
		// Block a.test keeps its content, gets tab indentation, and gains an error_log line right
		// after its access_log, named from the same log prefix.
		assertTrue(out.contains("server {\n\tlisten 8081;\n\tserver_name a.test;\n\taccess_log logs/saas/a.test.access.log main;\n"
				+ "\terror_log logs/saas/a.test.error.log error;\n\tlocation /api {\n\t\tproxy_pass http://backend;\n"
				+ "\t\tinclude proxy_params;\n\t}\n\tinclude extra.conf;\n}\n"), out);
		assertTrue(out.contains("\tlisten 9090;\n\tserver_name b.test;\n"), out);
		assertTrue(out.contains("\tlocation / {\n\t\troot /srv/b2;\n\t\tindex index.htm;\n\t}\n"), out);
		// Splitting on "server {" gives one more piece than there are blocks, so 2 means b.test
		// was replaced, not appended.
		assertEquals(2, out.split("server \\{").length - 1);
		// The missing 8082 shows the old b.test block is gone, and the missing "proxy_pass null"
		// shows that a location with no proxy target writes no such line.
		assertFalse(out.contains("8082") || out.contains("proxy_pass null"), out);
		assertTrue(new File(dir, "nginx/logs/saas").isDirectory());

		NginxTools.removeHost("a.test");
		out = Files.readString(conf.toPath());
		assertFalse(out.contains("a.test"), out);
		assertTrue(out.contains("upstream backend {") && out.contains("server_name b.test;"), out);
	}

	@Test
	void readsListenFlagsUpstreamParametersAServerWithoutLocationAndKeepsLocationOrder() throws Exception {
		ReflectionTestUtils.setField(NginxTools.class, "nginxBean", null);
		File conf = new File(dir, "nginx/conf.d/servo.conf");
		conf.getParentFile().mkdirs();
		Files.writeString(conf.toPath(), String.join("\n", "upstream backend {", "    server 10.0.0.1:8080 weight=3 max_fails=2;",
				"    server 10.0.0.2:8080 backup;", "}", "server {", "    listen 80 default_server;", "    server_name r.test;",
				"    return 301 http://a.test$request_uri;", "}", "server {", "    listen 127.0.0.1:8081;", "    server_name a.test;",
				"    location ~ ^/shop/admin {", "        proxy_pass http://backend;", "    }", "    location ~ ^/shop {",
				"        root /srv/shop;", "    }", "}", ""));
		ClientProperties.nginxConfPath = conf.getPath();
		try {
			NginxLocation site = new NginxLocation();
			site.setRoot("/srv/b");
			NginxServer b = new NginxServer();
			b.setServerName("b.test");
			b.setLocation(Map.of("/", site));
			NginxTools.updateHost(b);
			String out = Files.readString(conf.toPath());
			// Among the upstream parameters only weight survives; max_fails=2 and backup are
			// dropped.
			assertTrue(out.contains("upstream backend {\n\tserver 10.0.0.1:8080 weight=3;\n\tserver 10.0.0.2:8080;\n}\n"), out);
			// listen keeps only the port: default_server here and the host prefix on a.test below
			// are both dropped, and the server that has only a return line is still written.
			assertTrue(out.contains("\tlisten 80;\n\tserver_name r.test;\n"), out);
			assertTrue(out.contains("\tlisten 8081;\n\tserver_name a.test;\n"), out);
			// Locations keep their file order, so the longer ^/shop/admin regex still comes before
			// ^/shop.
			assertTrue(out.indexOf("location ~ ^/shop/admin {") < out.indexOf("location ~ ^/shop {"), out);
		} finally {
			ReflectionTestUtils.setField(NginxTools.class, "nginxBean", null);
		}
	}
}
