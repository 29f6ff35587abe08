/*
 * Host side, not app code: a small stand-in for the operator's organisation server (the
 * provisioned biz_group_url), the server that HttpsClientOrgSync talks to over plain HTTP.
 * Groups come from stubs/data/org_groups.tsv and members from stubs/data/org_members.tsv; each
 * answer is filtered by the request's bizgroup and id and sent in the text format that
 * HttpsClientOrgSync parses. It also serves the company logo of the provisioning reply, /logo.png
 * (stubs/data/logo.png, a plain placeholder).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrgServer {
	private static final String TEXT = "text/plain; charset=UTF-8";

	static HttpServer create(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/presence/get_main_group.php", exchange -> answer(exchange, true));
		server.createContext("/presence/get_main_buddy.php", exchange -> answer(exchange, false));
		server.createContext("/logo.png", OrgServer::logo);
		return server;
	}

	private static void answer(HttpExchange exchange, boolean groups) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod())) {
			LocalServers.send(exchange, 405, TEXT, "");
			return;
		}
		Map<String, String> query = LocalServers.params(exchange);
		List<Map<String, String>> selected = selectGroups(query.get("bizgroup"), query.get("id"));

		StringBuilder body = new StringBuilder(groups ? "[GROUP]\n" : "[BUDDY]\n");
		if (groups) {
			for (Map<String, String> group : selected) {
				record(body, group, true, "id", "pid", "name", "desc");
			}
		} else {
			Set<String> ids = new HashSet<String>();
			for (Map<String, String> group : selected) {
				ids.add(group.get("id"));
			}
			for (Map<String, String> member : LocalServers.readTsv("org_members.tsv")) {
				if (ids.contains(member.get("gid"))) {
					record(body, member, false, member.keySet().toArray(new String[0]));
				}
			}
		}
		body.append("\r\n");
		LocalServers.send(exchange, 200, TEXT, body.toString());
	}

	/** The company logo of the provisioning reply: stubs/data/logo.png. */
	private static void logo(HttpExchange exchange) throws IOException {
		LocalServers.send(exchange, 200, "image/png", Files.readAllBytes(new File(LocalServers.DATA_DIR, "logo.png").toPath()));
	}

	/**
	 * The groups of one bizgroup (all groups when none is asked for). With an id, only that group
	 * and the groups under it, the group itself as the root (empty pid).
	 */
	private static List<Map<String, String>> selectGroups(String bizgroup, String id) throws IOException {
		List<Map<String, String>> selected = new ArrayList<Map<String, String>>();
		for (Map<String, String> group : LocalServers.readTsv("org_groups.tsv")) {
			if (bizgroup == null || bizgroup.equals(group.get("bizgroup"))) {
				selected.add(group);
			}
		}
		if (id == null || id.isEmpty()) {
			return selected;
		}
		List<Map<String, String>> subtree = new ArrayList<Map<String, String>>();
		Set<String> ids = new HashSet<String>();
		ids.add(id);
		for (boolean grown = true; grown; ) {
			grown = false;
			for (Map<String, String> group : selected) {
				if (!subtree.contains(group) && (group.get("id").equals(id) || ids.contains(group.get("pid")))) {
					subtree.add(group);
					ids.add(group.get("id"));
					grown = true;
				}
			}
		}
		for (Map<String, String> group : subtree) {
			if (group.get("id").equals(id)) {
				group.put("pid", "");
			}
		}
		return subtree;
	}

	/** One <key=value|...> record of the given columns, empty ones left out unless kept. */
	private static void record(StringBuilder body, Map<String, String> row, boolean keepEmpty, String... keys) {
		StringBuilder fields = new StringBuilder();
		for (String key : keys) {
			String value = row.get(key);
			if (keepEmpty || value.length() > 0) {
				fields.append(fields.length() > 0 ? "|" : "").append(key).append('=').append(value);
			}
		}
		body.append('<').append(fields).append('>');
	}
}
