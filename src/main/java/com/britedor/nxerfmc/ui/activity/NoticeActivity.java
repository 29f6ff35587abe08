/*
 * Lists notices fetched from a server. Each onResume sends a new HttpsClientNotice request. On
 * completion, parsingData refills m_alNotices from the JSON reply and updateListLayout refreshes
 * the adapter, which reads titles and dates from that same list. Tapping a row opens
 * NoticeDetailActivity with that row's uKey, guarded against rapid repeat taps.
 */
package com.britedor.nxerfmc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.HttpsClientNotice;
import com.britedor.nxerfmc.network.NetworkCallBack;
import com.britedor.nxerfmc.ui.data.NoticeData;
import com.britedor.nxerfmc.util.NLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

	/**
	 * The adapter was built over this list and getView indexes it directly, so it must be cleared
	 * and refilled in place rather than replaced.
	 */
	private ArrayList<NoticeData> m_alNotices = new ArrayList<NoticeData>();
	private NoticeAdapter mAdapter;

	// Occurs Double click protection.
	private long mPrevButtonClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity);

		// Initialize all components.
		initializeLayout();
	}

	@Override
	protected void onResume() {
		// Requesting on every resume, not only in onCreate, refreshes the list when the user
		// returns from a detail screen.
		super.onResume();
		// Request server for getting a notices.
		request();
	}

	private void initializeLayout() {
		((TextView) findViewById(R.id.fmcTitleText)).setText(R.string.setting_notice);
		findViewById(R.id.fmcTitleTextButton1).setVisibility(View.GONE);
		findViewById(R.id.fmcTitleTextButton2).setVisibility(View.GONE);

		// Initialize list view.
		initializeListLayout();
	}

	/**
	 * Reqeust server about notices.
	 */
	private void request() {
		HttpsClientNotice client = new HttpsClientNotice(this, mCallBack);
		client.requestList();
	}

	private NetworkCallBack mCallBack = new NetworkCallBack() {

		@Override
		public void onStartCallback() {
		}

		@Override
		public void onCompleteCallback(int iResultCode, String sResultData) {
			// The result code passed to the callback is not checked here; only the result_code
			// field inside the JSON decides whether the list changes.
			parsingData(sResultData);
			updateListLayout();
		}

		@Override
		public void onReceiveCallback(int iRecv, int iCntTotal) {
		}

		@Override
		public void onFailureCallback(int iReasonCode) {
			NLog.e("error code : " + iReasonCode);
			// On failure the list keeps whatever it last held and only a short toast is shown.
			Toast.makeText(NoticeActivity.this, R.string.fmc_popup_msg_service_call_disabled, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * When we get a notices, Parsing the result from server.
	 */
	private void parsingData(String result) {

		NLog.d("======================result\n" + result);

		JSONObject json;
		try {
			json = new JSONObject(result);

			JSONArray results_array;
			// Only result_code "1" replaces the list. Any other code, or a JSONException, leaves
			// the previous notices unchanged.
			if (json.getString("result_code").equals("1")) {

				if (m_alNotices.size() > 0) {
					m_alNotices.removeAll(m_alNotices);
				}

				results_array = json.getJSONArray("notices");
				for (int i = 0; i < results_array.length(); i++) {

					NoticeData items = new NoticeData();
					JSONObject obj = results_array.getJSONObject(i);

					try {
						// If decoding fails, the item is still added, just without a title.
						items.mTitle = URLDecoder.decode(obj.getString("title"), "UTF-8");
					} catch (Exception e) {
						NLog.e(e);
					}
					String date = obj.getString("date");
					// Takes characters 5-6 and 8-9. For a date written as YYYY-MM-DD this gives
					// MM/DD.
					items.mDate = date.substring(5, 7) + "/" + date.substring(8, 10);
					items.mUKey = obj.getString("uKey");

					m_alNotices.add(items);
				}
			}

		} catch (JSONException e) {
			NLog.e(e);
		}
	}

	/**
	 * Initialize a list view.
	 */
	private void initializeListLayout() {
		ListView oListview = (ListView) findViewById(R.id.listview);
		oListview.setDividerHeight(0);

		oListview.setEmptyView(findViewById(android.R.id.empty));

		mAdapter = new NoticeAdapter(this, R.layout.list_item_notice, m_alNotices);
		oListview.setAdapter(mAdapter);

		// Set an item click event.
		oListview.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> oParent, View oView, int iPosition, long lId) {

				long lCurTime = Calendar.getInstance().getTimeInMillis();

				// Occurs Double click protection.
				if (lCurTime - mPrevButtonClickTime < 500L) {
					return;
				} else {
					mPrevButtonClickTime = lCurTime;
				}

				try {

					Intent oIntent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
					oIntent.putExtra("ukey", m_alNotices.get(iPosition).mUKey);
					startActivity(oIntent);

				} catch (Exception e) {
					NLog.e(e);
				}
			}
		});
	}

	private void updateListLayout() {
		// Call refresh
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The empty view's text is replaced only after a completed refresh leaves the list empty.
		if (m_alNotices.size() <= 0) {
			((TextView) findViewById(android.R.id.empty)).setText(R.string.noticeactivity_info_empty_notice);
		}
	}

	/**
	 * Called when a title button clicked.
	 */
	public void onTitleButtonClicked(View oButton) {
		switch (oButton.getId()) {
		case R.id.fmcTitleBackbutton:
			onBackPressed();
			break;
		}
	}

	private class NoticeAdapter extends ArrayAdapter<NoticeData> {
		Context mContext;

		public NoticeAdapter(Context context, int textViewResourceId, List<NoticeData> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View oView;
			// Reuses a recycled row when the list offers one and inflates a new row only
			// otherwise.
			if (convertView != null) {
				oView = convertView;
			} else {
				LayoutInflater myInflater = LayoutInflater.from(mContext);
				oView = myInflater.inflate(R.layout.list_item_notice, null);
			}
			// Set a title.
			TextView oTitleView = (TextView) oView.findViewById(R.id.title_text);
			oTitleView.setText(m_alNotices.get(position).mTitle);
			// Set a date.
			TextView oDateView = (TextView) oView.findViewById(R.id.date_text);
			oDateView.setText(m_alNotices.get(position).mDate);

			return oView;
		}
	}
}
