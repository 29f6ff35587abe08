/*
 * Stand-in for the operator's chat file upload/download server (uc_file_upload_url and
 * uc_file_download_url), on https://127.0.0.1:8004. ChatServer starts and stops it. POST /up
 * stores the body and answers {"response_code":200,"url":"<id>"}; GET /down/<id> returns it. The
 * x-uc-fileinfo token must be the user's last login digest.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class FileServer {
	public static final int PORT = 8004;

	private static HttpsServer _server;
	private static final Map<String, byte[]> _files = new ConcurrentHashMap<>();

	static synchronized void start(SSLContext ssl) throws IOException {
		_server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		_server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		_server.createContext("/up", FileServer::upload);
		_server.createContext("/down/", FileServer::download);
		_server.start();
	}

	static synchronized void stop() {
		if (_server != null) {
			_server.stop(0);
			_server = null;
		}
		_files.clear();
	}

	/** The bytes stored under an id, or null. */
	public static byte[] file(String id) {
		return _files.get(id);
	}

	private static void upload(HttpExchange ex) throws IOException {
		String answer = "{\"response_code\":401}";
		byte[] data = ex.getRequestBody().readAllBytes();
		if (ex.getRequestMethod().equals("POST") && allowed(ex)) {
			String id = UUID.randomUUID().toString().replace("-", "");
			_files.put(id, data);
			answer = "{\"response_code\":200,\"url\":\"" + id + "\"}";
		}
		// one fixed-length answer: the client parses each data chunk as the whole reply
		send(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void download(HttpExchange ex) throws IOException {
		byte[] data = _files.get(ex.getRequestURI().getPath().substring("/down/".length()));
		if (!allowed(ex)) {
			send(ex, 401, new byte[0]);
		} else if (data == null) {
			send(ex, 404, new byte[0]);
		} else {
			send(ex, 200, data);
		}
	}

	private static boolean allowed(HttpExchange ex) {
		try {
			JSONObject info = new JSONObject(ex.getRequestHeaders().getFirst("x-uc-fileinfo"));
			return info.getString("token").equals(ChatServer.token(info.getString("user")));
		} catch (Exception e) {
			return false;
		}
	}

	private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
