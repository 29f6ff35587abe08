/*
 * Downloads the organization tree in two HTTP GETs and mirrors it into content-provider tables.
 * The public constructor requests groups. When that answer arrives with status 200, parsingData
 * rewrites the text body into group rows and a buddy request starts as a new instance, whose
 * parsed rows then feed makeSearchDB. makeSearchDB flattens the groups in tree order, each
 * followed by its member buddies, into the search table and prunes favorites no longer found
 * there. The NetworkCallBack is reached only through runnables posted on the main looper, so a
 * full success gives start, complete(ORG_GROUP), start, complete(ORG_BUDDY).
 */
package com.britedor.nxerfmc.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.britedor.nxerfmc.util.NLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpsClientOrgSync extends ThreadHttpsClient {
	private int mReqType;
	private NetworkCallBack mCallback;
	/**
	 * Bound to the context's main looper, so every callback, and makeSearchDB inside
	 * networkComplete, runs on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Request types; also the type passed to onCompleteCallback, and the switch for how
	 * parsingData and networkComplete treat the body.
	 */
	public static final int ORG_GROUP = 1;
	public static final int ORG_BUDDY = 2;
	public static final String ORG_GROUP_HTTPS_URL = "/mussel/servlet/FMCGroupAction";
	public static final String ORG_BUDDY_HTTPS_URL = "/mussel/servlet/FMCUserAction";
	public static final String ORG_GROUP_HTTP_URL = "/presence/get_main_group.php";
	public static final String ORG_BUDDY_HTTP_URL = "/presence/get_main_buddy.php";

	/**
	 * Always begins with the group request; a buddy request is only created by the response
	 * handler.
	 */
	public HttpsClientOrgSync(Context context, NetworkCallBack callback) {
		this(context, ORG_GROUP, callback);
	}

	private HttpsClientOrgSync(Context context, int reqType, NetworkCallBack callback) {
		super(context);
		NLog.d("=== robin HttpsClientOrgSync");
		mReqType = reqType;
		mCallback = callback;
		mHandler = new Handler(context.getMainLooper());
		String org_base = ProvisionPreference.getInstance().getBizGroupUrl(
				mContext);
		String bizgroup = ProvisionPreference.getInstance().getBizGroupId(
				mContext);
		String all = ProvisionPreference.getInstance().getOrganDispalyOnlyMine(
				mContext);
		String ID = ProvisionPreference.getInstance().getMyGroupId(mContext);

		String org_url = org_base;

		if (mReqType == ORG_GROUP) {
			if (org_base.indexOf("https://") >= 0) {
				org_url += ORG_GROUP_HTTPS_URL;
			} else {
				org_url += ORG_GROUP_HTTP_URL;
			}
			if (bizgroup != null && bizgroup.length() > 0) {
				if ("YES".equals(all.toUpperCase())) {
					org_url += "?bizgroup=" + bizgroup + "&id=" + ID;
				} else {
					org_url += "?bizgroup=" + bizgroup;
				}
			}
		} else {
			if (org_base.indexOf("https://") >= 0) {
				org_url += ORG_BUDDY_HTTPS_URL;
			} else {
				org_url += ORG_BUDDY_HTTP_URL;
			}
			if (bizgroup != null && bizgroup.length() > 0) {
				if ("YES".equals(all.toUpperCase())) {
					org_url += "?bizgroup=" + bizgroup + "&id=" + ID;
				} else {
					org_url += "?bizgroup=" + bizgroup;
				}
			}
		}
		// The start callback is posted before the request is issued, and the request begins inside
		// the constructor, so creating an instance is enough to run it.
		networkStart();

		super.connect(org_url, HTTPS_REQUEST.GET, null,
				_responseHandler);
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when connect is
	 * called above.
	 */
	final ResponseHandler<String> _responseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			int status = response.getStatusLine().getStatusCode();
			NLog.d("handleResponse : statusCode=" + status);

			if (status == HttpStatus.SC_OK) {
				String data = EntityUtils.toString(entity);
				NLog.d("handleResponse : " + data);
				// Rows are written before networkComplete is posted, so the buddy pass and
				// makeSearchDB read a filled group table. This call sits outside any try: a body
				// too short for its substring calls throws out of this method and nothing after it
				// runs.
				parsingData(data, mReqType);
				networkComplete(mReqType, "");
				// groups are fetched first, then the buddies
				if (mReqType == ORG_GROUP) {
					// The new instance reuses the same callback, so that callback receives a
					// second start and a second complete.
					new HttpsClientOrgSync(mContext, ORG_BUDDY, mCallback);
				}

			} else {
				//Server Error
				networkFail(status);
			}
			return null;
		}
	};

	private void networkStart() {
		if (mCallback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallback.onStartCallback();
				}
			});
		}
	}

	/**
	 * Only the buddy pass builds the search table. If makeSearchDB returns false, the caller sees
	 * onFailureCallback(503) instead of completion.
	 */
	private void networkComplete(final int type, final String data) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					NLog.d(" networkComplete run type: " + type);
					setNetworkCancelInterrupt();
					boolean ret = true;

					if (type != HttpsClientOrgSync.ORG_GROUP) {
						ret = makeSearchDB();

					}

					if (mCallback != null
							&& ret) {
						mCallback.onCompleteCallback(type, data);
					}else if (mCallback != null){
						mCallback.onFailureCallback(503);
					}
				}
			});
		}
	}

	/**
	 * The HTTP status code itself is reported as the error type.
	 */
	private void networkFail(final int errorType) {
		NLog.e("networkFail " + errorType);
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

	/**
	 * Always returns an empty string; its effect is the table writes. An exception while parsing
	 * or inserting is logged and stops the remaining rows, leaving rows already inserted in place.
	 */
	private String parsingData(String vstring, int type) {
		// Keeps the text from two characters after the first ']', drops its last two characters,
		// then turns the remaining square brackets into parentheses so they cannot clash with the
		// JSON array wrapped around group data.
		String data = vstring.substring(vstring.indexOf("]") + 2);
		data = data.substring(0, data.length() - 2);

		data = data.replace("[", "(");
		data = data.replace("]", ")");
		// group data: turn the <key=value|...> records into a JSON array
		if (type == ORG_GROUP) {
			// Trace: <id=1|pid=> becomes {"id":"1","pid":""}, then the final comma is cut and the
			// whole is wrapped in [].
			data = data.replace("<", "{\"");
			data = data.replace(">", "\"},");
			data = data.replace("|", "\",\"");
			data = data.replace("=", "\":\"");
			String lastString = data.substring(data.length() - 1,
					data.length());
			if (lastString != null && lastString.equals(",")) {
				data = data.substring(0, data.length() - 1);
			}
			data = "[" + data + "]";
		}

		JSONArray jdata = null;
		String[] bstr = null;
		int sz = 0;
		try {

			if (type == ORG_GROUP) {
				jdata = new JSONArray(data);
				// Every array element is inserted.
				sz = jdata.length();
				// TABLE_DELETE is passed as the selection before any insert; the returned cursor
				// is closed without being read.
				Cursor c = mContext.getContentResolver().query(
						ORGNetDBAdapter.ORGNET_GROUP_URI,
						ORGNetDBAdapter.GROUP_COLUMN,
						"TABLE_DELETE", null, null);
				if (c != null){
					c.close();
				}
			} else {
				// The first record still has its leading '<' and the last its trailing ')' after
				// the split, so both are trimmed here.
				bstr = data.split("><");
				sz = bstr.length;
				if (sz > 0) {
					bstr[0] = bstr[0].substring(1);
					bstr[sz - 1] = bstr[sz - 1].replace(")", "");
				}
				Cursor c = mContext.getContentResolver().query(
						ORGNetDBAdapter.ORGNET_BUDDY_URI,
						ORGNetDBAdapter.BUDDY_COLUMN,
						"TABLE_DELETE", null, null);
				if (c != null){
					c.close();
				}

			}

			if (type == ORG_GROUP) {
				for (int i = 0; i < sz; i++) {
					JSONObject obj = jdata.getJSONObject(i);
					ContentValues v = new ContentValues();
					// _id is the array position. Columns from index 1 of GROUP_COLUMN are read
					// from the JSON object, and a missing key makes getString throw, ending the
					// loop.
					v.put("_id", i);

					for (int j = 1; j < ORGNetDBAdapter.GROUP_COLUMN.length; j++) {
						String value = obj
								.getString(ORGNetDBAdapter.GROUP_COLUMN[j]);
						if (value == null) {
							value = "";
						}
						v.put(ORGNetDBAdapter.GROUP_COLUMN[j], value);
					}

					mContext.getContentResolver().insert(
							ORGNetDBAdapter.ORGNET_GROUP_URI, v);
				}
			} else {

				try {
					// Inserts are bracketed by provider queries on transaction URIs. SUCCESS is
					// reached only when every row went in, while END sits in finally so it runs
					// even when a row fails.
					mContext.getContentResolver().query(
							ORGNetDBAdapter.BEGIN_TRANSACTION_URI, null, null,
							null, null);
					for (int i = 0; i < sz; i++) {
						String[] row = bstr[i].replace("=>", "")
								.replace(">", "")
								.replace("|", "###")
								.split("###");

						ContentValues v = new ContentValues();
						v.put("_id", i);

						int checkKeyLength = row.length;
						for (int j = 0; j < checkKeyLength; j++) {
							// Each field is split on '=' and a ':' suffix on the key is cut, so
							// id:s=7 stores id=7. A field that does not split into exactly two
							// parts, such as name=a=b or pid= with an empty value, is dropped.
							String[] key = row[j].split("=");
							if (key[0] != null) {
								int idx = key[0].indexOf(":");
								if (idx > 0) {
									key[0] = key[0].substring(0, idx);
								}
							}

							if (key.length == 2) {
								v.put(key[0], key[1]);
							}
						}

						// Every buddy row starts as not favorite; makeSearchDB sets the real
						// favorite flags in the search table.
						v.put("favorite", "N");
						mContext.getContentResolver().insert(
								ORGNetDBAdapter.ORGNET_BUDDY_URI, v);
					}
					mContext.getContentResolver().query(
							ORGNetDBAdapter.TRANSACTION_SUCCESS_URI, null, null,
							null, null);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mContext.getContentResolver().query(
							ORGNetDBAdapter.END_TRANSACTION_URI, null, null,
							null, null);
				}

				// Observers of the buddy table are notified once, after END, whether or not the
				// transaction succeeded.
				mContext.getContentResolver().notifyChange(
						ORGNetDBAdapter.ORGNET_BUDDY_URI, null);
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return "";
	}

	/**
	 * Shared by makeSearchDB and getGRPData: first it holds all group rows, then it is rebuilt in
	 * tree order.
	 */
	ArrayList<GrpData> gList = new ArrayList<GrpData>();

	/**
	 * data holds the group columns from index 1, so data.get(0) is used as the group id and
	 * data.get(1) as the parent id.
	 */
	class GrpData {
		int IDX;
		ArrayList<String> data = new ArrayList<String>();
	}

	/**
	 * data holds every buddy column from index 0, so the indexes found by getColumnIndex address
	 * it directly.
	 */
	class BuddyData {
		int IDX;
		ArrayList<String> data = new ArrayList<String>();
	}

	/**
	 * Returns false only when no group has an empty parent, since gList.get(0) then throws.
	 * Exceptions inside the transaction are logged and true is still returned.
	 */
	public boolean makeSearchDB() {
		NLog.d(" makeSearchDB <");
		ArrayList<String> buddyList_ID = new ArrayList<String>();
		int i_BUDDY_ID = 0;
		int i_BUDDY_NAME = 0;
		int i_BUDDY_GID = 0;

		ArrayList<BuddyData> bList = new ArrayList<BuddyData>();

		Cursor c = mContext.getContentResolver().query(
				ORGNetDBAdapter.ORGNET_GROUP_URI,
				ORGNetDBAdapter.GROUP_COLUMN, null, null, null);
		if (c != null) {
			c.move(-1);
			while (c.moveToNext()) {
				GrpData g = new GrpData();
				g.IDX = c.getInt(0);
				for (int i = 1; i < ORGNetDBAdapter.GROUP_COLUMN.length; i++) {
					String s = c.getString(i);
					g.data.add(s);
				}
				gList.add(g);
			}
			c.close();
		}

		// keep the root groups, then append their subgroups in tree order
		ArrayList<GrpData> tmp = new ArrayList<GrpData>();
		tmp.addAll(gList);
		gList.clear();
		// Roots come first in table order, then descendants of the first root are appended
		// depth-first. A(root), B(parent A), C(parent B), D(parent A) give A, B, C, D.
		for (int i = 0; i < tmp.size(); i++) {
			if (tmp.get(i).data.get(1) == null
					|| tmp.get(i).data.get(1).length() == 0) {
				gList.add(tmp.get(i));
			}
		}

		try{
			getGRPData(gList.get(0), tmp);
		}catch (Exception e){
			NLog.e(e);
			return false;
		}

		tmp.clear();

		c = mContext.getContentResolver().query(
				ORGNetDBAdapter.ORGNET_BUDDY_URI,
				ORGNetDBAdapter.BUDDY_COLUMN, null, null, null);

		c.moveToFirst();

		// Rewinds to before the first row so the while loop starts at row 0.
		c.move(-1);

		i_BUDDY_ID = c.getColumnIndex("id");
		i_BUDDY_NAME = c.getColumnIndex("name");
		i_BUDDY_GID = c.getColumnIndex("gid");

		while (c.moveToNext()) {
			BuddyData b = new BuddyData();
			b.IDX = c.getInt(0);
			for (int i = 0; i < ORGNetDBAdapter.BUDDY_COLUMN.length; i++) {
				String s = c.getString(i);
				b.data.add(s);
			}
			bList.add(b);
		}
		c.close();

		c = mContext.getContentResolver().query(
				ORGNetDBAdapter.ORGNET_SEARCH_URI,
				ORGNetDBAdapter.SEARCH_COLUMN,
				"TABLE_DELETE", null, null);

		c = mContext.getContentResolver().query(
				ORGNetDBAdapter.ORGNET_FAVORITE_URI,
				ORGNetDBAdapter.FAVORITE_COLUMN, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.move(-1);
				while (c.moveToNext()) {
					buddyList_ID.add(c.getString(c.getColumnIndex("id")));
				}
			}
			c.close();
		}
		try {
			mContext.getContentResolver().query(
					ORGNetDBAdapter.BEGIN_TRANSACTION_URI, null, null, null,
					null);
			// nIdx numbers header and buddy rows consecutively: group A with two buddies and group
			// B with one give _id 0 A, 1 and 2 its buddies, 3 B, 4 its buddy.
			for (int i = 0, nIdx = 0; i < gList.size(); i++) {

				ContentValues v = new ContentValues();
				GrpData g = gList.get(i);
				v.put("_id", nIdx++);
				for (int j = 0; j < ORGNetDBAdapter.GROUP_COLUMN.length - 1; j++) {
					String value = g.data.get(j);
					if (value == null) {
						value = "";
					}

					// Index 1 is the parent id; an empty one is stored as ROOT.
					if (j == 1) {
						if (value.length() == 0) {
							value += "ROOT";
						}
					}
					v.put(ORGNetDBAdapter.SEARCH_COLUMN[j + 1], value);
				}

				String sgid = g.data.get(0);
				v.put("favorite", "X");
				v.put("header", "Y");
				v.put("sgid", sgid);
				v.put("presense", "");
				mContext.getContentResolver().insert(
						ORGNetDBAdapter.ORGNET_SEARCH_URI, v);

				// Every group scans the whole buddy list. A buddy whose gid matches no group in
				// gList is never written to the search table.
				for (int k = 0; k < bList.size(); k++) {
					String gid = bList.get(k).data.get(i_BUDDY_GID);
					if (sgid.equals(gid)) {
						v = new ContentValues();
						BuddyData b = bList.get(k);
						v.put("_id", nIdx++);
						for (int j = 2; j < b.data.size(); j++) {
							String value = b.data.get(j);
							if (value == null) {
								value = "";
							}
							v.put(ORGNetDBAdapter.BUDDY_COLUMN[j], value);
						}
						v.put("id", b.data.get(i_BUDDY_ID));
						v.put("name", b.data.get(i_BUDDY_NAME));

						if (buddyList_ID.size() > 0) {
							if (buddyList_ID.contains(b.data.get(i_BUDDY_ID))) {
								v.put("favorite", "Y");
							} else {
								v.put("favorite", "N");
							}
						} else {
							v.put("favorite", "N");
						}

						v.put("header", "N");
						v.put("sgid", gid);
						v.put("presense", "");
						mContext.getContentResolver().insert(
								ORGNetDBAdapter.ORGNET_SEARCH_URI, v);
					}
				}
			}

			// drop favorites that no longer exist in the organization
			if (buddyList_ID.size() > 0) {
				// Runs after all inserts so the lookup sees the new search rows. A favorite id
				// missing from them is deleted from the favorites table.
				for (int i = 0; i < buddyList_ID.size(); i++) {
					String id = buddyList_ID.get(i);
					String where = "id=?";
					String[] whereArgs = new String[] { id };
					c = mContext.getContentResolver().query(
							ORGNetDBAdapter.ORGNET_SEARCH_URI,
							ORGNetDBAdapter.SEARCH_COLUMN, where, whereArgs, null);

					if (c != null) {
						if (c.moveToFirst()) {
							c.close();
						} else {
							c.close();
							mContext.getContentResolver().delete(
									ORGNetDBAdapter.ORGNET_FAVORITE_URI, where,
									whereArgs);
						}
					}
				}
			}

			mContext.getContentResolver().query(
					ORGNetDBAdapter.TRANSACTION_SUCCESS_URI, null, null, null,
					null);

		}catch (Exception e){
			NLog.e(e);
		} finally {
			mContext.getContentResolver().query(
					ORGNetDBAdapter.END_TRANSACTION_URI, null, null, null, null);
		}
		NLog.d(" makeSearchDB >");

		return true;
	}

	/**
	 * Each row whose parent equals f's id is appended and then expanded. The contains check skips
	 * rows already placed, so roots and cycles are not added twice.
	 */
	public void getGRPData(GrpData f, ArrayList<GrpData> tmp) {
		for (int i = 0; i < tmp.size(); i++) {
			if (f.data.get(0).equals(tmp.get(i).data.get(1))
					&& !gList.contains(tmp.get(i))) {
				gList.add(tmp.get(i));
				getGRPData(tmp.get(i), tmp);
			}
		}
	}
}
