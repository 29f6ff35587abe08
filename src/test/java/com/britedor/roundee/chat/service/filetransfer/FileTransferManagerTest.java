/*
 * Runs FileTransferManager against the test file server once chat login is done. It uploads a
 * thumbnail and an original, downloads the original back, and checks that an upload fails after
 * the stored login token is replaced. Each listener callback adds a string to _results, and the
 * test waits on poll with the host timeout. A poll that times out returns null, which fails at the
 * split or the comparison.
 */
package com.britedor.roundee.chat.service.filetransfer;

import static org.junit.Assert.assertEquals;

import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.util.NShared;

import host.AppHost;
import host.FileServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTransferManagerTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Shared by the upload listener and the download listener, and read in the order the results
	 * arrive.
	 */
	private final BlockingQueue<String> _results = new LinkedBlockingQueue<>();

	private final FileTransferManager.FileTransferManagerUploadListener _upload = new FileTransferManager.FileTransferManagerUploadListener() {
		@Override
		public void onUploadSucceed(String thumbUrl, String originalUrl) {
			// On success, both URLs are joined by a space; the test splits them apart again.
			_results.add(thumbUrl + " " + originalUrl);
		}

		@Override
		public void onUploadFailed() {
			_results.add("failed");
		}
	};

	/**
	 * Writes the UTF-8 text to a file in the app's cache directory, overwriting any earlier file
	 * of that name.
	 */
	private File file(String name, String text) throws Exception {
		File file = new File(host.app().getCacheDir(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	public void uploadSendsThumbnailThenOriginalWithTheLoginTokenDownloadFetchesAndAStaleTokenIsRefused() throws Exception {
		host.provisioned();
		// Uploads carry the token from the chat login, so the test waits for login first.
		AppHost.waitFor("chat login", LoginService::isLoggedIn);
		FileTransferManager files = new FileTransferManager();

		files.upload(file("t.jpg", "thumb").getPath(), file("o.jpg", "original").getPath(), ChatMessage.FileContentType.IMAGE, _upload);
		String[] urls = _results.poll(AppHost.TIMEOUT_MS, TimeUnit.MILLISECONDS).split(" ");
		// The server stored the thumbnail under the first URL and the original under the second.
		assertEquals("thumb", text(FileServer.file(urls[0])));
		assertEquals("original", text(FileServer.file(urls[1])));

		File fetched = new File(host.app().getCacheDir(), "fetched.jpg");
		files.download(urls[1], fetched.getPath(), new FileTransferManager.FileTransferManagerDownloadListener() {
			@Override
			public void onDownloadSucceed(File file) {
				_results.add("downloaded");
			}

			@Override
			public void onDownloadFailed() {
				_results.add("failed");
			}
		});
		assertEquals("downloaded", _results.poll(AppHost.TIMEOUT_MS, TimeUnit.MILLISECONDS));
		assertEquals("original", text(Files.readAllBytes(fetched.toPath())));

		// the token is the last login's digest: an older one is refused
		NShared.setString(host.app(), "LOGIN_RESPONSE", "0123456789abcdef0123456789abcdef");
		// This time the thumbnail path is null, and the only outcome checked is onUploadFailed.
		files.upload(null, file("o.jpg", "original").getPath(), ChatMessage.FileContentType.IMAGE, _upload);
		assertEquals("failed", _results.poll(AppHost.TIMEOUT_MS, TimeUnit.MILLISECONDS));
	}
}
