/*
 * List-based base screen built on ListActivity, with the same secure window, foreground tracking
 * and start-time fingerprint check as BaseActivity. onStart runs the check only when the last
 * foreground activity has this same class and the fingerprint preference is on. It then either
 * shows the SpassFingerprint dialog or launches VegaFingerScanActivity for a result. A failed or
 * cancelled verification finishes the screen.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.britedor.nxerfmc.ui.CurrentActivityManager;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;
import com.pantech.fingerscan.FingerScanUtils;
import com.samsung.android.sdk.pass.SpassFingerprint;

public class BaseListActivity extends ListActivity{

    /**
     * Rebuilt on each pass through the first brand branch; read by the listener only for logging
     * the finger index.
     */
    private SpassFingerprint mSpassFingerprint;

    /**
     * Request code that onActivityResult uses to pick out the VegaFingerScanActivity result.
     */
    private static final int REQUEST_TYPE_VEGA_FINGERSCAN = 110;
    /**
     * Becomes true only on RESULT_OK and then suppresses the second brand branch for the rest of
     * this instance's life.
     */
    boolean m_bVegaVerified = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the window secure so its content is kept out of screenshots and non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called before onResume registers this instance, so the class comparison uses the
        // manager's earlier state.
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
        // Leaves no current foreground activity until something resumes again.
        CurrentActivityManager.setCurrentForegroundActivity(null);
    }
	
	private SpassFingerprint.IdentifyListener mSamsungFingerScanListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            // Remains 0 when the lookup is skipped or throws IllegalStateException.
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
                // Every status except the two success codes ends this screen.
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
	 * Exact class-name match only; a null last activity returns false and skips verification.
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
			// Case-sensitive brand substring check plus a minimum of API 17.
			if(Build.BRAND.contains("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && bFingerScan)
			{
	
				try{
					mSpassFingerprint = new SpassFingerprint(this);
					boolean isRegisteredFinger = mSpassFingerprint.hasRegisteredFinger();
					// An unregistered device shows no dialog and leaves the screen usable.
					if(isRegisteredFinger) {
				        mSpassFingerprint.startIdentifyWithDialog(this, mSamsungFingerScanListener, true);
					}
				}catch(Exception e){
				     // Library failures are logged and do not close the screen.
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
							startActivityForResult(verifyIntent, REQUEST_TYPE_VEGA_FINGERSCAN);
	
						}
						else
						{
							// Shown when the device supports the scan but has nothing enrolled;
							// the verified flag is left false.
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
			case RESULT_OK:
				// Later starts skip the second brand branch.
				m_bVegaVerified = true;
				break;
			case RESULT_CANCELED:
				// Cancelling the verification screen closes this one.
				finish();
				break;
			}
			
		}
		break;
        }
	}
	
}
