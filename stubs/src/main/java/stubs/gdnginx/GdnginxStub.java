// Stand-in for the gdnginx route service: keeps the routes sent to /gdnginx/api/create.htm (JSON body)
// and drops those named to /gdnginx/api/remove.htm (?domain=&path=). Not gdnginx code. Started by tests,
// or by main: <port>
package stubs.gdnginx;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** HTTP server on 127.0.0.1 (port 0: a free one); answers {code, message} (0 = done). */
public class GdnginxStub implements AutoCloseable {

	private final HttpServer server;
	private final Gson gson = new Gson();
	/** domain + path -> the route as sent */
	private final Map<String, Map<String, String>> routes = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		new GdnginxStub(Integer.parseInt(args[0]));
	}

	public GdnginxStub() throws IOException {
		this(0);
	}

	public GdnginxStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gdnginx/api/create.htm", this::create);
		server.createContext("/gdnginx/api/remove.htm", this::remove);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The routes kept, by domain + path. */
	public synchronized Map<String, Map<String, String>> routes() {
		return new LinkedHashMap<>(routes);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	private synchronized void create(HttpExchange ex) throws IOException {
		Map<String, String> r = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
		if (null == r || null == r.get("domain") || null == r.get("route")) {
			reply(ex, -1, "domain and route are required");
			return;
		}
		routes.put(r.get("domain") + r.get("path"), r);
		reply(ex, 0, "ok");
	}

	private synchronized void remove(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		for (String kv : null == q ? new String[0] : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		boolean had = null != routes.remove(p.get("domain") + p.get("path"));
		reply(ex, had ? 0 : -1, had ? "ok" : "no such route");
	}

	private void reply(HttpExchange ex, int code, String message) throws IOException {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", code);
		r.put("message", message);
		byte[] out = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
