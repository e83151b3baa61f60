// Stand-in for the platform server behind golden.guthon.url: answers the reachability check
// /open/login/ask.htm and the run-pack info /open/basesetup/runpack/getServerRunPackInfo.htm?packType= for
// the packs put into it, and serves files under /files/. Not platform code. Started by tests, or by
// main: <port> [<packType> <version> <dateVersion> <file>]...
package stubs.platform;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** HTTP server on 127.0.0.1 (port 0: a free one); replies are {code, message, data} as the center reads them. */
public class PlatformStub implements AutoCloseable {

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final Map<String, File> files = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Object>> packs = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		PlatformStub platform = new PlatformStub(Integer.parseInt(args[0]));
		for (int i = 1; i + 3 < args.length; i += 4) {
			platform.putPack(Integer.parseInt(args[i]), args[i + 1], args[i + 2], new File(args[i + 3]));
		}
	}

	public PlatformStub() throws IOException {
		this(0);
	}

	public PlatformStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/open/login/ask.htm", ex -> reply(ex, 200, result(0, "ok", null)));
		server.createContext("/open/basesetup/runpack/getServerRunPackInfo.htm", this::packInfo);
		server.createContext("/files/", this::file);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Serves f at the answered URL, url()/files/&lt;name&gt;. */
	public String putFile(File f) {
		files.put(f.getName(), f);
		return url() + "/files/" + f.getName();
	}

	/** Makes f the pack of packType that getServerRunPackInfo names. */
	public void putPack(int packType, String version, String dateVersion, File f) {
		putFile(f);
		Map<String, Object> bean = new LinkedHashMap<>();
		bean.put("packType", packType);
		bean.put("packName", f.getName());
		bean.put("version", version);
		bean.put("dateVersion", dateVersion);
		bean.put("filePath", "/" + f.getName());
		bean.put("fileLength", String.valueOf(f.length()));
		packs.put(String.valueOf(packType), bean);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void packInfo(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getQuery();
		Map<String, Object> bean = null == q || !q.startsWith("packType=") ? null : packs.get(q.substring(9));
		if (null == bean) {
			reply(ex, 200, result(-1, "no such pack", null));
			return;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("bean", bean);
		data.put("fileUrl", url() + "/files");
		reply(ex, 200, result(0, "ok", data));
	}

	private void file(HttpExchange ex) throws IOException {
		File f = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
		if (null == f) {
			reply(ex, 404, "no such file");
			return;
		}
		ex.sendResponseHeaders(200, f.length());
		Files.copy(f.toPath(), ex.getResponseBody());
		ex.close();
	}

	private String result(int code, String message, Object data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", code);
		r.put("message", message);
		r.put("data", data);
		return gson.toJson(r);
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
