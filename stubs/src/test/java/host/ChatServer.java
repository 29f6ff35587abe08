/*
 * Stand-in for the operator's chat/login server (wss://uc_px_ip:uc_px_port) and, through
 * FileServer, its file upload/download server. A small working replacement on 127.0.0.1:8003
 * (wss, stubs/keystore.jks) and 127.0.0.1:8004 (https): it checks the login digest against
 * stubs/data/users.tsv, keeps rooms, members, messages and read state in memory, answers each
 * request of the chat module's protocol and fans messages out to the other members.
 */
package host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A packet is a JSON header array, then a tab and a JSON body. A String at header index 1 marks a
 * request; answers carry [tId, code, reason]. Single rooms are keyed per viewer: user A's room "B"
 * is user B's room "A". Group rooms keep the id the client made.
 */
public class ChatServer {
	public static final int PORT = 8003;
	static final String KEYSTORE = "stubs/keystore.jks";
	static final String USERS = "stubs/data/users.tsv";

	private static ChatServer _server;

	private final Endpoint _socket;
	private final CountDownLatch _started = new CountDownLatch(1);
	private Exception _startError;
	/** uc_id -> password, already hashed: it is the digest's HA1. */
	private final Map<String, String> _passwords = new HashMap<>();
	private final Map<WebSocket, String> _nonces = new HashMap<>();
	private final Map<String, WebSocket> _sessions = new HashMap<>();
	/** Each user's last login digest, which the client also sends as its file-transfer token. */
	private final Map<String, String> _tokens = new HashMap<>();
	/** Group rooms by id, single rooms by pairKey. */
	private final Map<String, Room> _rooms = new LinkedHashMap<>();
	/** Per user, the last room-list seq handed out. */
	private final Map<String, Long> _listSeqs = new HashMap<>();
	private long _notifyId = 0;

	private static class Room {
		final String id;
		final boolean group;
		String name;
		final Set<String> members = new LinkedHashSet<>();
		/** user -> list seq at which the room entered that user's list. */
		final Map<String, Long> listed = new LinkedHashMap<>();
		/** user -> room seq when that user last left; older messages stay hidden from them. */
		final Map<String, Long> exitedAt = new HashMap<>();
		final List<Msg> messages = new ArrayList<>();
		final List<JSONObject> memberLog = new ArrayList<>();
		long seq, memberSeq, readSeq;

		Room(String id, boolean group) {
			this.id = id;
			this.group = group;
		}
	}

	private static class Msg {
		JSONObject json;
		long seq, readSeq;
		/** recipient -> read time as !tsu text, "" while unread. */
		final Map<String, String> readers = new LinkedHashMap<>();
	}

	private ChatServer(SSLContext ssl) {
		_socket = new Endpoint(ssl);
	}

	/** The served websocket: TLS, and ping answers, come from the library. */
	private class Endpoint extends WebSocketServer {
		Endpoint(SSLContext ssl) {
			super(new InetSocketAddress("127.0.0.1", PORT));
			setReuseAddr(true);
			setDaemon(true);
			setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
		}

		@Override
		public void onStart() {
			_started.countDown();
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			closed(conn);
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			// no connection: the port could not be bound
			if (conn == null) {
				_startError = ex;
				_started.countDown();
			}
		}

		@Override
		public void onMessage(WebSocket conn, String packet) {
			received(conn, packet);
		}
	}

