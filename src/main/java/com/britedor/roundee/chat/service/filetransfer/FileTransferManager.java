/*
 * Uploads and downloads chat files over HTTP with the AndroidAsync client, taking base URLs from
 * provisioning settings. A public upload checks that the original exists, then on a new thread
 * sends the thumbnail first if one is given, and starts the original's upload from the thumbnail's
 * success. The final listener therefore receives both server paths together. Every request carries
 * an x-uc-fileinfo JSON header with the user id and token, and uploads also include the file name
 * and size. Results reach callers only through listener callbacks called from the HTTP client's
 * completion handlers.
 */
package com.britedor.roundee.chat.service.filetransfer;

import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.FileBody;
import com.koushikdutta.async.http.callback.HttpConnectCallback;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.login.LoginService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferManager {

	public static interface FileTransferManagerDownloadListener {
		public void onDownloadSucceed(File file);

		public void onDownloadFailed();
	}

	public static interface FileTransferManagerUploadListener {
		public void onUploadSucceed(String thumbPath, String originalPath);

		public void onUploadFailed();
	}

	private interface FileTransferUploadListener {
		public void onUploadSucceed(int responseCode, String path);

		public void onUploadFailed();
	}

	public FileTransferManager() {
	}

	/**
	 * A missing original fails at once, on the caller's thread, before any thread starts;
	 * otherwise the listener is called later from the HTTP client callbacks.
	 */
	public void upload(final String thumbNailPath, final String originalFilePath, ChatMessage.FileContentType contentType, final FileTransferManagerUploadListener listener) {

		File f = new File(originalFilePath);
		if (f.exists() == false) {
			NLog.e("File not found. " + originalFilePath);
			listener.onUploadFailed();
			return;
		}
		// The new thread only starts the request chain, and completion still arrives through the
		// HTTP client callbacks.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null or empty thumbnail path skips the thumbnail step, so onUploadSucceed then
				// receives null as thumbPath.
				if (thumbNailPath != null && thumbNailPath.length() > 0) {
					uploadThumbnail(thumbNailPath, originalFilePath, listener);
				} else {
					uploadOriginal(originalFilePath, null, listener);
				}
			}
		}).start();
	}

	/**
	 * The server path returned for the thumbnail is handed to uploadOriginal, and a thumbnail
	 * failure ends the chain without sending the original.
	 */
	private void uploadThumbnail(final String thumbNailPath, final String originalPath, final FileTransferManagerUploadListener listener) {
		upload(thumbNailPath, new FileTransferUploadListener() {

			@Override
			public void onUploadSucceed(int responseCode, String path) {
				uploadOriginal(originalPath, path, listener);
			}

			@Override
			public void onUploadFailed() {
				listener.onUploadFailed();
			}
		});
	}

	/**
	 * thumbnailUrl is forwarded unchanged, so success reports the earlier thumbnail path, or null,
	 * with the original's server path; the response code is not passed on.
	 */
	private void uploadOriginal(String filePath, final String thumbnailUrl, final FileTransferManagerUploadListener listener) {

		upload(filePath, new FileTransferUploadListener() {

			@Override
			public void onUploadSucceed(int responseCode, String path) {
				listener.onUploadSucceed(thumbnailUrl, path);
			}

			@Override
			public void onUploadFailed() {
				listener.onUploadFailed();
			}
		});
	}

	/**
	 * Uploads pass a file and so get name and size; downloads pass null and send only user and
	 * token. Returns false without adding the header if building the JSON throws.
	 */
	private boolean putFileInfoHeader(File file, AsyncHttpRequest request) {

		JSONObject fileInfo = new JSONObject();
		try {
			if (file != null) {
				fileInfo.put("name", file.getName());
				fileInfo.put("size", file.length());
			}

			fileInfo.put("user", LoginService.getMyUcId());
			fileInfo.put("token", LoginService.getSingleton().getMyToken());

		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		request.addHeader("x-uc-fileinfo", fileInfo.toString());
		return true;
	}

	/**
	 * The download URL serves as a prefix to which download appends the file's server path.
	 */
	private String getServerUrl(boolean upload) {

		String url;
		if (upload) {
			url = ProvisionPreference.getInstance().getUcRoundeeFileUploadUrl(FMCApplication.getInstance().getApplicationContext());
		} else {
			url = ProvisionPreference.getInstance().getUcRoundeeFileDownloadUrl(FMCApplication.getInstance().getApplicationContext());
		}
		NLog.v("getServerUrl: " + url);
		return url;
	}

	/**
	 * Posts one file as the request body and expects a JSON reply holding an int response_code and
	 * a string url, which go to onUploadSucceed.
	 */
	private void upload(String pathVideo, final FileTransferUploadListener listener) {

		AsyncHttpPost post = new AsyncHttpPost(getServerUrl(true));
		post.setLogging("NcFileTransferManager", Log.VERBOSE);

		File file = new File(pathVideo);
		putFileInfoHeader(file, post);

		FileBody data = new FileBody(file);
		post.setBody(data);

		AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();
		client.execute(post, new HttpConnectCallback() {

			@Override
			public void onConnectCompleted(Exception ex, AsyncHttpResponse response) {
				// A connection error or missing response reports failure without reading any body.
				if (ex == null && response != null) {
					// Shared by the data and end callbacks so that the end callback can parse
					// everything received.
					final ByteBufferList received = new ByteBufferList();
					response.setDataCallback(new DataCallback() {

						@Override
						public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
							NLog.v("onDataAvailable : " + emitter + ", " + bb);
							// Each delivered chunk is collected until the reply has ended.
							bb.get(received);
							bb.recycle();
						}

					});
					// The end callback parses the complete JSON reply and reports success or
					// failure.
					response.setEndCallback(new CompletedCallback() {

						@Override
						public void onCompleted(Exception ex) {
							if (ex == null) {
								NLog.v("onCompleted");
								try {
									// A reply that is not JSON, or lacks either key, throws
									// JSONException and is reported as a failure.
									JSONObject info = new JSONObject(received.readString());
									listener.onUploadSucceed(info.getInt("response_code"), info.getString("url"));
								} catch (JSONException e) {
									e.printStackTrace();
									listener.onUploadFailed();
								}
							} else {
								NLog.e("onCompleted Error " + ex);
								ex.printStackTrace();
								listener.onUploadFailed();
							}
						}

					});
				} else {
					ex.printStackTrace();
					NLog.e("Connect Error " + ex);
					listener.onUploadFailed();
				}
			}
		});
	}

	/**
	 * url is the server path appended to the download base URL, and path is the local file the
	 * body is written to.
	 */
	public void download(String url, String path, final FileTransferManagerDownloadListener listener) {
		NLog.v("download " + path + ", url: " + url);

		AsyncHttpGet get = new AsyncHttpGet(getServerUrl(false) + url);
		get.setLogging("NcFileTransferManager", Log.VERBOSE);
		putFileInfoHeader(null, get);

		AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();
		// executeFile writes the response body directly to the file at path and returns that File
		// to the callback.
		client.executeFile(get, path, new AsyncHttpClient.FileCallback() {

			@Override
			public void onCompleted(Exception ex, AsyncHttpResponse source, File result) {
				// Success needs no exception plus both a response and a result file.
				if (ex == null && source != null && result != null) {
					listener.onDownloadSucceed(result);
				} else {
					ex.printStackTrace();
					NLog.e("Connect Error " + ex + ", " + source + ", " + result);
					listener.onDownloadFailed();
				}
			}
		});
	}

}
