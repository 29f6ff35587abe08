/*
 * Host side, not app code: a second user's phone for the chat tests. A small Java-WebSocket
 * client of the local chat server (ChatServer): it logs in with the 407 digest, as any client
 * must, and sends text messages with xsend. Users and passwords come from stubs/data/users.tsv.
 */
package host;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatPeer extends WebSocketClient {
	private final BlockingQueue<String> _answers = new LinkedBlockingQueue<>();
	private final String _ucId;
	private long _tId = 0;

	private ChatPeer(String ucId) {
		super(URI.create("wss://127.0.0.1:" + ChatServer.PORT));
		_ucId = ucId;
	}

	/** Connects and logs in as the user; the password is the one users.tsv gives (the digest's HA1). */
	public static ChatPeer login(String ucId) throws Exception {
		ChatPeer peer = new ChatPeer(ucId);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, null, null);
		peer.setSocketFactory(ssl.getSocketFactory());
		if (!peer.connectBlocking(AppHost.TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
			throw new IllegalStateException("no connection to the chat server");
		}
		String password = LocalServers.find(LocalServers.readTsv("users.tsv"), "uc_id", ucId).get("password");
		JSONArray head = new JSONArray().put(0).put("login").put(new JSONArray().put(ucId));
		String nonce = new JSONObject(peer.request(head, "{}")).getString("nonce");
		String response = md5(password + ":" + nonce + ":" + md5("login:BeeUC"));
		peer.request(head, new JSONObject().put("response", response).toString());
		return peer;
	}

	public JSONObject send(String peer, String text) throws Exception {
		return send(peer, "text", text);
	}

	/**
	 * Opens the single room with the peer (xnew, as a client does first) and sends a message of
	 * the type (text, image, video) into it; returns the server's answer body.
	 */
	public JSONObject send(String peer, String type, String data) throws Exception {
		request(new JSONArray().put(++_tId).put("xnew.usr.scr").put(new JSONArray().put(peer)),
				new JSONObject().put("userIDs", peer + "," + _ucId).toString());
		String msgId = Long.toHexString(System.nanoTime());
		JSONArray head = new JSONArray().put(++_tId).put("xsend.usr.scd")
				.put(new JSONArray().put(peer).put(new JSONArray().put(msgId).put("msgData").put(_ucId)));
		return new JSONObject(request(head, new JSONObject().put("msgData", data).put("type", type)
				.put("msgType", type).put("msgID", msgId).put("sender", _ucId).toString()));
	}

	/** Sends one request and waits for its answer; the body of a 200 or 407, else an error. */
	private String request(JSONArray head, String body) throws Exception {
		send(head + "\t" + body);
		while (true) {
			String packet = _answers.poll(AppHost.TIMEOUT_MS, TimeUnit.MILLISECONDS);
			if (packet == null) {
				throw new IllegalStateException("no answer to " + head);
			}
			int tab = packet.indexOf('\t');
			JSONArray answer = new JSONArray(tab < 0 ? packet : packet.substring(0, tab));
			if (answer.get(1) instanceof String) {
				continue; // a notify
			}
			int code = answer.getInt(1);
			if (code != 200 && code != 407) {
				throw new IllegalStateException(head.getString(1) + ": " + code);
			}
			return tab < 0 ? "{}" : packet.substring(tab + 1);
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onMessage(String packet) {
		_answers.add(packet);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex) {
	}
}
