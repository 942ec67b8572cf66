package com.garvirel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's three servers (news API /api, passport API /api2, app site www), which can't
 * be had here. It answers on this machine, http on port 80 and https on port 443, for every host name
 * the app uses (stubs/server/hosts points them here); each answer comes from the request and the
 * in-memory store of its API class. Tests and the start command start it with {@link #start()}.
 */
public class StubServer {

	/** One endpoint. */
	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	/** A request: query and form fields together in params, multipart files in files. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		/** Whether it came over https (port 443). */
		public boolean https;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> headers = new HashMap<String, String>();

		public String param(String name) {
			return params.get(name);
		}
	}

	/** An answer: status 200 unless said otherwise. */
	public static class Response {
		public int status = 200;
		public String type;
		public byte[] body;

		public static Response json(Object json) {
			return text("application/json; charset=utf-8", String.valueOf(json));
		}

		public static Response text(String type, String text) {
			return bytes(type, text.getBytes(StandardCharsets.UTF_8));
		}

		public static Response bytes(String type, byte[] body) {
			Response r = new Response();
			r.type = type;
			r.body = body;
			return r;
		}
	}

	private static final Map<String, Handler> routes = new HashMap<String, Handler>();
	private static HttpServer http;
	private static HttpsServer https;
	/**
	 * The running pair, also kept in the JVM's properties: Robolectric loads this class once per sandbox,
	 * and a sandbox's server hands the ports over to the next one's.
	 */
	private static final String RUNNING = "stub.server.running";
	private static HttpServer[] servers;

	/** Registers the handler of one path, e.g. "/api/listCategory"; a path ending in "/" also takes the paths right under it. */
	public static void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Starts the server unless it runs already (the store is kept across stop and start). */
	public static synchronized void start() throws Exception {
		Object running = System.getProperties().get(RUNNING);
		if (servers != null && running == servers) {
			return;
		}
		if (running instanceof HttpServer[]) {
			for (HttpServer server : (HttpServer[]) running) {
				server.stop(0);
			}
		}
		if (routes.isEmpty()) {
			NewsApi.register();
			PassportApi.register();
			AppSite.register();
		}
		String address = System.getProperty("stub.address", "127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StubServer::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		servers = new HttpServer[] { http, https };
		System.getProperties().put(RUNNING, servers);
	}

	/** Stops answering, as a server that is down. */
	public static synchronized void stop() {
		if (servers != null && System.getProperties().get(RUNNING) == servers) {
			http.stop(0);
			https.stop(0);
			System.getProperties().remove(RUNNING);
		}
		servers = null;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(HttpExchange exchange) {
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.host = exchange.getRequestHeaders().getFirst("Host");
			request.path = exchange.getRequestURI().getPath();
			request.https = exchange instanceof HttpsExchange;
			for (String name : exchange.getRequestHeaders().keySet()) {
				request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
			}
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = request.headers.get("content-type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), request.params);
			}
			Handler handler = routes.get(request.path);
			if (handler == null) {
				// a route ending in "/" also answers the paths right under it, e.g. "/appversion/news/config/0-1"
				handler = routes.get(request.path.substring(0, request.path.lastIndexOf('/') + 1));
			}
			Response response = handler == null ? null : handler.handle(request);
			if (response == null) {
				response = Response.text("text/plain", "not found");
				response.status = 404;
			}
			exchange.getResponseHeaders().set("Content-Type", response.type);
			exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(response.body);
			out.close();
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// the answer is already under way
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Splits a multipart body into its fields (params) and files. */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			int nameAt = head.indexOf("name=\"");
			if (nameAt < 0) {
				continue;
			}
			String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				request.files.put(name, bytes);
			} else {
				request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
