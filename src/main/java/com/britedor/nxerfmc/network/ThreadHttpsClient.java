/*
 * Each connect starts a fresh worker thread that opens the URL, sends the request and passes the
 * result, success or failure, to the handler on that worker, so the caller never blocks. The
 * latest thread and connection are kept so setNetworkCancelInterrupt can break a running request,
 * and the cancel flag lets the failure path tell a cancel from a network error.
 */
package com.britedor.nxerfmc.network;

import android.content.Context;

import com.britedor.nxerfmc.util.NLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Base of the HttpsClient* classes. connect() runs one GET or form POST (http:// or https://, the
 * platform's default trust) on its own thread and hands the response to the handler on that
 * thread. A request that fails on the way gets a response with status
 * ORGNetworkManager.NAK_SOCKET, or NAK_USERCANCEL after setNetworkCancelInterrupt(), as
 * ORGNetworkThread reports them, so the handler's failure path runs.
 */
public class ThreadHttpsClient {
	public enum HTTPS_REQUEST { GET, POST }

	private static final int TIMEOUT = 10000;

	protected Context mContext;
	private Thread mThread;
	/**
	 * volatile because the worker writes it and the cancelling thread reads it.
	 */
	private volatile HttpURLConnection mConnection;
	private volatile boolean isCancelInterrupted = false;

	public ThreadHttpsClient(Context context) {
		mContext = context;
	}

	protected void connect(final String url, final HTTPS_REQUEST method, final List<NameValuePair> params, final ResponseHandler<String> handler) {
		// Cleared per request so a cancel of an earlier request does not label this one's
		// failures.
		isCancelInterrupted = false;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				HttpResponse response;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					mConnection = conn;
					response = request(conn, method, params);
				} catch (IOException e) {
					NLog.e("connect " + url + " : " + e);
					// Connect and read timeouts, and a disconnect from setNetworkCancelInterrupt,
					// all arrive here as IOException.
					int status = isCancelInterrupted ? ORGNetworkManager.NAK_USERCANCEL : ORGNetworkManager.NAK_SOCKET;
					response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, e.toString());
				}
				try {
					handler.handleResponse(response);
				} catch (Exception e) {
					NLog.e(e);
				} finally {
					// The connection is closed only after the handler returns, because the entity
					// streams straight from it; closing earlier would cut the body off.
					if (conn != null)
						conn.disconnect();
				}
			}
		});
		mThread.start();
	}

	private HttpResponse request(HttpURLConnection conn, HTTPS_REQUEST method, List<NameValuePair> params) throws IOException {
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// A GET ignores params and sends no body.
		if (method == HTTPS_REQUEST.POST) {
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(params, "UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", form.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			form.writeTo(out);
			out.close();
		}
		int status = conn.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, conn.getResponseMessage());
		BasicHttpEntity entity = new BasicHttpEntity();
		// Statuses of 400 and up read the error stream, since getInputStream throws for them; the
		// error stream can be null when the server sent no body.
		entity.setContent(status < 400 ? conn.getInputStream() : conn.getErrorStream());
		entity.setContentType(conn.getContentType());
		response.setEntity(entity);
		return response;
	}

	/** Stops a request that is still running, which then fails with NAK_USERCANCEL. */
	public void setNetworkCancelInterrupt() {
		if (mThread != null && mThread.isAlive() && mConnection != null) {
			// The flag is set before the disconnect, so the worker's catch already sees it.
			isCancelInterrupted = true;
			mConnection.disconnect();
		}
	}
}