	/** Starts both servers once; later calls return at once. */
	public static synchronized void start() {
		if (_server != null) {
			return;
		}
		try {
			SSLContext ssl = sslContext();
			ChatServer server = new ChatServer(ssl);
			List<String> lines = Files.readAllLines(Paths.get(USERS), StandardCharsets.UTF_8);
			List<String> head = Arrays.asList(lines.get(0).split("\t"));
			for (String line : lines.subList(1, lines.size())) {
				String[] cols = line.split("\t", -1);
				if (cols.length == head.size()) {
					server._passwords.put(cols[head.indexOf("uc_id")], cols[head.indexOf("password")]);
				}
			}
			server._socket.start();
			if (!server._started.await(10, TimeUnit.SECONDS) || server._startError != null) {
				throw new IllegalStateException("chat server did not start on " + PORT, server._startError);
			}
			FileServer.start(ssl);
			_server = server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops both servers and drops all state. */
	public static synchronized void stop() {
		if (_server != null) {
			try {
				_server._socket.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			FileServer.stop();
			_server = null;
		}
	}

	static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "changeit".toCharArray());
		// the first installed provider's: inside a Robolectric sandbox that is Conscrypt, since the
		// JDK's own engine fails there to set up its EC groups
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/** Room ids as the user sees them, single and group. */
	public static List<String> rooms(String user) {
		List<String> ids = new ArrayList<>();
		synchronized (_server) {
			for (Room r : _server._rooms.values()) {
				if (r.listed.containsKey(user)) {
					ids.add(view(r, user));
				}
			}
		}
		return ids;
	}

	/** The stored message objects of a room, as its member sees it, in seq order. */
	public static List<JSONObject> messages(String user, String roomId) {
		List<JSONObject> list = new ArrayList<>();
		synchronized (_server) {
			Room r = _server.find(user, roomId);
			if (r != null) {
				for (Msg m : r.messages) {
					list.add(m.json);
				}
			}
		}
		return list;
	}

	public static List<String> members(String user, String roomId) {
		synchronized (_server) {
			Room r = _server.find(user, roomId);
			return r == null ? new ArrayList<String>() : new ArrayList<>(r.members);
		}
	}

	/** Closes the user's connection, as a dropped network would. */
	public static void disconnect(String user) {
		synchronized (_server) {
			_server._sessions.get(user).close();
		}
	}

	static String token(String user) {
		synchronized (_server) {
			return _server._tokens.get(user);
		}
	}

	private synchronized void closed(WebSocket conn) {
		_nonces.remove(conn);
		String user = conn.getAttachment();
		if (user != null) {
			_sessions.remove(user, conn);
		}
	}

	private synchronized void received(WebSocket conn, String packet) {
		int tab = packet.indexOf('\t');
		JSONArray head;
		try {
			head = new JSONArray(tab < 0 ? packet : packet.substring(0, tab));
			if (!(head.get(1) instanceof String)) {
				return; // the client's answer to a notify
			}
		} catch (JSONException e) {
			return;
		}
		Object tId = head.opt(0);
		String body = tab < 0 ? null : packet.substring(tab + 1);
		try {
			String cmd = head.getString(1);
			String me = conn.getAttachment();
			if (cmd.equals("login")) {
				login(conn, tId, head.getJSONArray(2).getString(0), body);
			} else if (me == null) {
				reply(conn, tId, 401, "Unauthorized", null);
			} else {
				request(conn, tId, me, cmd, head.optJSONArray(2), body);
			}
		} catch (JSONException | RuntimeException e) {
			reply(conn, tId, 400, "Bad Request", null);
		}
	}

	/** First frame: 407 with a nonce. Second: 200 if response = md5(HA1:nonce:md5(login:BeeUC)). */
	private void login(WebSocket conn, Object tId, String user, String body) throws JSONException {
		String password = _passwords.get(user);
		if (password == null) {
			reply(conn, tId, 603, "Invalid User", null);
			return;
		}
		String nonce = _nonces.remove(conn);
		if (nonce == null) {
			nonce = new BigInteger(64, new SecureRandom()).toString(16);
			_nonces.put(conn, nonce);
			reply(conn, tId, 407, "Proxy Authentication Required", new JSONObject().put("nonce", nonce));
			return;
		}
		String digest = md5(password + ":" + nonce + ":" + md5("login:BeeUC"));
		if (!digest.equals(new JSONObject(body).optString("response"))) {
			reply(conn, tId, 401, "Unauthorized", null);
			return;
		}
		_tokens.put(user, digest);
		reply(conn, tId, 200, "OK", new JSONObject().put("verLast", new JSONObject().put("data", "1"))
				.put("utcUs", String.valueOf(System.currentTimeMillis() * 1000)));
		conn.setAttachment(user);
		_sessions.put(user, conn);
	}

	/**
	 * cmd is verb.namespace.object, e.g. xsend.usr.scd: the object's first letter tells single (s)
	 * from group (g), the rest what it acts on: cr room list, cd messages, cm members, cs reads.
	 */
	private void request(WebSocket conn, Object tId, String me, String cmd, JSONArray args, String body)
			throws JSONException {
		String[] parts = cmd.split("\\.");
		boolean group = parts[2].startsWith("g");
		String op = parts[0] + "." + parts[2].substring(1);
		if (op.equals("xscan.cr")) {
			long after = after(args);
			List<Room> list = new ArrayList<>();
			for (Room r : _rooms.values()) {
				if (r.group == group && r.listed.containsKey(me) && r.listed.get(me) > after) {
					list.add(r);
				}
			}
			list.sort(Comparator.comparing(r -> r.listed.get(me)));
			JSONArray rooms = new JSONArray();
			for (Room r : list) {
				rooms.put(new JSONObject().put("!key", view(r, me)).put("!seq", hex(r.listed.get(me)))
						.put("!cud", "c").put("pushOff", 0).put("roomName", String.valueOf(r.name)));
			}
			reply(conn, tId, 200, "OK", rooms);
			return;
		}
		String roomId = args.getString(0);
		if (op.equals("xnew.cr")) {
			JSONObject req = new JSONObject(body);
			Room r = group ? _rooms.get(roomId) : single(me, roomId);
			if (r == null) {
				r = new Room(roomId, true);
				r.name = req.optString("roomName", null);
				_rooms.put(roomId, r);
				for (String u : req.optString("userIDs").split(",")) {
					join(r, u.trim(), me);
				}
			}
			join(r, me, me);
			reply(conn, tId, 200, "OK", new JSONObject().put("!seq", hex(r.listed.get(me))));
			return;
		}
		Room r = find(me, roomId, group);
		if (r == null) {
			// a list request's answer is always an array: without one the client reads the header as its body
			reply(conn, tId, 404, "Not Found", op.startsWith("xscan") ? new JSONArray() : null);
			return;
		}
		JSONArray out = new JSONArray();
		switch (op) {
		case "xscan.cd":
			long after = Math.max(after(args.getJSONArray(1)), r.exitedAt.getOrDefault(me, 0L));
			for (Msg m : r.messages) {
				if (m.seq > after) {
					out.put(m.json);
				}
			}
			reply(conn, tId, 200, "OK", out);
			break;
		case "xscan.cm":
			for (JSONObject entry : r.memberLog) {
				if (Long.parseLong(entry.getString("!seq"), 16) > after(args.getJSONArray(1))) {
					out.put(entry);
				}
			}
			reply(conn, tId, 200, "OK", out);
			break;
		case "xscan.cs":
			List<Msg> changed = new ArrayList<>();
			for (Msg m : r.messages) {
				if (m.readSeq > after(args.getJSONArray(1))) {
					changed.add(m);
				}
			}
			changed.sort(Comparator.comparingLong(m -> m.readSeq));
			for (Msg m : changed) {
				out.put(readObject(m));
			}
			reply(conn, tId, 200, "OK", out);
			break;
		case "xsend.cd":
			JSONObject req = new JSONObject(body);
			String msgId = args.getJSONArray(1).getString(0);
			Msg m = null;
			for (Msg each : r.messages) {
				if (each.json.getString("!key").equals(msgId)) {
					m = each; // a resend of a message the server already has
				}
			}
			if (m == null) {
				for (String u : r.members) {
					join(r, u, me); // a single room comes back to a peer who left it
				}
				m = post(r, me, msgId, new JSONObject().put("type", req.opt("type")).put("msgData", req.opt("msgData")));
			}
			reply(conn, tId, 200, "OK", new JSONObject().put("!seq", hex(m.seq)).put("!tsu", m.json.getString("!tsu")));
			break;
		case "xinv.cd":
			JSONObject inv = new JSONObject(body);
			JSONArray invited = inv.getJSONArray("member");
			for (int i = 0; i < invited.length(); i++) {
				join(r, invited.getString(i), me);
			}
			m = post(r, me, inv.getString("msgID"), new JSONObject().put("type", "invite")
					.put("msgData", inv.optString("msgData")).put("member", invited));
			notifyMembers(r);
			reply(conn, tId, 200, "OK", new JSONObject().put("!seq", hex(m.seq)).put("!tsu", m.json.getString("!tsu")));
			break;
		case "xexit.cr":
			r.listed.remove(me);
			r.exitedAt.put(me, r.seq);
			if (r.group) {
				r.members.remove(me);
				r.memberLog.add(new JSONObject().put("!key", me).put("!cud", "d").put("!seq", hex(++r.memberSeq)));
				JSONArray exitId = args.optJSONArray(1);
				post(r, me, exitId != null ? exitId.getString(0) : new JSONObject(body).getString("msgID"),
						new JSONObject().put("type", "exit"));
				notifyMembers(r);
			}
			// the client reads !seq from this answer and fails it without one
			reply(conn, tId, 200, "OK", new JSONObject().put("!seq", hex(_listSeqs.getOrDefault(me, 0L))));
			break;
		case "xread.cs":
			String lastId = new JSONArray(body).getJSONArray(0).getString(0);
			Msg last = null;
			for (Msg each : r.messages) {
				if (each.json.getString("!key").equals(lastId)) {
					last = each;
				}
			}
			if (last == null) {
				reply(conn, tId, 404, "Not Found", null);
				break;
			}
			String now = ts(System.currentTimeMillis());
			for (Msg each : r.messages) {
				if (each.seq <= last.seq && "".equals(each.readers.get(me))) {
					each.readers.put(me, now);
					each.readSeq = ++r.readSeq;
					for (String u : r.members) {
						if (!u.equals(me)) {
							notify(u, (r.group ? "xnoti.sys.gcs?" : "xnoti.usr.scs?") + view(r, u), readObject(each));
						}
					}
				}
			}
			reply(conn, tId, 200, "OK", new JSONObject().put("!key", lastId).put("!seq", hex(r.readSeq)));
			break;
		default:
			reply(conn, tId, 400, "Bad Request", null);
		}
	}

	/** The single room of two users, made on first use. */
	private Room single(String me, String peer) {
		String key = pairKey(me, peer);
		Room r = _rooms.get(key);
		if (r == null) {
			r = new Room(key, false);
			r.members.add(me);
			r.members.add(peer);
			_rooms.put(key, r);
		}
		return r;
	}

	private static String pairKey(String a, String b) {
		return a.compareTo(b) < 0 ? a + "\t" + b : b + "\t" + a;
	}

	private Room find(String user, String roomId) {
		Room r = find(user, roomId, true);
		return r != null ? r : find(user, roomId, false);
	}

	private Room find(String user, String roomId, boolean group) {
		Room r = _rooms.get(group ? roomId : pairKey(user, roomId));
		return r != null && r.group == group && r.members.contains(user) ? r : null;
	}

	/** The room's id as this member sees it: the peer for a single room. */
	private static String view(Room r, String user) {
		if (r.group) {
			return r.id;
		}
		for (String u : r.members) {
			if (!u.equals(user)) {
				return u;
			}
		}
		return user;
	}

	/** Adds the user to the room and to the user's room list, telling the user's client unless it asked. */
	private void join(Room r, String user, String actor) throws JSONException {
		if (user.isEmpty() || r.listed.containsKey(user)) {
			return;
		}
		if (r.group && r.members.add(user)) {
			r.memberLog.add(new JSONObject().put("!key", user).put("!cud", "c").put("!seq", hex(++r.memberSeq)));
		}
		long seq = _listSeqs.getOrDefault(user, 0L) + 1;
		_listSeqs.put(user, seq);
		r.listed.put(user, seq);
		if (!user.equals(actor)) {
			notify(user, r.group ? "xnoti.usr.gcr" : "xnoti.usr.scr", new JSONObject().put("!seq", hex(seq)));
		}
	}

	/** Stores a message with the room's next seq and sends it to every member but the sender. */
	private Msg post(Room r, String sender, String msgId, JSONObject json) throws JSONException {
		Msg m = new Msg();
		m.seq = ++r.seq;
		m.readSeq = ++r.readSeq;
		m.json = json.put("!key", msgId).put("!seq", hex(m.seq)).put(".sender", sender)
				.put("!tsu", ts(System.currentTimeMillis()));
		r.messages.add(m);
		for (String u : r.members) {
			if (!u.equals(sender)) {
				m.readers.put(u, "");
				notify(u, (r.group ? "xnoti.sys.gcd?" : "xnoti.usr.scd?") + view(r, u), m.json);
			}
		}
		return m;
	}

	/** Tells every member that the group's member list changed. */
	private void notifyMembers(Room r) throws JSONException {
		for (String u : r.members) {
			notify(u, "xnoti.sys.gcm?" + r.id, new JSONObject().put("!seq", hex(r.memberSeq)));
		}
	}

	private static JSONObject readObject(Msg m) throws JSONException {
		JSONObject o = new JSONObject().put("!key", m.json.getString("!key")).put("!seq", hex(m.readSeq));
		for (Map.Entry<String, String> e : m.readers.entrySet()) {
			o.put(e.getKey(), e.getValue().isEmpty() ? new JSONObject() : new JSONObject().put(".ts", e.getValue()));
		}
		return o;
	}

	private void notify(String user, String cmd, JSONObject body) {
		WebSocket conn = _sessions.get(user);
		if (conn != null && conn.isOpen()) {
			conn.send(new JSONArray().put(++_notifyId).put(cmd) + "\t" + body);
		}
	}

	private static void reply(WebSocket conn, Object tId, int code, String reason, Object body) {
		String head = new JSONArray().put(tId).put(code).put(reason).toString();
		if (conn.isOpen()) {
			conn.send(body == null ? head : head + "\t" + body);
		}
	}

	/** The seq argument [S, 0, false, false] as a number; "" means from the start. */
	private static long after(JSONArray query) {
		String s = query.optString(0);
		return s.isEmpty() ? 0 : Long.parseLong(s, 16);
	}

	private static String hex(long n) {
		return Long.toHexString(n);
	}

	/** !tsu: the milliseconds as six big-endian bytes in eight characters of the standard Base64 alphabet. */
	static String ts(long ms) {
		byte[] b = new byte[6];
		for (int i = 5; i >= 0; i--, ms >>= 8) {
			b[i] = (byte) ms;
		}
		return Base64.getEncoder().encodeToString(b);
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
