/*
 * Stand-in for the school's servers (m.academy.example, its partner and CMS hosts, the update portal): a small HTTP
 * server on port 80 of the address the host names resolve to (stubs/hosts, -Djdk.net.hosts.file), answering the paths
 * and parameters the app sends from the JSON files in stubs/server/data. Each area's answers live in a class of its own
 * (Portal, ...), registered in start().
 */
package com.lorralio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

	/** One request: its parameters (query and url-encoded body), cookies and raw body. */
	public static class Request {
		public String method, path, host, query;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> cookies = new HashMap<String, String>();
		public byte[] body = new byte[0];
		public String contentType = "";
		String setCookie;

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The login id of this request's session, or null. */
		public String user() {
			String sid = cookies.get("JSESSIONID");
			return sid == null ? null : SESSIONS.get(sid);
		}

		public void startSession(String userId) {
			String sid = UUID.randomUUID().toString().replace("-", "");
			SESSIONS.put(sid, userId);
			setCookie = "JSESSIONID=" + sid + "; Path=/";
		}

		public void endSession() {
			String sid = cookies.get("JSESSIONID");
			if (sid != null) SESSIONS.remove(sid);
		}
	}

	/** An answer: a JSONObject or String (text), a byte[] or a File (bytes), or null for 404. */
	public interface Route {
		Object answer(Request r) throws Exception;
	}

	static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
	static final Map<String, Route> ROUTES = new ConcurrentHashMap<String, Route>();
	static final Map<String, JSONObject> DATA = new ConcurrentHashMap<String, JSONObject>();
	static final File DATA_DIR = new File("stubs/server/data");
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) return;
		DATA.clear();
		SESSIONS.clear();
		Portal.register();
		Shell.register();
		Gate.register();
		Lists.register();
		Desk.register();
		Study.register();
		Lessons.register();
		Quiz.register();
		Downloads.register();
		Drm.register();
		InetAddress address = InetAddress.getByName("m.academy.example");
		server = HttpServer.create(new InetSocketAddress(address, 80), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StubServer::handle);
		server.start();
	}

	/** Areas may route the same path: the last registered answers first, and its null passes to the one before. */
	public static void route(String path, Route route) {
		Route before = ROUTES.get(path);
		ROUTES.put(path, before == null ? route : r -> {
			Object answer = route.answer(r);
			return answer != null ? answer : before.answer(r);
		});
	}

	/** The data file stubs/server/data/NAME.json, read once; answers read and change it in memory. */
	public static JSONObject data(String name) {
		return DATA.computeIfAbsent(name, n -> {
			try {
				return new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, n + ".json").toPath()), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("data " + n, e);
			}
		});
	}

	private static void handle(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath();
		r.host = ex.getRequestHeaders().getFirst("Host");
		r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		r.query = ex.getRequestURI().getRawQuery();
		parse(r.query, r.params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
		r.body = buf.toByteArray();
		if (r.contentType.startsWith("application/x-www-form-urlencoded"))
			parse(new String(r.body, StandardCharsets.UTF_8), r.params);
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList()))
			for (String c : header.split(";\\s*")) {
				int eq = c.indexOf('=');
				if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
			}
		Object answer;
		try {
			Route route = ROUTES.get(r.path);
			answer = route != null ? route.answer(r) : file(r.path);
		} catch (Exception e) {
			e.printStackTrace();
			answer = e;
		}
		byte[] out;
		int status = 200;
		String type = "text/html; charset=UTF-8";
		if (answer == null) {
			status = 404;
			out = "not found".getBytes(StandardCharsets.UTF_8);
		} else if (answer instanceof Exception) {
			status = 500;
			out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		} else if (answer instanceof byte[]) {
			out = (byte[]) answer;
			type = "application/octet-stream";
		} else if (answer instanceof File) {
			out = Files.readAllBytes(((File) answer).toPath());
			type = Files.probeContentType(((File) answer).toPath());
			if (type == null) type = "application/octet-stream";
			else if (type.startsWith("text/")) type += "; charset=UTF-8";
		} else {
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
			if (answer instanceof JSONObject) type = "application/json; charset=UTF-8";
		}
		if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * A file under stubs/server/data/www at the request's path (lesson manifests, media, documents), or null. The path
	 * is UTF-8, or EUC-KR as the app's FileUtils encodes file names for the school's server.
	 */
	static File file(String rawPath) throws IOException {
		for (String charset : new String[] {"UTF-8", "EUC-KR"}) {
			File f = new File(new File(DATA_DIR, "www"), URLDecoder.decode(rawPath, charset)).getCanonicalFile();
			if (f.isFile() && f.getPath().startsWith(new File(DATA_DIR, "www").getCanonicalPath())) return f;
		}
		return null;
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				into.put(pair, "");
			}
		}
	}
}
