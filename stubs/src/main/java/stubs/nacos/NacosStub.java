// Stand-in for the Nacos server: serves the 7 open-API calls NacosTools makes and keeps what it is sent
// in memory. Not Nacos code. Started by tests, or by main: <port>
package stubs.nacos;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

/**
 * HTTP server on 127.0.0.1 (port 0: a free one). Namespaces start with "public"; instances are kept per
 * namespace (blank = "public"), service, ip, port and ephemeral flag (default true, as in Nacos),
 * so an edit or delete must name the same ephemeral flag as the register.
 */
public class NacosStub implements AutoCloseable {

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final List<Map<String, Object>> namespaces = new ArrayList<>();
	private final List<Map<String, Object>> instances = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		new NacosStub(Integer.parseInt(args[0]));
	}

	public NacosStub() throws IOException {
		this(0);
	}

	public NacosStub(int port) throws IOException {
		namespaces.add(namespace("", "public", "Public Namespace", 0));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/nacos/v1/console/namespaces", ex -> handle(ex, this::namespaces));
		server.createContext("/nacos/v1/ns/service/list", ex -> handle(ex, this::services));
		server.createContext("/nacos/v1/ns/instance/list", ex -> handle(ex, this::instanceList));
		server.createContext("/nacos/v1/ns/instance", ex -> handle(ex, this::instance));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private interface Call {
		/** Returns the reply body, or throws IllegalArgumentException for a 400 reply. */
		Object run(String method, Map<String, String> p);
	}

	private synchronized void handle(HttpExchange ex, Call call) throws IOException {
		String method = ex.getRequestMethod();
		String form = "GET".equals(method) ? ex.getRequestURI().getRawQuery()
				: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int code = 200;
		Object body;
		try {
			body = call.run(method, parse(form));
		} catch (IllegalArgumentException e) {
			code = 400;
			body = e.getMessage();
		}
		byte[] out = (body instanceof String ? (String) body : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> p = new HashMap<>();
		if (null == form || form.isEmpty()) {
			return p;
		}
		for (String kv : form.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static Map<String, Object> namespace(String id, String name, String desc, int type) {
		Map<String, Object> ns = new LinkedHashMap<>();
		ns.put("namespace", id);
		ns.put("namespaceShowName", name);
		ns.put("namespaceDesc", desc);
		ns.put("quota", 200);
		ns.put("configCount", 0);
		ns.put("type", type);
		return ns;
	}

	private Object namespaces(String method, Map<String, String> p) {
		if ("GET".equals(method)) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("code", 200);
			r.put("message", null);
			r.put("data", namespaces);
			return r;
		}
		String id = required(p, "customNamespaceId");
		if (namespaces.stream().anyMatch(ns -> id.equals(ns.get("namespace")))) {
			throw new IllegalArgumentException("namespace [" + id + "] already exist");
		}
		namespaces.add(namespace(id, required(p, "namespaceName"), p.get("namespaceDesc"), 2));
		return "true";
	}

	private Object services(String method, Map<String, String> p) {
		String ns = ns(p);
		// Unlike Nacos, this stub ignores pageNo, pageSize and groupName, so every service of the
		// namespace comes back in one reply, with all groups merged, where Nacos returns one page
		// of one group.
		TreeSet<Object> doms = new TreeSet<>();
		instances.stream().filter(i -> ns.equals(i.get("namespaceId"))).forEach(i -> doms.add(i.get("serviceName")));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("count", doms.size());
		r.put("doms", doms);
		return r;
	}

	private Object instanceList(String method, Map<String, String> p) {
		String ns = ns(p);
		String service = required(p, "serviceName");
		List<Map<String, Object>> hosts = new ArrayList<>();
		instances.stream().filter(i -> ns.equals(i.get("namespaceId")) && service.equals(i.get("serviceName"))).forEach(hosts::add);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("dom", service);
		r.put("name", service);
		r.put("hosts", hosts);
		r.put("cacheMillis", 10000);
		r.put("lastRefTime", System.currentTimeMillis());
		return r;
	}

	private Object instance(String method, Map<String, String> p) {
		Map<String, Object> key = new LinkedHashMap<>();
		key.put("namespaceId", ns(p));
		key.put("serviceName", required(p, "serviceName"));
		key.put("ip", required(p, "ip"));
		key.put("port", Integer.parseInt(required(p, "port")));
		key.put("ephemeral", Boolean.parseBoolean(p.getOrDefault("ephemeral", "true")));
		Map<String, Object> found = instances.stream()
				.filter(i -> key.keySet().stream().allMatch(k -> Objects.equals(key.get(k), i.get(k))))
				.findFirst().orElse(null);
		switch (method) {
		case "POST":
			instances.remove(found);
			// Unlike Nacos, this stub ignores the metadata and clusterName parameters, so the
			// hosts listed never carry them.
			key.put("weight", Double.parseDouble(p.getOrDefault("weight", "1")));
			key.put("enabled", Boolean.parseBoolean(p.getOrDefault("enabled", "true")));
			// Unlike Nacos, where an ephemeral instance that sends no heartbeats turns unhealthy
			// and is then removed, this stub keeps every registered instance healthy until it is
			// deleted.
			key.put("healthy", true);
			instances.add(key);
			return "ok";
		case "PUT":
			if (null == found) {
				throw new IllegalArgumentException("no instance to update: " + key);
			}
			if (p.containsKey("weight")) {
				found.put("weight", Double.parseDouble(p.get("weight")));
			}
			if (p.containsKey("enabled")) {
				found.put("enabled", Boolean.parseBoolean(p.get("enabled")));
			}
			return "ok";
		case "DELETE":
			instances.remove(found);
			return "ok";
		default:
			throw new IllegalArgumentException("method " + method + " not supported");
		}
	}

	private static String ns(Map<String, String> p) {
		String ns = p.get("namespaceId");
		return null == ns || ns.isBlank() ? "public" : ns;
	}

	private static String required(Map<String, String> p, String name) {
		String v = p.get(name);
		if (null == v || v.isBlank()) {
			throw new IllegalArgumentException("Param '" + name + "' is required.");
		}
		return v;
	}
}
