/*
 * Host side, not app code: starts the local stand-ins for the operator's servers on 127.0.0.1
 * (README "Stand-ins"). The provisioning + notice server is HTTPS on 8001, the organisation
 * server plain HTTP on 8002, the chat server wss on 8003 with its file server HTTPS on 8004. Their
 * data files are in stubs/data, the TLS key in stubs/keystore.jks.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServers {
	public static final File DATA_DIR = new File("stubs/data");

	private static final List<HttpServer> sServers = new ArrayList<HttpServer>();
	private static boolean sStarted = false;
	private static boolean sChatStarted = false;

	/**
	 * Starts every local server once. A port that another copy of this class (another Robolectric
	 * sandbox in the same JVM) already serves is left to that copy; a port that another process
	 * holds stops the start.
	 */
	public static synchronized void start() {
		if (sStarted) {
			return;
		}
		try {
			add(8001, () -> ProvisioningServer.create(8001));
			add(8002, () -> OrgServer.create(8002));
		} catch (IOException e) {
			throw new IllegalStateException("local servers did not start", e);
		}
		// the chat server (wss 8003) and its file server (https 8004)
		if (System.getProperty("host.port." + ChatServer.PORT) == null) {
			ChatServer.start();
			System.setProperty("host.port." + ChatServer.PORT, "serving");
			sChatStarted = true;
		}
		sStarted = true;
	}

	public static synchronized void stop() {
		for (HttpServer server : sServers) {
			server.stop(0);
			System.clearProperty("host.port." + server.getAddress().getPort());
		}
		sServers.clear();
		if (sChatStarted) {
			ChatServer.stop();
			System.clearProperty("host.port." + ChatServer.PORT);
			sChatStarted = false;
		}
		sStarted = false;
	}

	/** Binds and starts one server; a port already served in this JVM is skipped. */
	private static void add(int port, ServerFactory factory) throws IOException {
		final HttpServer server;
		try {
			server = factory.create();
		} catch (BindException e) {
			if (System.getProperty("host.port." + port) != null) {
				return;
			}
			throw new IOException("127.0.0.1:" + port + " is held by another process", e);
		}
		System.setProperty("host.port." + port, "serving");
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "host-" + server.getAddress().getPort());
			t.setDaemon(true);
			return t;
		}));
		server.start();
		sServers.add(server);
	}

	interface ServerFactory {
		HttpServer create() throws IOException;
	}

	/** Rows of a tab-separated data file in stubs/data, each keyed by the header line's names. */
	public static List<Map<String, String>> readTsv(String name) throws IOException {
		List<String> lines = Files.readAllLines(new File(DATA_DIR, name).toPath(), StandardCharsets.UTF_8);
		String[] header = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.length; i++) {
				row.put(header[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/** The first row whose column equals value, or null. */
	public static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> row : rows) {
			if (row.get(column).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** Form fields of a POST body, or of the query string for a GET. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		String raw = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null && raw.length() > 0) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
