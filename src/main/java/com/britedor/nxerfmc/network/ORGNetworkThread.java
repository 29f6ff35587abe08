/*
 * Downloads one organization list over HTTP, stores its rows through a content provider and
 * reports each stage to an ORGNetworkManager. startORGNetwork queues work on the LockableHandler,
 * which asks the manager to start. Each later step posts a message to mNetworkHandler, whose
 * handleMessage queues the next step back on the LockableHandler. The download step picks an
 * endpoint by request type, reads the body and converts its bracketed text to JSON rows in
 * parsingData. Any failure, or a cancel made through setCancelInterrupt, ends in networkInterrupt,
 * which reports an error code to the manager.
 */
package com.britedor.nxerfmc.network;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.britedor.nxerfmc.util.NLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.URI;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ORGNetworkThread extends Thread {

	public final static int NET_START = 1;
	public final static int NET_FAILED = 2;
	public final static int NET_COMPLETE = 3;
	public final static int NET_DOWNLOAD = 4;

	private ORGNetworkManager mORGManager = null;
	private LockableHandler mHandler;
	/**
	 * Set from another thread and read during the download, hence volatile; nothing here clears it
	 * once set.
	 */
	private volatile boolean isCancelInterrupted = false;
	/**
	 * Starts at 0; networkInterrupt turns a 0 into 10000, while a cancel always reports 10001.
	 */
	private int mErrorCode;

	public ORGNetworkThread(ORGNetworkManager member, LockableHandler mHandle) {

		mORGManager = member;
		mHandler = mHandle;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setCancelInterrupt() {
		isCancelInterrupted = true;
	}

	private void networkInterrupt() {

		if (!isCancelInterrupted) {
			if (mErrorCode == 0)
				mErrorCode = 10000;
		} else {
			mErrorCode = 10001;
		}

		final int nworkErr = mErrorCode;
		mORGManager.networkFail(nworkErr);
	}
	
	public void startORGNetwork(final int reqType) {
		mHandler.put(new Runnable() {
			@Override
			public void run() {
				if (mORGManager != null) {
					// Only a null result matters here: it reports failure instead of queuing the
					// download.
					String url = mORGManager.networkStart();
					if (url == null) {
						networkInterrupt();
					} else {
						mNetworkHandler.sendMessage(Message.obtain(mNetworkHandler, NET_START, reqType));
					}
				}
			}
		});
	}

	/**
	 * Built without a Looper, so it is bound to the Looper of the thread that constructs this
	 * object; each case only relays work back into mHandler.
	 */
	Handler mNetworkHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_START:
				// The request type arrives boxed as an Integer in obj, from startORGNetwork.
				final int obj = (Integer) msg.obj;
				mHandler.put(new Runnable() {
					@Override
					public void run() {
						try {
							// A cancel made before the download started ends it here, and one made
							// while it reads ends the read; both report NAK_USERCANCEL.
							if (isCancelInterrupted) throw new InterruptedIOException();
							BasicHttpParams params = new BasicHttpParams();
							// Both the connect timeout and the read timeout are 10 seconds.
							HttpConnectionParams.setConnectionTimeout(params, 10000);
							HttpConnectionParams.setSoTimeout(params, 10000);
							HttpClient httpClient = new DefaultHttpClient(params);

							HttpGet req = new HttpGet();
							// Type 1 fetches the group list and any other value fetches the buddy
							// list; the same value later picks the parser branch and the table.
							if (obj == 1) {
								req.setURI(new URI("http://192.168.13.87/presence/get_main_group.php"));
							} else {
								req.setURI(new URI("http://192.168.13.87/presence/get_main_buddy.php"));
							}
							
							final HttpResponse res = httpClient.execute(req);

							final int ntState = res.getStatusLine().getStatusCode();

							if (ntState == 200) {
								HttpEntity httpEntity = res.getEntity();
								InputStream inputStream = httpEntity.getContent();
								// Lines are appended without separators, so parsingData sees the
								// body as one string.
								BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "EUC_KR"));
								String data;
								StringBuffer strBuffer = new StringBuffer("");
								while (true) {
									data = bufferReader.readLine();
									if (data == null)break;
									if (isCancelInterrupted) throw new InterruptedIOException();

									strBuffer.append(data);
								}

								bufferReader.close();
								
								// parsing
								data = parsingData(strBuffer.toString(), obj);
								
								mNetworkHandler.sendMessage(Message.obtain(mNetworkHandler, NET_COMPLETE, obj, 0, data));
							} else {
								// Any status other than 200 reports failure without reading the
								// body.
								networkInterrupt();
							}

						} catch (Exception e) {
							NLog.e(e.getMessage());
							networkInterrupt();
						}
					}
				});
				break;
				
			case NET_FAILED:
				final int reqfailed = (Integer) msg.obj;
				mHandler.put(new Runnable() {
					@Override
					public void run() {
						mORGManager.networkFail(reqfailed);
					}
				});
				break;
				
			case NET_COMPLETE:
				final int reqType = msg.arg1;
				final String data = (String) msg.obj;
				mHandler.put(new Runnable() {
					@Override
					public void run() {
						mORGManager.networkComplete(reqType, data);
					}
				});

				break;
				
			case NET_DOWNLOAD:
				break;
			}
		}
	};
	
	private String parsingData(String data, int type){
		NLog.d("parsingData type: "+type +", data: "+data);
		String jasonFormat = "";
		String s = "";
		String w = "";
		
		String temp = data;
		
		s = "[";
		w = "";
		// For "[head][<a=1|b=2>]" the tokens are "[head" and "[<a=1|b=2>". Only the second one,
		// with its '[' removed, is parsed.
		StringTokenizer st = new StringTokenizer(temp, "]");
		String Title = st.nextToken();
		Title = Title.replace(s, w);
		String T2 = st.nextToken();
		T2 = T2.replace(s, w);
		
		temp = T2;

		if(type != 1) {
			 String tempch = "";
			 int mm = 0;
			 // Example: "<t=10:30|n=k>" becomes "<t=10|n=k>", because the ":30" is skipped up to
			 // the '|'.
			 for(int i = 0;i<temp.length();i++)
			 {
			 switch(mm) // drop text from ':' up to the next '=', '|' or '>'
				 {
				 case 0:
					 if(temp.charAt(i)== ':')
					 {
					 mm = 1;
					 }
					 else
					 {
						tempch += temp.charAt(i);
					 }
					 break;
				 case 1:
					 if((temp.charAt(i)== '=' ) || (temp.charAt(i)== '|') || (temp.charAt(i)== '>'))
					 {
						 tempch += temp.charAt(i);
						 mm = 000;		 
					 }
					 break;
				 }
			 }

			 temp = tempch;

			 // Example: "<a=1|b=2>" becomes {"a":"1","b":"2"}, with a trailing comma; values must
			 // not contain '<', '>', '|', '=' or '"'.
			 s = "<";
			 w = "{\"";
			 temp = temp.replace(s, w);
			 
			 s = ">";
			 w = "\"},";
			 temp = temp.replace(s, w);
			  
			 s = "|";
			 w = "\",\"";
			 temp = temp.replace(s, w);
			 
			 s = "=";  
			 w = "\":\"";
			 temp = temp.replace(s, w);
		} else {
			s = "<";
			 w = "{\"";
			 temp = temp.replace(s, w);

			s = ">";
			 w = "\"},";
			 temp = temp.replace(s, w);
			  
			 s = "|";
			 w = "\",\"";
			 temp = temp.replace(s, w);
			 
			 s = "=";
			 w = "\":\"";
			 temp = temp.replace(s, w);
		}
		
		
		temp = "["+temp+"]";
		 
		try { 
			JSONArray jArray = new JSONArray(temp);
			int count = jArray.length();
			
			for(int i = 0; i<count; i++)
			{
				JSONObject jObject = jArray.getJSONObject(i);
				if(type == 1) {
					ContentValues deptValues = new ContentValues();

					// _id is the row's position in the array, and the loop starts at 1 to skip
					// column 0. A missing key makes getString throw, which ends the whole loop,
					// and rows already inserted stay.
					deptValues.put("_id", i);
					String val = "";
					for (int k = 1; k < ORGNetDBAdapter.GROUP_COLUMN.length; k++) {
						val = jObject.getString(ORGNetDBAdapter.GROUP_COLUMN[k]);
						if(val == null) {
							val = "";
						}
						deptValues.put(ORGNetDBAdapter.GROUP_COLUMN[k], val);
					}
					
					mORGManager.getORGNetManContext().getContentResolver().insert(ORGNetDBAdapter.ORGNET_GROUP_URI, deptValues);
				} else {
					ContentValues deptValues = new ContentValues();

					deptValues.put("_id", i);
					
					String val = "";
					// The last BUDDY_COLUMN entry is left out of the loop, and every buddy row is
					// stored with favorite "N".
					for (int k = 1; k < ORGNetDBAdapter.BUDDY_COLUMN.length-1; k++) {
						val = jObject.getString(ORGNetDBAdapter.BUDDY_COLUMN[k]);
						if(val == null) {
							val = "";
						}
						
						deptValues.put(ORGNetDBAdapter.BUDDY_COLUMN[k], val);
					}
					deptValues.put("favorite", "N");
					mORGManager.getORGNetManContext().getContentResolver().insert(ORGNetDBAdapter.ORGNET_BUDDY_URI, deptValues);
				}
			}
		} catch (Exception e) {
			NLog.d("DB input Error" + e.getMessage());
		}
		
		return jasonFormat;
	}
}
