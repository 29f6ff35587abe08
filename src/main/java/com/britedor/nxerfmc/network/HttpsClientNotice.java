/*
 * Fetches notices from the configuration server saved by provisioning and hands the raw reply to a
 * NetworkCallBack on the main thread. Both request methods post the same presentity, built from
 * the auth and domain stored in settings, and differ only in uKey. They share one response
 * handler: status 200 becomes a completion and any other status becomes a failure.
 */
package com.britedor.nxerfmc.network;

import android.content.Context;
import android.os.Handler;

import com.britedor.nxerfmc.setting.SettingResolver;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpsClientNotice extends ThreadHttpsClient {

	public interface onNoticeListener{
		void onResult(boolean result);
	}

	private NetworkCallBack mCallback;
	private Handler mHandler;

	public HttpsClientNotice(Context context, NetworkCallBack callBack) {
		super(context);
		this.mContext = context;
		this.mCallback = callBack;
		// Bound to the context's main looper so callbacks run on the UI thread.
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Sends an empty uKey, whereas request sends the given destination number. The result comes
	 * back only through the callback.
	 */
	public void requestList(){
		String configServer = ProvisionPreference.getInstance().getStoredConfigServer(mContext);
		String url = "https://" + configServer + ":8001/mussel/servlet/GetFMCNotices";

		ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
		String auth = SettingResolver.getInstance().GetAuthFromDB();
		String domain = SettingResolver.getInstance().GetDomainFromDB();
		datas.add(new BasicNameValuePair("presentity","sip:" + auth + "@" + domain));
		datas.add(new BasicNameValuePair("uKey",""));

		super.connect(url, HTTPS_REQUEST.POST, datas, handler);

	}

	public void request(String destNum){
		String configServer = ProvisionPreference.getInstance().getStoredConfigServer(mContext);
		String url = "https://" + configServer + ":8001/mussel/servlet/GetFMCNotices";

		ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
		String auth = SettingResolver.getInstance().GetAuthFromDB();
		String domain = SettingResolver.getInstance().GetDomainFromDB();
		datas.add(new BasicNameValuePair("presentity","sip:" + auth + "@" + domain));
		datas.add(new BasicNameValuePair("uKey",destNum));

		super.connect(url, HTTPS_REQUEST.POST, datas, handler);

	}

	/**
	 * Reads the body as a string only for status 200. For any other status, the status code itself
	 * is passed on as the error value.
	 */
	private ResponseHandler<String> handler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse responseBody) throws ClientProtocolException, IOException {
			HttpEntity entity = responseBody.getEntity();
			int statusCode = responseBody.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				String data = EntityUtils.toString(entity);

				networkComplete(data);
			}
			else{
				networkFail(statusCode);
			}

			return null;
		}
	};



	private void networkComplete(final String data){
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setNetworkCancelInterrupt();
					// Success is always reported with code 0 and the unparsed body.
					mCallback.onCompleteCallback(0, data);
				}
			});
		}
	}

	/**
	 * Nothing is posted when there is no callback, so a failure with a null callback is dropped.
	 */
	private void networkFail(final int errorType){
		if (mHandler != null && mCallback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setNetworkCancelInterrupt();
					mCallback.onFailureCallback(errorType);
				}
			});
		}
	}
}
