/*
 * Host side, not app code: a small stand-in for the operator's provisioning and notice server
 * (https://<config server>:8001/mussel/...), the server that HttpsClientAutoProvisioning and
 * HttpsClientNotice talk to. Users come from stubs/data/users.tsv, the server-wide settings from
 * stubs/data/provisioning.properties, notices from stubs/data/notices.tsv. Every answer is computed
 * from the request and those files, in the wire format that those two clients read.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

public class ProvisioningServer {
	/** Realm of the user_password digest, as the app computes it. */
	static final String REALM = "provisioning.example";
	static final String RESULT_OK = "1";
	/** Unknown device number on init_prov: the launcher then asks for ID and password. */
	static final String RESULT_ASK_ID_PASSWORD = "13";
	/** Unknown user ID and wrong password: the launcher shows the register-user error. */
	static final String RESULT_UNKNOWN_USER = "8";
	static final String RESULT_WRONG_PASSWORD = "9";

	static HttpsServer create(int port) throws IOException {
		SSLContext ssl;
		try {
			// the key in stubs/keystore.jks, as the chat server serves it
			ssl = ChatServer.sslContext();
		} catch (Exception e) {
			throw new IOException(e);
		}
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/mussel/provision/init_prov", exchange -> provision(exchange, false));
		server.createContext("/mussel/servlet/GetProvisionInfo2", exchange -> provision(exchange, true));
		server.createContext("/mussel/servlet/GetFMCNotices", ProvisioningServer::notices);
		return server;
	}

	private static void provision(HttpExchange exchange, boolean byUserId) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			LocalServers.send(exchange, 405, "text/plain", "");
			return;
		}
		Map<String, String> form = LocalServers.params(exchange);
		List<Map<String, String>> users = LocalServers.readTsv("users.tsv");
		Map<String, String> user;
		String code = RESULT_OK;
		if (byUserId) {
			String userId = form.getOrDefault("user_id", "");
			user = LocalServers.find(users, "user_id", userId);
			if (user == null) {
				code = RESULT_UNKNOWN_USER;
			} else if (!md5hex(userId + ":" + REALM + ":" + user.get("password")).equals(form.get("user_password"))) {
				user = null;
				code = RESULT_WRONG_PASSWORD;
			}
		} else {
			String phone = form.getOrDefault("phone_num", "");
			user = phone.isEmpty() ? null : LocalServers.find(users, "phone_num", phone);
			if (user == null) {
				code = RESULT_ASK_ID_PASSWORD;
			}
		}

		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("result", map("resultcode", code));
		if (user != null) {
			addUser(reply, user);
		}
		LocalServers.send(exchange, 200, "application/json; charset=UTF-8", json(reply));
	}

	/** The user_info, server_info and android_info objects of a successful reply. */
	private static void addUser(Map<String, Object> reply, Map<String, String> user) throws IOException {
		Properties server = new Properties();
		try (InputStream in = new FileInputStream(new File(LocalServers.DATA_DIR, "provisioning.properties"))) {
			server.load(in);
		}
		Map<String, String> group = LocalServers.find(LocalServers.readTsv("org_groups.tsv"), "id", user.get("group_id"));
		// The app reverses the decoded bytes to get the password back
		String pass = new StringBuilder(user.get("password")).reverse().toString();

		reply.put("user_info", map(
				"user_id", user.get("user_id"),
				"user_pass", Base64.getEncoder().encodeToString(pass.getBytes(StandardCharsets.UTF_8)),
				"local_ext", user.get("local_ext"),
				"user_pass_type", "1",
				"display_info", user.get("display_info"),
				"domain_name", server.getProperty("domain_name"),
				"phone_num", user.get("phone_num"),
				"display_only_mygroup", "NO",
				"group_id", user.get("group_id"),
				"uc_id", user.get("uc_id")));
		reply.put("server_info", map(
				"server_ip", server.getProperty("server_ip"),
				"server_port", server.getProperty("server_port"),
				"biz_group_url", server.getProperty("biz_group_url"),
				"biz_group_id", group == null ? "" : group.get("bizgroup"),
				"expired_time", server.getProperty("expired_time"),
				"EnableUC", user.get("enable_uc"),
				"uc_server_ip", "",
				"uc_server_port", "",
				"uc_px_ip", server.getProperty("uc_px_ip"),
				"uc_px_port", server.getProperty("uc_px_port"),
				"uc_file_upload_url", server.getProperty("uc_file_upload_url"),
				"uc_file_download_url", server.getProperty("uc_file_download_url"),
				"tos_type", server.getProperty("tos_type"),
				"tos_value", server.getProperty("tos_value"),
				"codec", server.getProperty("codec")));
		reply.put("android_info", map(
				"version_code", user.get("version_code"),
				"download_url", user.get("download_url"),
				"splash_url", server.getProperty("splash_url"),
				"icon_url", server.getProperty("icon_url"),
				"icon_name", server.getProperty("icon_name"),
				"pick_up_button", user.get("pick_up_button"),
				"organization_display", "ON",
				"displayname_encoding", "UTF-8",
				"android_conf", ""));
	}

	/** The notice list (uKey "") or one notice, for a presentity of a known user. */
	private static void notices(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			LocalServers.send(exchange, 405, "text/plain", "");
			return;
		}
		Map<String, String> form = LocalServers.params(exchange);
		String presentity = form.getOrDefault("presentity", "");
		String userId = presentity.replaceFirst("^sip:", "").replaceFirst("@.*$", "");
		String uKey = form.getOrDefault("uKey", "");

		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		List<Map<String, String>> notices = LocalServers.readTsv("notices.tsv");
		if (LocalServers.find(LocalServers.readTsv("users.tsv"), "user_id", userId) == null) {
			reply.put("result_code", "0");
		} else if (uKey.isEmpty()) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> notice : notices) {
				list.add(map("title", encode(notice.get("title")), "date", encode(notice.get("date")), "uKey", notice.get("uKey")));
			}
			reply.put("result_code", "1");
			reply.put("notices", list);
		} else {
			Map<String, String> notice = LocalServers.find(notices, "uKey", uKey);
			if (notice == null) {
				reply.put("result_code", "0");
			} else {
				reply.put("result_code", "1");
				reply.put("notice", map("title", encode(notice.get("title")), "date", encode(notice.get("date")),
						"contents", encode(notice.get("contents"))));
			}
		}
		LocalServers.send(exchange, 200, "application/json; charset=UTF-8", json(reply));
	}

	static String md5hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String text) throws IOException {
		return URLEncoder.encode(text, "UTF-8");
	}

	private static Map<String, Object> map(String... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** JSON text of nested maps, lists and strings. */
	private static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(item));
			}
			out.append(']');
		} else {
			out.append('"');
			for (char c : String.valueOf(value).toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
		return out.toString();
	}
}
