/*
 * Base screen that secures its window, records itself as the foreground activity while resumed,
 * and may ask for fingerprint verification each time it starts. onStart calls checkFingerScan.
 * That check goes ahead only when CurrentActivityManager reports that the last foreground activity
 * has this same class, and only when the ExPreference fingerprint setting is on. On one device
 * branch it shows the SpassFingerprint identify dialog and finishes the screen on any failed
 * result. On the other it launches VegaFingerScanActivity for a result or, when no finger is
 * enrolled, shows VegaEnrollFragment.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.britedor.nxerfmc.ui.CurrentActivityManager;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;
import com.pantech.fingerscan.FingerScanUtils;
import com.samsung.android.sdk.pass.SpassFingerprint;

public class BaseActivity extends Activity{

	public static final String INTENT_KEY_FINISH_APP = "intent_key_finish_application";
	public static final String INTENT_KEY_SHOW_CONTACT_ON_CALL = "intent_key_show_contact_on_call";
	public static final String INTENT_KEY_CALL_LOGTYPE_INDEX = "intent_key_call_logtype_index";
    public static final String INTENT_KEY_TAB_INDEX = "intent_key_tab_index";
    
    /**
     * Created anew on each pass through the first brand branch; the listener reads it only to
     * fetch the matched finger index.
     */
    private SpassFingerprint mSpassFingerprint;

    /**
     * Request code that onActivityResult matches to recognise the result coming back from
     * VegaFingerScanActivity.
     */
    private static final int REQUEST_TYPE_VEGA_FINGERSCAN = 110;
    /**
     * Set true only by a RESULT_OK from that screen, after which the second brand branch stops
     * prompting for the life of this instance; the first branch has no such guard.
     */
    boolean m_bVegaVerified = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs before onResume registers this instance, so the lookup inside the check sees
        // whatever the manager held beforehand.
        checkFingerScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CurrentActivityManager.setCurrentForegroundActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing on pause means no activity is reported as current between this pause and the
        // next resume.
        CurrentActivityManager.setCurrentForegroundActivity(null);
    }
	
	private SpassFingerprint.IdentifyListener mSamsungFingerScanListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            // Stays 0 when the fingerprint object is null or the lookup throws
            // IllegalStateException; the value is only logged.
            int FingerprintIndex = 0;
            try {
                if (mSpassFingerprint != null) {
                    FingerprintIndex = mSpassFingerprint.getIdentifiedFingerprintIndex();
                }
            } catch (IllegalStateException ise) {
                NLog.e(ise.getMessage());
            }

            if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                NLog.d("onFinished() : Identify authentification Success with FingerprintIndex : " + FingerprintIndex);
            } else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS) {
                NLog.d("onFinished() : Password authentification Success");
            } else {
                // Any status other than the two success codes closes this screen.
                NLog.e("onFinished() : Authentification Fail for identify");
            	finish();
            }
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        }
    };
	
	/**
	 * True only when the last foreground activity is of exactly this class, compared by fully
	 * qualified name; a null result, a subclass or a superclass all give false.
	 */
	private boolean checkLastActivityForFingerScan()
	{
		Activity lastForgroundActivity = CurrentActivityManager.getLastForegroundActivity();
		if(lastForgroundActivity != null)
		{
			String sActivityName = lastForgroundActivity.getClass().getName(); 
			if(sActivityName.equals(getClass().getName()))
				return true;
		}
		
		return false;
	}
	
	private void checkFingerScan(){
		if(checkLastActivityForFingerScan())
		{
			
			boolean bFingerScan = ExPreference.getInstance().isFingerScan(this);
			// String.contains is case-sensitive, so a brand of "samsung" matches and "Samsung"
			// does not; API level 17 or higher is also required.
			if(Build.BRAND.contains("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && bFingerScan)
			{
	
				try{
					mSpassFingerprint = new SpassFingerprint(this);
					// With no registered finger nothing is shown and the screen stays open.
					boolean isRegisteredFinger = mSpassFingerprint.hasRegisteredFinger();
					if(isRegisteredFinger) {
				        mSpassFingerprint.startIdentifyWithDialog(this, mSamsungFingerScanListener, true);
					}
				}catch(Exception e){
				     // Any exception from the library is only logged and the screen stays open.
				     NLog.e(e);
				}
				
			}
			else if(Build.BRAND.contains("VEGA") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !m_bVegaVerified && bFingerScan)
			{
				try
				{
	
					boolean supportFinger = FingerScanUtils.isDeviceSupportFingerScan(getApplicationContext());
	
					if(supportFinger)
					{
						boolean enroll = FingerScanUtils.isEnrolled(getApplicationContext());
						if(enroll)
						{
							Intent verifyIntent = new Intent(this, VegaFingerScanActivity.class);
							// The outcome arrives in onActivityResult under
							// REQUEST_TYPE_VEGA_FINGERSCAN.
							startActivityForResult(verifyIntent, REQUEST_TYPE_VEGA_FINGERSCAN);
	
						}
						else
						{
							// m_bVegaVerified stays false here, so the next qualifying start runs
							// this check again.
							VegaEnrollFragment enrollDialogFragment = VegaEnrollFragment.newInstnace();
							enrollDialogFragment.show(getFragmentManager(), "tag");
						}
					}
	
				}
				catch(Exception e)
				{
				     NLog.e(e);
				}
		
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
		case REQUEST_TYPE_VEGA_FINGERSCAN:
		{
			switch(resultCode)
			{
			// Any other result code changes nothing.
			case RESULT_OK:
				m_bVegaVerified = true;
				break;
			case RESULT_CANCELED:
				// A cancelled verification closes this screen.
				finish();
				break;
			}
			
		}
		break;
        }
	}

}
