/*
 * Runs device auto-provisioning against a configuration server and passes the outcome to
 * registered listeners. startAutoProvisioning picks one of two endpoints depending on whether
 * credentials were given. It builds a POST form of phone and device details and hands it to the
 * inherited connect along with a response handler. On a result code of "1" that handler decodes
 * the password, writes the settings row, saves the inputs and provisioning data in preferences,
 * fetches a splash image and may request a launcher shortcut. Every reply ends by storing the
 * result flag and calling all listeners on the main thread.
 */
package com.britedor.nxerfmc.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.ui.activity.FMCLauncherActivity;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NBitmap;
import com.britedor.nxerfmc.util.NFile;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.NStringUtility;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsClientAutoProvisioning extends ThreadHttpsClient {
	/**
	 * Static, so every instance shares the same listeners. Because getInstance builds a new object
	 * on each call, a listener added through one instance hears about results started from
	 * another.
	 */
	private static Vector<OnAutoProvisioningResult> _listeners = new Vector<OnAutoProvisioningResult>();
	public interface OnAutoProvisioningResult{
		void onResult(boolean result, String resultString);
	}

	/**
	 * Returns a fresh client on each call, always bound to the application context rather than to
	 * the caller's context.
	 */
	public static HttpsClientAutoProvisioning getInstance() {
		return new HttpsClientAutoProvisioning(FMCApplication.getInstance().getApplicationContext());
	}

	private HttpsClientAutoProvisioning(Context context) {
		super(context);
	}

	/**
	 * A listener that is already present is ignored, so adding it twice still gives one callback
	 * per result.
	 */
	public synchronized void addAutoProvisioningResultListener(OnAutoProvisioningResult listener)
	{
		if (!_listeners.contains(listener))
		{
			_listeners.add(listener);
			NLog.d("addAutoProvisioningResultListener " + _listeners.size() + ", " + listener);
		}
	}
	public synchronized void removeAutoProvisioningResultListener(OnAutoProvisioningResult listener)
	{
		_listeners.remove(listener);
		NLog.d("removeAutoProvisioningResultListener " + _listeners.size() + ", " + listener);
	}

	/**
	 * Credentials count as given when either the user id or the password is non-empty. In that
	 * case the authenticated endpoint is used and user_id plus a hashed password are sent;
	 * otherwise only the phone number goes to the initial endpoint. The outcome arrives later
	 * through the listeners, never as a return value.
	 */
	public void startAutoProvisioning(String configServer, String userRealNumber, String userPhoneNumber, String userPassword) {
		String url;

		TelephonyManager telMgr = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE));
		String real_num=userRealNumber;

		// With no number supplied, falls back to the SIM line number and treats null as empty.
		// Every "+82" in it becomes "0", so "+821012345678" is sent as "01012345678".
		if(real_num==null||real_num.equals("")){
			real_num=telMgr.getLine1Number();
			if (real_num == null)
			{
				real_num = "";
			}

			real_num=real_num.replace("+82","0");
		}

		// Stays 0 if the package lookup fails, and is sent anyway.
		int version_code=0;
		try {
			PackageInfo i = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version_code=i.versionCode;
		}catch (Exception e){
			e.printStackTrace();
		}  

		boolean authTypeCheck = false;

		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if( (userPhoneNumber != null && !userPhoneNumber.equalsIgnoreCase("")) || (userPassword != null && !userPassword.equalsIgnoreCase(""))) {
			authTypeCheck = true;
			url = "https://" + configServer + ":8001/mussel/servlet/GetProvisionInfo2";
			nameValuePairs.add(new BasicNameValuePair("phone_num", real_num));
			nameValuePairs.add(new BasicNameValuePair("user_id", userPhoneNumber));
			// Sends the MD5 hex of "id:realm:password" rather than the password itself. A null id
			// or password becomes the text "null" in that string.
			String userPassword2 = md5(userPhoneNumber + ":" + "provisioning.example" + ":" + userPassword);
			nameValuePairs.add(new BasicNameValuePair("user_password", userPassword2));

		}else{
			url = "https://" + configServer + ":8001/mussel/provision/init_prov";
			nameValuePairs.add(new BasicNameValuePair("phone_num", real_num));
		}
		// Copied into a final local so the anonymous handler can read it when the reply arrives.
		final boolean finalAuthTypeCheck = authTypeCheck;

		nameValuePairs.add(new BasicNameValuePair("device", Build.MODEL));
		nameValuePairs.add(new BasicNameValuePair("version_code", version_code+""));

		String device_id = getDeviceId();

		nameValuePairs.add(new BasicNameValuePair("vendor", getDeviceVendor()));
		nameValuePairs.add(new BasicNameValuePair("os_name", "android"));
		nameValuePairs.add(new BasicNameValuePair("os_version", getDeviceOsVersion()));
		nameValuePairs.add(new BasicNameValuePair("model_name", Build.MODEL));
		nameValuePairs.add(new BasicNameValuePair("device_id", device_id));

		NLog.i("startAutoProvisioning post url=" + url);

		ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				HttpEntity entity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				NLog.d("handleResponse : statusCode=" + statusCode);
				boolean result = false;
				ProvisionData oProvisionData = null;
				String resultString = "";
				// Any status other than 200 skips parsing entirely. result stays false and
				// resultString stays empty, and control goes straight to storing the result and
				// notifying listeners.
				if (statusCode == 200) {
					String data = EntityUtils.toString(entity);
					// The body carries the encoded user password, so only its length is logged
					NLog.d("handleResponse : length="+data.length());

					JSONObject jObjBody = null;
					JSONObject jObj = null;

					try {
						jObjBody = new JSONObject(data);
						// The result object is itself a JSON string nested under "result". If
						// either parse fails, resultString stays empty and none of the branches
						// below match.
						jObj = new JSONObject(jObjBody.optString("result"));
						resultString = jObj.optString("resultcode");

					} catch (JSONException e) {
						e.printStackTrace();
					}


					// Only "1" counts as success and clears the changed-login-type flag. "0" or
					// "-1" wipe stored app data, and "13" sets the flag. Any other code changes
					// nothing but is still passed to listeners.
					if ("1".equalsIgnoreCase(resultString)) {
						result = true;

						ExPreference.getInstance().setChangedLoginType(mContext, false);

						try {
							oProvisionData = new ProvisionData(jObjBody);
							// The password arrives Base64-encoded with its characters reversed
							byte[] pw = Base64.decode(oProvisionData.user_pass, Base64.DEFAULT);
							oProvisionData.user_pass = "";
							// Walks the decoded bytes from last to first, casting each to a char,
							// so the bytes 'c','b','a' yield "abc".
							for(int i=pw.length; i>0; i--) {
								oProvisionData.user_pass+=(char) pw[i-1];
							}

						} catch (Exception e) {
							result = false;
							e.printStackTrace();
						}
					} else if ("0".equalsIgnoreCase(resultString) || "-1".equalsIgnoreCase(resultString)) {
						FMCUtility.removeAllData(mContext);
					} else if ("13".equalsIgnoreCase(resultString)) {
						ExPreference.getInstance().setChangedLoginType(mContext, true);
					}

				}
				if (result && oProvisionData != null) {
					// The settings table keeps a single row with _id 1. If a first row already
					// exists it is updated; otherwise the row is inserted.
					Cursor cursor = mContext.getContentResolver().query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN_EXT, null, null, null);
					ContentValues cv = new ContentValues();
					cv.put("_id", 1);
					cv.put("auth", oProvisionData.user_id);
					// Stored as number and extension together, for example "0212345678(1234)".
					cv.put("phoneNumber", oProvisionData.phone_num + "("+oProvisionData.local_ext+")");
					cv.put("pwd", oProvisionData.user_pass);
					cv.put("number", oProvisionData.display_info);
					cv.put("ip", oProvisionData.server_ip);
					cv.put("port", oProvisionData.server_port);
					cv.put("domain", oProvisionData.domain_name);
					cv.put("orgIp", oProvisionData.biz_group_url);
					if (cursor.moveToFirst()) {
						mContext.getContentResolver().update(ORGNetDBAdapter.ORGNET_SETTING_URI, cv, null, null);
					} else {
						mContext.getContentResolver().insert(ORGNetDBAdapter.ORGNET_SETTING_URI, cv);
					}
					cursor.close();

					ProvisionPreference.getInstance().setStoredConfigServer(mContext, configServer);
					// Saves the caller's original number, not the SIM fallback that was sent. The
					// id and password are kept only when the authenticated endpoint was used, and
					// the plain password is stored, not its hash.
					ProvisionPreference.getInstance().setStoredUserRealNumber(mContext, userRealNumber);
					if(finalAuthTypeCheck) {
						ProvisionPreference.getInstance().setStoredUserPhoneNumber(mContext, userPhoneNumber);
						ProvisionPreference.getInstance().setStoredUserPassword(mContext, userPassword);
					}
					ProvisionPreference.getInstance().setData(mContext, oProvisionData);

					// The splash image is downloaded on the thread running the handler and saved
					// as app_logo.png. Only I/O errors are caught here.
					if (!NStringUtility.isEmpty(oProvisionData.splash_url)) {
						try {
							URL url = new URL(oProvisionData.splash_url);

							Bitmap splashBmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
							NFile.saveBitmap(splashBmp, mContext, "app_logo.png");
							NBitmap.recycle(splashBmp);
						} catch (IOException e) {
							NLog.e(e);
						}
					}

					// A shortcut is requested only on first install, and only when the server gave
					// both an icon URL and an icon name. setFirstInstalled runs only after the
					// broadcast succeeds, so a thrown exception lets a later successful
					// provisioning try again.
					if (ExPreference.getInstance().isFirstInstalled(mContext) && oProvisionData.icon_url != null && oProvisionData.icon_url.length() > 0 && oProvisionData.icon_name != null && oProvisionData.icon_name.length() > 0) {
						try {
							Intent shortcutIntent = new Intent(mContext, FMCLauncherActivity.class);
							shortcutIntent.addCategory("android.intent.category.LAUNCHER");
							shortcutIntent.setAction("android.intent.action.MAIN");
							shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
							Intent intent = new Intent();
							intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
							intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, oProvisionData.icon_name);
							intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.drb_icon));
							intent.putExtra("duplicate", false);
							intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
							mContext.sendBroadcast(intent);
							ExPreference.getInstance().setFirstInstalled(mContext);
						} catch (Exception e) {
							NLog.e(e);
						}
					}
				}

				// Runs for every reply, success or not, so the stored flag reflects the latest
				// reply handled.
				ProvisionPreference.getInstance().setProvisioningResult(mContext, result);
				fireOnResult(result, resultString);

				return null;
			}
		};

		connect(url, HTTPS_REQUEST.POST, nameValuePairs, responseHandler);
	}


	/**
	 * Posts to the main looper so listeners run on the UI thread, whatever thread handled the
	 * response.
	 */
	private synchronized void fireOnResult(final boolean result, final String resultString) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// Iterates from the end so that a listener removing itself inside onResult does
				// not cause the next listener to be skipped.
				for (int i = _listeners.size() - 1; i >= 0; i--) {
					_listeners.get(i).onResult(result, resultString);
				}
			}
		});
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters. Returns an empty string if MD5 is unavailable.
	 */
	public final String md5(final String password) {
		try {
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    digest.update(password.getBytes());
		    byte messageDigest[] = digest.digest();

		    StringBuilder hexString = new StringBuilder();
		    for (byte aMessageDigest : messageDigest) {
		      String h = Integer.toHexString(0xFF & aMessageDigest);
		      // Pads single-digit values, so a byte 0x0A gives "0a" rather than "a".
		      while (h.length() < 2) {
		        h = "0" + h;
		      }
		      hexString.append(h);
		    }
			NLog.d("md5 done");

		    return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		  	e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the ANDROID_ID setting, or an empty string when the application context is null.
	 */
	private String getDeviceId() {
		Context context = FMCApplication.getInstance().getApplicationContext();
		String deviceId = "";

		if( context == null ){
			NLog.w("_context is null!");
		}else{
			deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	private String getDeviceOsVersion(){
		String osVersion = android.os.Build.VERSION.RELEASE;
		// A release string equal to "kickat", ignoring case, is reported as "4.4". Any other value
		// passes through unchanged.
		if(osVersion.equalsIgnoreCase("kickat"))
			osVersion = "4.4";
		NLog.d("osVersion: "+osVersion);
		return osVersion;
	}

	private String getDeviceVendor(){
		return android.os.Build.BRAND;
	}


}
