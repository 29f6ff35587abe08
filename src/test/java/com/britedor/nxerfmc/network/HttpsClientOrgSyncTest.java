/*
 * Runs HttpsClientOrgSync against a local HttpServer that answers the group and buddy requests
 * with fixed text. The sync is pointed at the server through the provisioned org URL. The test
 * waits on the strings that the NetworkCallBack appends to heard, then checks the rebuilt search
 * table and the favourites table through the provider.
 */
package com.britedor.nxerfmc.network;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import host.AppHost;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The org sync's rules: the text format as HttpsClientOrgSync parses it, and the search table it
 * rebuilds. Each test plays the organisation server with its own answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpsClientOrgSyncTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by sync(String, String) and stopped after each test, so every test binds its own port.
	 */
	private HttpServer server;
	/** What the callback heard, in order. */
	private final StringBuilder heard = new StringBuilder();

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves the two answers on a free port, points the provisioned org URL at it and syncs. */
	private void sync(String groups, String buddies) throws Exception {
		// Port 0 lets the system choose a free port, which is then read back for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/presence/get_main_group.php", exchange -> answer(exchange, groups));
		server.createContext("/presence/get_main_buddy.php", exchange -> answer(exchange, buddies));
		server.start();
		// The URL has no path, so the sync's own paths must match the two contexts above.
		ProvisionPreference.getInstance().setBizGroupUrl(app, "http://127.0.0.1:" + server.getAddress().getPort());
		sync();
	}

	private void sync() {
		// Constructing the client is enough to start the sync; nothing else is called on it.
		new HttpsClientOrgSync(app, new NetworkCallBack() {
			public void onStartCallback() {
			}

			public void onReceiveCallback(int type, int value) {
			}

			public void onCompleteCallback(int type, String data) {
				heard.append("complete ").append(type).append(' ');
			}

			public void onFailureCallback(int errorType) {
				heard.append("failure ").append(errorType);
			}
		});
		// Callback type 1 precedes type 2 on success, so "complete 2" or any failure marks the
		// end.
		AppHost.waitFor("the sync's end", () -> heard.indexOf("complete 2") >= 0 || heard.indexOf("failure") >= 0);
	}

	private static void answer(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		// The length is given in UTF-8 bytes rather than characters, and closing the body ends the
		// exchange.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The search table in _id order: header:name(pid|pos|favorite) per row. */
	private String searchTable() {
		// The ordering rides in the selection after an always-true 1, because no sort order is
		// passed.
		Cursor c = app.getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN, "1 ORDER BY _id", null, null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			// Prints column 0, then header, then column 3 (the name); group rows (header Y) show
			// pid, member rows show pos, and favorite comes last.
			rows.append(c.getInt(0)).append(c.getString(c.getColumnIndex("header"))).append(':').append(c.getString(3)).append('(')
					.append(c.getString(c.getColumnIndex("Y".equals(c.getString(c.getColumnIndex("header"))) ? "pid" : "pos")))
					.append('|').append(c.getString(c.getColumnIndex("favorite"))).append(") ");
		}
		c.close();
		return rows.toString().trim();
	}

	private String favourites() {
		Cursor c = app.getContentResolver().query(ORGNetDBAdapter.ORGNET_FAVORITE_URI, ORGNetDBAdapter.FAVORITE_COLUMN, null, null, null);
		StringBuilder ids = new StringBuilder();
		while (c.moveToNext()) {
			ids.append(c.getString(1)).append(' ');
		}
		c.close();
		return ids.toString().trim();
	}

	@Test
	public void everyGroupRecordIsStoredKeyColonKeysAreReadAndTheTreeIsRebuiltDepthFirstKeepingFavourites() throws Exception {
		// Favourite 7 is Kim's id, and 99 belongs to no one.
		for (String id : new String[] { "7", "99" }) {
			ContentValues favourite = new ContentValues();
			favourite.put("id", id);
			app.getContentResolver().insert(ORGNetDBAdapter.ORGNET_FAVORITE_URI, favourite);
		}

		// Lab comes before its parent Dev, and END has id 0, so neither record order nor id order
		// alone gives the tree.
		sync("[GROUP]\n<id=1|pid=|name=HQ|desc=Head><id=3|pid=2|name=Lab|desc=><id=2|pid=1|name=Dev|desc=><id=4|pid=1|name=Ops|desc=>"
				+ "<id=0|pid=1|name=END|desc=>\r\n",
				"[BUDDY]\n<id=7|name=Kim|pos:1=Boss|gid=2><id=8|name=Lee|gid=3><id=9|name=Park|gid=0>\r\n");

		assertEquals("complete 1 complete 2 ", heard.toString());
		// the root's empty pid is written as ROOT; each group is followed by its members; the END
		// group (the last record) is stored too, with its member
		assertEquals("0Y:HQ(ROOT|X) 1Y:Dev(1|X) 2N:Kim(Boss|Y) 3Y:Lab(2|X) 4N:Lee(|N) 5Y:END(1|X) 6N:Park(|N) 7Y:Ops(1|X)", searchTable());
		// a favourite no longer in the organisation is dropped
		assertEquals("7", favourites());
	}

	@Test
	public void anOrganisationWithoutARootGroupFailsWith503AndAServerThatIsDownWithTheSocketError() throws Exception {
		// No group has id 1, the pid both records name, so no root is found.
		sync("[GROUP]\n<id=2|pid=1|name=Dev|desc=><id=0|pid=1|name=END|desc=>\r\n", "[BUDDY]\n<id=7|name=Kim|gid=2>\r\n");
		assertEquals("complete 1 failure 503", heard.toString());

		// The URL still points at the stopped port, so the second sync cannot connect.
		server.stop(0);
		heard.setLength(0);
		sync();
		assertEquals("failure " + ORGNetworkManager.NAK_SOCKET, heard.toString());
	}
}
