/*
 * Shows one notice fetched over the network. The key passed in the launching intent under "ukey"
 * is sent through HttpsClientNotice, and the completion callback parses the JSON reply into three
 * string fields before copying them into the layout's text views. Those fields are the only state
 * shared between parsing and display, so parsingData must run before updateLayout. A client
 * failure shows a short toast and leaves the screen unfilled.
 */
package com.britedor.nxerfmc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.HttpsClientNotice;
import com.britedor.nxerfmc.network.NetworkCallBack;
import com.britedor.nxerfmc.util.NLog;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity {

    String mTitle;
    String mDate;
    String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail_activity);

        request();
        initializeLayout();

    }



    private void initializeLayout() {
        findViewById(R.id.fmcTitleTextButton1).setVisibility(View.GONE);
        findViewById(R.id.fmcTitleTextButton2).setVisibility(View.GONE);

    }

    /**
     * Errors while building or sending the request are only logged, so the screen stays empty with
     * no message. The reply arrives later through mCallBack.
     */
    private void request() {
        try {
            HttpsClientNotice client = new HttpsClientNotice(this, mCallBack);
            client.request(getIntent().getStringExtra("ukey"));
        }
         catch (Exception e) {
            NLog.e(e);
          }
    }

    /**
     * resultCode is ignored; any completion is treated as a reply body to parse.
     */
    NetworkCallBack mCallBack = new NetworkCallBack() {

        @Override
        public void onCompleteCallback(final int resultCode, final String result) {
            parsingData(result);
            updateLayout();
        }

        @Override
        public void onStartCallback() {
        }

        @Override
        public void onReceiveCallback(int sum, int size) {
        }

        @Override
        public void onFailureCallback(int errorType) {
            Toast.makeText(
                    NoticeDetailActivity.this,
                    R.string.fmc_popup_msg_service_call_disabled,
                    Toast.LENGTH_SHORT
            ).show();
        }
    };

    /**
     * Fields are set only when result_code equals "1"; otherwise they keep their prior values,
     * which are null on first load. Each value is URL-decoded as UTF-8.
     */
    private void parsingData(final String result) {

        NLog.d("======================result\n" + result);

        try {
            JSONObject json = new JSONObject(result);
            if(json.getString("result_code").equals("1")){
                JSONObject obj = json.getJSONObject("notice");
                mTitle = URLDecoder.decode(obj.getString("title"), "UTF-8");

                String date = URLDecoder.decode(obj.getString("date"), "UTF-8");
                // Keeps characters 5-6 and 8-9, so a value shaped like YYYY-MM-DD becomes MM/DD. A
                // string shorter than ten characters throws, is caught below, and leaves mDate
                // unset even though mTitle is already assigned.
                mDate= new StringBuilder().append(date.substring(5, 7)).append("/").append(date.substring(8, 10)).toString();

                String contents = URLDecoder.decode(obj.getString("contents"), "UTF-8");
                mContent= contents;

            }

        } catch (JSONException e) { NLog.e(e);
        }

        catch (Exception e) { NLog.e(e); }
    }

    /**
     * Writes the title to both the title bar and the body heading. A missing view aborts the
     * remaining updates, and the exception is only logged.
     */
    private void updateLayout() {


        try {
            TextView titleview = (TextView) findViewById(R.id.fmcTitleText);
            titleview.setText(mTitle);

            TextView wholeTitleView = (TextView) findViewById(R.id.whole_title);
            wholeTitleView.setText(mTitle);

            TextView contentView = (TextView) findViewById(R.id.content);
            contentView.setText(mContent);

            TextView dateView = (TextView) findViewById(R.id.date_text);
            dateView.setText(mDate);


        } catch (Exception e) {
            NLog.e(e);
        }
    }




    public void onTitleButtonClicked(final View view) {
        switch (view.getId()) {
            case R.id.fmcTitleBackbutton:
                onBackPressed();
                break;
        }
    }
}
