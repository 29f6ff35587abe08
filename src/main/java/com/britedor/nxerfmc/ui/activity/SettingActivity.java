/*
 * Shows and edits the calling account settings (auth ID, password, numbers, organisation server
 * address, proxy IP and port, domain) and a set of switches for data use, call rejection, FMC-only
 * mode, fingerprint and volume. Each editable account row is a TextView that a click swaps for a
 * matching EditText, and showKeyBoard(HIDE_KB) copies the typed text back through the setStr*
 * setters and calls updateSettingToDB. That method writes the fields to the settings content
 * provider and pushes them into the IMS SIP configuration. onResume loads the stored row (creating
 * a default one if none exists) and snapshots it with saveAccountInfo, and onPause compares
 * against that snapshot to start a new authentication or IMS registration. The organisation sync
 * button starts HttpsClientOrgSync, whose callbacks drive a shared progress dialog through
 * mORGDialogHandler, while mSyncDone refuses a second sync until a dismiss message or the next
 * onResume.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.britedor.ims.Ims;
import com.britedor.ims.ImsConfig;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ConnectivityReceiver;
import com.britedor.nxerfmc.network.FMCHttpClient;
import com.britedor.nxerfmc.network.HttpsClientAutoProvisioning;
import com.britedor.nxerfmc.network.HttpsClientOrgSync;
import com.britedor.nxerfmc.network.NetworkCallBack;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCSKTVoipListener;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.UiNotificationManager;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.ui.chat.ChatAlarmActivity;
import com.pantech.fingerscan.FingerScanUtils;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingActivity extends BaseActivity implements OnClickListener, OnEditorActionListener {
	/**
	 * Message codes handled by mORGDialogHandler: 0 and 1 show and dismiss the sync dialog, 2
	 * shows the retry dialog, and 3, 5 and 6 share one case that dismisses it and clears the
	 * application's setting handler, while 4 reaches only the default branch.
	 */
	public static final int MSG_ORG_DIALOG_SHOW = 0;
	public static final int MSG_ORG_DIALOG_DISMISS = 1;
	public static final int MSG_ORG_REGIDIALOG_SHOW = 2;
	public static final int MSG_ORG_REGIDIALOG_DISMISS = 3;
	public static final int MSG_ORG_DEREGIDIALOG_SHOW = 4;
	public static final int MSG_ORG_DEREGIDIALOG_DISMISS = 5;
	public static final int MSG_ORG_DIALOG_AUTODISMISS = 6;
	
	/**
	 * Content URI watched while the screen is resumed; any change there re-reads the FMC call mode
	 * and redraws its switch.
	 */
	public static final Uri URI = Uri.parse("content://com.FMC.CALL");
	
	/**
	 * Arguments for showKeyBoard; any value other than SHOW_KB runs the commit-and-hide branch.
	 */
	private final static int SHOW_KB = 0;
	private final static int HIDE_KB = 1;
	/**
	 * Current values of the account fields, filled from the settings provider in getSettingFromDB
	 * and written back by updateSettingToDB and insertSettingToDB.
	 */
	private String strAuth;
	private String strNumber;
	private String strPwd;
	private String strOrgIp;
	private String strIp;
	private String strPort;
	private String strDomain;
	private String strPhoneNumber;
	private String strWasAuth;

	/**
	 * Snapshot taken by saveAccountInfo; diffAccountInfo compares the live fields against it in
	 * onPause. The phone number and was-auth values have no snapshot, so editing only those two
	 * never triggers re-authentication.
	 */
	private String oldStrAuth;
	private String oldStrNumber;
	private String oldStrPwd;
	private String oldStrIp;
	private String oldStrPort;
	private String oldStrDomain;
	
	/**
	 * Each account field has a display TextView and an inline EditText; only one of each pair is
	 * visible at a time, swapped in onClick and swapped back in showKeyBoard or onPause.
	 */
	private TextView authTextView;
	private EditText authEditText;
	private TextView numberTextView;
	private EditText numberEditText;
	private TextView phoneNumberTextView;
	private EditText phoneNumberEditText;
	private TextView wasAuthTextView;
	private EditText wasAuthEditText;
	private TextView pwdTextView;
	private EditText pwdEditText;
	private TextView orgIpTextView;
	private EditText orgIpEditText;
	private TextView ipTextView;
	private EditText ipEditText;
	private TextView portTextView;
	private EditText portEditText;
	private TextView domainTextView;
	private EditText domainEditText;

	/**
	 * Set in onPause and cleared in onResume; MSG_ORG_DIALOG_SHOW does not open the sync dialog
	 * while this is true.
	 */
	private boolean mActivityPaused = false;
	
	/**
	 * Static, so other classes can read it; getSettingFromDB copies it from the wasAuthResult
	 * column and a freshly inserted row stores "0".
	 */
	public static String strWasAuthResult = "0";
	
	/**
	 * Assigned only in the SHOW_KB branch of showKeyBoard, so it stays null until a field has been
	 * opened; onClick and onPause check it before hiding the keyboard.
	 */
	private InputMethodManager imm;
	/**
	 * The editor that is open; it and currentTextView are both null when no row is being edited,
	 * and the back key, onClick and onPause use that to decide whether an edit must be committed
	 * first.
	 */
	private EditText currentEditText;

	private ImageButton m_oOrgSyncButton;
	private Button m_o3GEnableButton;
	private Button m_oRejectCallButton;
	private Button m_oFMCOnlyButton;

	private Button m_oFingerScanButton;

	private ContentObserver contentObserver = null;
	
	/**
	 * True while no organisation sync is running; the sync click sets it false before starting the
	 * request, and MSG_ORG_DIALOG_DISMISS or the next onResume sets it back.
	 */
	private boolean mSyncDone = true;
	/**
	 * One dialog shared by the sync-progress and retry messages; the handler checks isShowing so
	 * that a second dialog is not stacked on the first.
	 */
	private NDialog mSyncdialog = null;
	private long nPrevWifiOffClick = 0L;

	private EditText getCurrentEditText() {
		return currentEditText;
	}

	private void setCurrentEditText(EditText currentEditText) {
		this.currentEditText = currentEditText;
	}

	private TextView currentTextView;

	private TextView getCurrentTextView() {
		return currentTextView;
	}

	private void setCurrentTextView(TextView currentTextView) {
		this.currentTextView = currentTextView;
	}
	
	/**
	 * Stores the auth ID and shows it in its row; used both when loading from the provider and
	 * when committing an edit.
	 */
	public void setStrAuth(String strAuth) {
		this.strAuth = strAuth;
		authTextView.setText(strAuth);
	}
	
	/**
	 * Returns before storing when the row view is missing, so the field keeps its old value in
	 * that case.
	 */
	public void setStrPhoneNumber(String spn) {
		if (phoneNumberTextView == null) {
			return;
		}
		
		this.strPhoneNumber = spn;
		phoneNumberTextView.setText(spn);
	}
	
	/**
	 * Same guard as setStrPhoneNumber: without the view the value is not stored.
	 */
	public void setStrWasAuth(String spn) {
		if (wasAuthTextView == null) {
			return;
		}
		
		this.strWasAuth = spn;
		wasAuthTextView.setText(spn);
	}
	
	/**
	 * Stores the password without writing it to pwdTextView, so the row does not display it; the
	 * pwd_txt click fills the editor from this field instead.
	 */
	public void setStrPwd(String strPwd) {
		this.strPwd = strPwd;
	}

	public void setStrNumber(String strNum) {
		this.strNumber = strNum;
		this.numberTextView.setText(strNum);
	}

	/**
	 * The view is null-checked here but the value is stored either way.
	 */
	public void setStrOrgIp(String strOrgIp) {
		this.strOrgIp = strOrgIp;
		if(orgIpTextView !=null)
		orgIpTextView.setText(strOrgIp);
	}

	public void setStrIp(String strIp) {
		this.strIp = strIp;
		ipTextView.setText(strIp);
	}

	public void setStrPort(String strPort) {
		this.strPort = strPort;
		portTextView.setText(strPort);
	}

	public void setStrDomain(String strDomain) {
		this.strDomain = strDomain;
		domainTextView.setText(strDomain);
	}

	/**
	 * These getters feed updateSettingToDB, insertSettingToDB and write_ini_file, so they return
	 * whatever the setters last stored, including empty strings.
	 */
	private String getStrAuth() {
		return strAuth;
	}
	
	private String getStrPhoneNumber() {
		return strPhoneNumber;
	}
	
	private String getStrWasAuth() {
		return strWasAuth;
	}
	
	private String getStrPwd() {
		return strPwd;
	}
	private String getStrNumber() {
		return strNumber;
	}

	public String getStrOrgIp() {
		return strOrgIp;
	}

	public String getStrIp() {
		return strIp;
	}

	public String getStrPort() {
		return strPort;
	}

	public String getStrDomain() {
		return strDomain;
	}

	/**
	 * Seek bars whose progress mirrors the stored volume and data-control level; the up and down
	 * buttons step the stored value and move these bars.
	 */
	private SeekBar mVolumeBar;
	private SeekBar mDataControlbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds every view and wires its listener; the fields are only reset to empty defaults
		// here, and the stored values are loaded later in onResume.
		super.onCreate(savedInstanceState);
		NLog.d( "==== onCreate() ====");
		setContentView(R.layout.default_setting);

		View oNoticeLayout = findViewById(R.id.notice_layout);
		oNoticeLayout.setVisibility(View.VISIBLE);
		oNoticeLayout.setOnClickListener(this);

		m_oOrgSyncButton = (ImageButton) findViewById(R.id.org_sync_btn);
		m_oOrgSyncButton.setOnClickListener(this);
		// The spinning sync image stays hidden until a sync starts; the sync button and this image
		// swap visibility while a request runs.
		findViewById(R.id.org_sync_image).setVisibility(View.GONE);

		m_o3GEnableButton = (Button) findViewById(R.id.lte_sync_btn);
		m_o3GEnableButton.setOnClickListener(this);

		m_oRejectCallButton = (Button) findViewById(R.id.reject_call_btn);
		m_oRejectCallButton.setOnClickListener(this);

		ImageButton dataControlUp = (ImageButton) findViewById(R.id.data_control_up);
		if(dataControlUp != null)
		{
			dataControlUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// mDataControlbar is assigned further down, but this code only runs on a
					// click, after onCreate has finished. The step starts from the stored value,
					// not the bar: stored 3 with max 4 gives 4, and stored 4 stays 4.
					int data_control = ExPreference.getInstance().getDataControlType(SettingActivity.this); 
				
					data_control++;
					if(data_control > mDataControlbar.getMax()){
						data_control  = mDataControlbar.getMax();
					}
					// setProgress fires the bar's listener when the value changes, so
					// setDataControlValue may run twice for one click with the same number.
					mDataControlbar.setProgress(data_control);
					setDataControlValue(data_control);
				}
			});
		}
		
		ImageButton dataControlDown = (ImageButton) findViewById(R.id.data_control_down);
		if(dataControlDown != null)
		{
			dataControlDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int data_control = ExPreference.getInstance().getDataControlType(SettingActivity.this); 
					
					// Lower bound is 0: a stored 0 stays 0 and is written again.
					if (--data_control < 0)
						data_control = 0;
					mDataControlbar.setProgress(data_control);
					setDataControlValue(data_control);
				}
			});
		}
		mDataControlbar = (SeekBar) findViewById(R.id.data_control_seekbar);
		if(mDataControlbar != null)
		{
			// The bar is seeded before its listener is attached, so loading the stored level
			// neither writes it back nor asks for a codec change.
			int data_control = ExPreference.getInstance().getDataControlType(SettingActivity.this);
			mDataControlbar.setProgress(data_control);
			mDataControlbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Every progress change, whether dragged or set by the up and down buttons,
					// stores the level and triggers a codec change.
					setDataControlValue(progress);
				}
			});
		}
		
		m_oFMCOnlyButton = (Button) findViewById(R.id.allow_hooking_call_btn);
		m_oFMCOnlyButton.setOnClickListener(this);
		
		View oRecordLayout = findViewById(R.id.recording_file);
		oRecordLayout.setOnClickListener(this);
		

		authTextView = (TextView) findViewById(R.id.auth_txt);
		phoneNumberTextView = (TextView) findViewById(R.id.phone_number_txt);
		wasAuthTextView = (TextView) findViewById(R.id.was_auth_txt);
		pwdTextView = (TextView) findViewById(R.id.pwd_txt);
		numberTextView = (TextView) findViewById(R.id.number_txt);
		orgIpTextView = (TextView) findViewById(R.id.orgip_txt);
		ipTextView = (TextView) findViewById(R.id.ip_txt);
		portTextView = (TextView) findViewById(R.id.port_txt);
		domainTextView = (TextView) findViewById(R.id.domain_txt);
		
		
		boolean autoProvisioningResult = ProvisionPreference.getInstance().getProvisioningResult(this);
		// When ACS mode is on and auto provisioning succeeded, the organisation and proxy sections
		// are hidden and no click listeners go on the text rows, so none of the account fields can
		// be opened for editing.
		if (FMCApplication.USE_ACS_MODE && autoProvisioningResult ) {
			View view = findViewById(R.id.header_org);
			view.setVisibility(View.GONE);
			
			view = findViewById(R.id.header_proxy);
			view.setVisibility(View.GONE);
		} else {
			if (authTextView != null) {
				authTextView.setOnClickListener(this);
			}
			
			if (phoneNumberTextView != null) {
				phoneNumberTextView.setOnClickListener(this);
			}
			
			if (wasAuthTextView != null) {
				wasAuthTextView.setOnClickListener(this);
			}
			
			if (pwdTextView != null) {
				pwdTextView.setOnClickListener(this);
			}
			
			if (numberTextView != null) {
				numberTextView.setOnClickListener(this);
			}
			
			if (orgIpTextView != null) {
				orgIpTextView.setOnClickListener(this);
			}
			
			if (ipTextView != null) {
				ipTextView.setOnClickListener(this);
			}
			
			if (portTextView != null) {
				portTextView.setOnClickListener(this);
			}
			
			if (domainTextView != null) {
				domainTextView.setOnClickListener(this);
			}
		}

		authEditText = (EditText) findViewById(R.id.auth_edit);
		if (authEditText != null) {
			authEditText.setOnEditorActionListener(this);
			// The auth, phone number, was-auth, number and password editors are limited to 20
			// characters; the address, port and domain editors have no length filter.
			authEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}
		
		phoneNumberEditText = (EditText) findViewById(R.id.phone_number_edit);
		if (phoneNumberEditText != null) {
			phoneNumberEditText.setOnEditorActionListener(this);
			phoneNumberEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}
		
		wasAuthEditText = (EditText) findViewById(R.id.was_auth_edit);
		if (wasAuthEditText != null) {
			wasAuthEditText.setOnEditorActionListener(this);
			wasAuthEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}

		numberEditText = (EditText) findViewById(R.id.number_edit);
		if (numberEditText != null) {
			numberEditText.setOnEditorActionListener(this);
			numberEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}

		pwdEditText = (EditText) findViewById(R.id.pwd_edit);
		if (pwdEditText != null) {
			pwdEditText.setOnEditorActionListener(this);
			pwdEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}

		orgIpEditText = (EditText) findViewById(R.id.orgip_edit);
		if (orgIpEditText != null) {
			orgIpEditText.setOnEditorActionListener(this);
		}

		ipEditText = (EditText) findViewById(R.id.ip_edit);
		if (ipEditText != null) {
			ipEditText.setOnEditorActionListener(this);
		}

		portEditText = (EditText) findViewById(R.id.port_edit);
		if (portEditText != null) {
			portEditText.setOnEditorActionListener(this);
		}

		domainEditText = (EditText) findViewById(R.id.domain_edit);
		if (domainEditText != null) {
			domainEditText.setOnEditorActionListener(this);
		}
		
		
		
		ImageButton volumeUp = (ImageButton) findViewById(R.id.volume_up);
		if(volumeUp != null)
		{
			volumeUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// Same clamping as the data-control buttons, but the volume is saved directly
					// here as well as by the bar's listener.
					int volume_control = ExPreference.getInstance().getVolume(SettingActivity.this); 
					
					volume_control++;
					if(volume_control > mVolumeBar.getMax()){
						volume_control  = mVolumeBar.getMax();
					}
					mVolumeBar.setProgress(volume_control);
					ExPreference.getInstance().setVolume(SettingActivity.this, volume_control);
				}
			});
		}
		
		ImageButton volumeDown = (ImageButton) findViewById(R.id.volume_down);
		if(volumeDown != null)
		{
			volumeDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int volume_control = ExPreference.getInstance().getVolume(SettingActivity.this); 
					
					if (--volume_control < 0)
						volume_control = 0;
					mVolumeBar.setProgress(volume_control);
					ExPreference.getInstance().setVolume(SettingActivity.this, volume_control);
				}
			});
		}
		mVolumeBar = (SeekBar) findViewById(R.id.volume_seekBar);
		if(mVolumeBar != null)
		{
			int volume_control = ExPreference.getInstance().getVolume(SettingActivity.this);
			mVolumeBar.setProgress(volume_control);
			mVolumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Stores every progress change as the volume; no other action is taken.
					ExPreference.getInstance().setVolume(SettingActivity.this, progress);
				}
			});
		}
		
		
		// The chat alarm row is made visible and clickable only when provisioning reports UC
		// enabled; otherwise it keeps its layout state and gets no listener.
		if(ProvisionPreference.getInstance().isUcEnabled( this ))
		{
			LinearLayout chatLayer = (LinearLayout)findViewById(R.id.setting_chat_layer);
			TextView chatAlaram = (TextView)findViewById(R.id.setting_chat_alarm);
			
			chatLayer.setVisibility( View.VISIBLE);
			chatAlaram.setOnClickListener( this);
		}
		
		TextView versionInfoText = (TextView) findViewById(R.id.version_info);
		try {
			String pName = this.getPackageName();
			PackageInfo info = this.getPackageManager().getPackageInfo(pName, 0);
			String versionName = info.versionName;
			// Shows "v" followed by the version name, for example "v2.1"; a null or empty name
			// hides the label, and a failed package lookup leaves it as the layout set it.
			if (versionName != null && versionName.length() > 0) {
				versionInfoText.setVisibility(View.VISIBLE);
				versionInfoText.setText("v" + versionName);
			} else
				versionInfoText.setVisibility(View.GONE);
		} catch (PackageManager.NameNotFoundException e) {
			NLog.e(e);
		}

		// Gives the six main fields empty strings before the provider is read in onResume; the
		// phone number and was-auth fields are not reset here.
		setDefaultValue();
	}

	/**
	 * Saves the level before asking the service for a codec change, so the change runs after the
	 * new value is stored.
	 */
	protected void setDataControlValue(int progress) {
		ExPreference.getInstance().setDataControlType(this, progress);
		FMCSKTVoipListener.getFmcService().fsSOIP_changeCodec();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// Loads the provider row before saveAccountInfo so that the snapshot holds what was
		// stored, which lets diffAccountInfo in onPause report only edits made during this visit.
		mActivityPaused = false;
		checkEnableFingerScan();
		getSettingFromDB();


		saveAccountInfo();
		m_oFMCOnlyButton.setEnabled(true);
		setBFMCOnlyFlag();

		// The tags set by updateRejectCallButton and update3gLteNetworkAllowed are what onClick
		// later reads to decide the new switch state.
		m_o3GEnableButton.setEnabled(true);
		updateRejectCallButton();
		update3gLteNetworkAllowed();

		// URI 값이 변경되면 FMC 전용 버튼 상태를 갱신한다.
		contentObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				setBFMCOnlyFlag();
			}
		};
		getContentResolver().registerContentObserver(URI, false, contentObserver);
		
		// If a sync was still running when the screen paused, its dialog was dismissed in onPause
		// and is shown again here; mSyncDone is then set to true whatever the sync's outcome.
		if(!mSyncDone){
			NLog.d("HttpGetThread", "onResume MSG_ORG_DIALOG_SHOW");
			mORGDialogHandler.sendEmptyMessage(MSG_ORG_DIALOG_SHOW);
		}
		mSyncDone = true;
	}
	
	/**
	 * The fingerprint row is shown only on API 17 and above, when the device brand string matches
	 * one of two vendor checks and that vendor's library reports a registered finger or device
	 * support. Any exception from those libraries is logged and leaves the row hidden.
	 */
	private void checkEnableFingerScan()
	{
		
		boolean isFingerScanUseable = false;
		try
		{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			
			if(Build.BRAND.contains("samsung"))
			{
				SpassFingerprint mSpassFingerprint = new SpassFingerprint(this);
				boolean isFeatureEnabled_fingerprint = mSpassFingerprint.hasRegisteredFinger();
				isFingerScanUseable = isFeatureEnabled_fingerprint ? true:false;
				
			}else if(Build.BRAND.contains("VEGA"))
			{
				isFingerScanUseable = FingerScanUtils.isDeviceSupportFingerScan( getApplicationContext() );
			}
		}
		}catch(Exception e)
		{
			NLog.e(e);
		}
		
		View oFingerScan = findViewById(R.id.finger_scan_layout);
		m_oFingerScanButton = (Button) findViewById(R.id.finger_scan_btn);
		
		if(isFingerScanUseable)
		{
			oFingerScan.setVisibility(View.VISIBLE);
			// The tag holds the current stored boolean; the click handler reads it and stores the
			// opposite.
			m_oFingerScanButton.setTag(ExPreference.getInstance().isFingerScan(this));
			m_oFingerScanButton.setOnClickListener(this);
			updateFingerScanButton();
		}else
		{
			oFingerScan.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Draws the switch from the stored preference and copies that value into the tag, which the
	 * click handler reads instead of the preference.
	 */
	private void update3gLteNetworkAllowed() {
		boolean bAllowed = ExPreference.getInstance().is3GLteNetworkAllowed(this);

		if (bAllowed) {
			m_o3GEnableButton.setBackgroundResource(R.drawable.switch_on);
		} else {
			m_o3GEnableButton.setBackgroundResource(R.drawable.switch_off);
		}

		m_o3GEnableButton.setTag(bAllowed);
	}

	private void updateRejectCallButton() {
		boolean bRejected = ExPreference.getInstance().isRejectCall(this);

		if (bRejected) {
			m_oRejectCallButton.setBackgroundResource(R.drawable.switch_on);
		} else {
			m_oRejectCallButton.setBackgroundResource(R.drawable.switch_off);
		}

		m_oRejectCallButton.setTag(bRejected);
	}

	
	private void updateFingerScanButton()
	{
		boolean isFingerScan = ExPreference.getInstance().isFingerScan(this);
		
		if(isFingerScan)
		{
			m_oFingerScanButton.setBackgroundResource(R.drawable.switch_on);
		}else
		{
			m_oFingerScanButton.setBackgroundResource(R.drawable.switch_off);
		}
		m_oFingerScanButton.setTag(isFingerScan);	
	}
	
	/**
	 * Copies the six compared fields into the old* snapshot; called on resume and again after a
	 * re-authentication request, so the same change is not sent twice.
	 */
	private void saveAccountInfo() { // 기존의 계정을 저장한다.
		oldStrAuth = strAuth;
		oldStrPwd = strPwd;
		oldStrNumber = strNumber;
		oldStrIp = strIp;
		oldStrPort = strPort;
		oldStrDomain = strDomain;
	}

	@Override
	public void onBackPressed() {
		if (getCurrentEditText() != null) {
			showKeyBoard(HIDE_KB);
		} else {
			super.onBackPressed();
			getContentResolver().unregisterContentObserver(contentObserver);
			if (KeypadActivity.gotosettings) {
				DialtactsActivity.startDialtactsActivity(this, null);
				KeypadActivity.gotosettings = false;
			} else {
				finish();
			}
			
		}
	}

	/**
	 * Unlike the other switches this one sets no tag; the click handler re-reads the preference to
	 * toggle it.
	 */
	public void setBFMCOnlyFlag(){
		boolean flag = ExPreference.getInstance().getFmcCallMode(this);
		if(flag){
			m_oFMCOnlyButton.setBackgroundResource(R.drawable.switch_on);
		}else {
			m_oFMCOnlyButton.setBackgroundResource(R.drawable.switch_off);
		}
	}
	
	@Override
	public void onClick(View v)
	{

		int id = v.getId();

		// Any click while a row is open commits that edit first, so tapping another row or a
		// switch saves the typed text.
		if (imm != null && getCurrentTextView() != null && getCurrentEditText() != null) {
			showKeyBoard(HIDE_KB);
		}

		switch (id) {
		case R.id.org_sync_btn:
			// The group list refresh is requested before the network check, so it is flagged even
			// when the sync is refused.
			ContactsListActivity.refreshGRPListWhenResume();
			
			if(!ConnectivityReceiver.getSingleton().isNetworkConnected())
			{
				Toast.makeText( FMCApplication.getInstance(), getString( R.string.fmc_popup_msg_service_call_disabled), Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(!mSyncDone)
			{
				NLog.d( "DefaultSetting", "onClick getHttpGetOrg sync not done!!!! return");
				break;
			}
		
			// 키보드를 사라지게 한다.
			showKeyBoard(HIDE_KB);

			final String strIP = getStrOrgIp();

			if (strIP == null) {
				CreateReasonDialog(getString(R.string.popup_error_ip_title), getString(R.string.popup_error_ip_message));
				break;
			}
			
			if (strIP.length() < 8) { // 8자 미만이면 원천적으로 될 수 없다.
				CreateReasonDialog(getString(R.string.popup_error_ip_title), getString(R.string.popup_error_ip_message));
				break;
			}
			
			// Set before the request starts, so further taps are refused until a dismiss message
			// or the next onResume.
			mSyncDone = false;
			
			findViewById(R.id.org_sync_image).setVisibility(View.VISIBLE);
			findViewById(R.id.org_sync_image).setSelected(true);
			m_oOrgSyncButton.setVisibility(View.GONE);
			NLog.d( "DefaultSetting"," onClick HttpsClientOrgSync");
			// The request starts from the constructor; progress and results come back through
			// orgCallBack.
			new HttpsClientOrgSync( this, orgCallBack );
			
			break;
			
		case R.id.notice_layout:
			Intent oIntent = new Intent(SettingActivity.this, NoticeActivity.class);
			startActivity(oIntent);
			break;
		case R.id.lte_sync_btn:
			// Falls back to true when the tag cannot be read as a Boolean, so such a click turns
			// the setting off without the confirmation dialog.
			boolean currentState = true;
			try {
				currentState = (Boolean) v.getTag();
			} catch( Exception e ) {
				NLog.e(e);
			}
			
			onBtn3gLteClicked(currentState);
			break;
			
		case R.id.recording_file:
			Intent intent = new Intent(this, RecordFileActivity.class);
			this.startActivity(intent);
			break;
			
		case R.id.reject_call_btn:
			// Reads the tag set by updateRejectCallButton, stores the opposite value, redraws the
			// switch and refreshes the service notification.
			boolean bRejectCall = (Boolean) v.getTag();
			ExPreference.getInstance().setRejectCall(SettingActivity.this, !bRejectCall);

			updateRejectCallButton();
			
			UiNotificationManager.getDefault().notifyFMCServiceNotification(null);
			break;
			
		case R.id.allow_hooking_call_btn:
			// Toggles the stored FMC call mode and refreshes the service notification; the
			// ContentObserver registered in onResume may also redraw this switch.
			boolean flag = ExPreference.getInstance().getFmcCallMode(SettingActivity.this);
			ExPreference.getInstance().setFmcCallMode(SettingActivity.this, !flag);
			setBFMCOnlyFlag();

			UiNotificationManager.getDefault().notifyFMCServiceNotification(null);
			
			break;
			
		case R.id.setting_chat_alarm:
			Intent intent_chat = new Intent(this, ChatAlarmActivity.class);
			intent_chat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity( intent_chat );
			break;
		
		case R.id.finger_scan_btn:
			// Stores the opposite of the tag value and redraws, which also writes the new value
			// into the tag.
			boolean bFingerScan = (Boolean) v.getTag();
			ExPreference.getInstance().setFingerScan(SettingActivity.this, !bFingerScan);
			updateFingerScanButton();
			break ;

		// Each editable row follows the same steps: copy the shown text into the editor, swap
		// visibility, commit any other open row, record the pair as current, then show the
		// keyboard, which needs the pair to be set first.
		case R.id.auth_txt:
			
			if (authEditText != null) {
				authEditText.setText(authTextView.getText().toString());
				authTextView.setVisibility(View.GONE);
				authEditText.setVisibility(View.VISIBLE);

				if (getCurrentTextView() != null && getCurrentTextView() != authTextView) {
					showKeyBoard(HIDE_KB);
				}
				
				setCurrentTextView(authTextView);
				setCurrentEditText(authEditText);

				showKeyBoard(SHOW_KB);
			}
			break;

		case R.id.pwd_txt:
			
			if (pwdEditText != null) {
				// The password editor is filled from strPwd because pwdTextView does not show the
				// stored password.
				pwdEditText.setText(strPwd);
				pwdTextView.setVisibility(View.GONE);
				pwdEditText.setVisibility(View.VISIBLE);

				if (getCurrentTextView() != null && getCurrentTextView() != pwdTextView) {
					showKeyBoard(HIDE_KB);
				}

				setCurrentTextView(pwdTextView);
				setCurrentEditText(pwdEditText);

				showKeyBoard(SHOW_KB);
			}
			break;

		case R.id.phone_number_txt:
			
			
			if (phoneNumberEditText != null) {
				phoneNumberEditText.setText(phoneNumberTextView.getText().toString());
				phoneNumberTextView.setVisibility(View.GONE);
				phoneNumberEditText.setVisibility(View.VISIBLE);

				if (getCurrentTextView() != null && getCurrentTextView() != phoneNumberTextView) {
					showKeyBoard(HIDE_KB);
				}
				
				setCurrentTextView(phoneNumberTextView);
				setCurrentEditText(phoneNumberEditText);

				showKeyBoard(SHOW_KB);
			}
			break;

		case R.id.number_txt:
			
			if (numberEditText != null) {
				numberEditText.setText(numberTextView.getText().toString());
				numberTextView.setVisibility(View.GONE);
				numberEditText.setVisibility(View.VISIBLE);

				if (getCurrentTextView() != null && getCurrentTextView() != numberTextView) {
					showKeyBoard(HIDE_KB);
				}
				
				setCurrentTextView(numberTextView);
				setCurrentEditText(numberEditText);

				showKeyBoard(SHOW_KB);
			}
			break;

		case R.id.orgip_txt:
			
			if (orgIpEditText != null) {
				orgIpEditText.setText(orgIpTextView.getText().toString());
				orgIpTextView.setVisibility(View.GONE);
				orgIpEditText.setVisibility(View.VISIBLE);

				if (getCurrentTextView() != null && getCurrentTextView() != orgIpTextView) {
					showKeyBoard(HIDE_KB);
				}

				setCurrentTextView(orgIpTextView);
				setCurrentEditText(orgIpEditText);
				
				showKeyBoard(SHOW_KB);
			}
			break;

		case R.id.ip_txt:
			if (ipEditText != null) {
				ipEditText.setText(ipTextView.getText().toString());
				ipTextView.setVisibility(View.GONE);
				ipEditText.setVisibility(View.VISIBLE);

				if (getCurrentTextView() != null && getCurrentTextView() != ipTextView) {
					showKeyBoard(HIDE_KB);
				}
				
				setCurrentTextView(ipTextView);
				setCurrentEditText(ipEditText);

				showKeyBoard(SHOW_KB);
			}
			break;

		case R.id.port_txt:
			if (portEditText != null) {
				portEditText.setText(portTextView.getText().toString());
				portTextView.setVisibility(View.GONE);
				portEditText.setVisibility(View.VISIBLE);

				if (getCurrentTextView() != null && getCurrentTextView() != portTextView) {
					showKeyBoard(HIDE_KB);
				}

				setCurrentTextView(portTextView);
				setCurrentEditText(portEditText);
				
				showKeyBoard(SHOW_KB);
			}
			break;

		case R.id.domain_txt:
			if (domainEditText != null) {
				domainEditText.setText(domainTextView.getText().toString());
				domainTextView.setVisibility(View.GONE);
				domainEditText.setVisibility(View.VISIBLE);
				
				// The domain editor is switched to URI text input each time it opens.
				domainEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);

				if (getCurrentTextView() != null && getCurrentTextView() != domainTextView) {
					showKeyBoard(HIDE_KB);
				}

				setCurrentTextView(domainTextView);
				setCurrentEditText(domainEditText);

				showKeyBoard(SHOW_KB);
			}
			break;

		case R.id.was_auth_txt:
			if (wasAuthEditText != null) {
				wasAuthEditText.setText(wasAuthTextView.getText().toString());
				wasAuthTextView.setVisibility(View.GONE);
				wasAuthEditText.setVisibility(View.VISIBLE);

				if (getCurrentTextView() != null && getCurrentTextView() != wasAuthTextView) {
					showKeyBoard(HIDE_KB);
				}

				setCurrentTextView(wasAuthTextView);
				setCurrentEditText(wasAuthEditText);
				
				showKeyBoard(SHOW_KB);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Turning 3G/LTE on (current value false) asks for confirmation first: button 0 applies the
	 * change and button 1 does nothing. Turning it off applies at once.
	 */
	private void onBtn3gLteClicked( final boolean b3GAllowed ) {

		if (!b3GAllowed) {
			NDialog dialog = new NDialog(this, 1,
					R.string.dialog_title_inform, R.string.setting_data_flag_info);

			dialog.setButton(1, R.string.fmc_string_popup_btn_no,
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {	// Nothing..
				}
			});

			dialog.setButton(0, R.string.fmc_string_popup_btn_yes,
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					processOnBtn3gLteClicked(b3GAllowed);
				}
			});

			dialog.show();
		} else {
			processOnBtn3gLteClicked(b3GAllowed);
		}
	}
	
	private void processOnBtn3gLteClicked( boolean b3GAllowed ) {
		
		// Stores the inverse of the current value, redraws the switch and commits any open edit
		// before acting on IMS.
		boolean bNewValue = !b3GAllowed;
		ExPreference.getInstance().set3GLteNetworkAllowed(SettingActivity.this, bNewValue);

		update3gLteNetworkAllowed();

		// 키보드를 사라지게 한다.
		showKeyBoard(HIDE_KB);

		// On enable, IMS registration starts only if IMS is not running and a network is
		// connected; on disable, IMS is stopped only when Wi-Fi is not connected, so a
		// registration over Wi-Fi survives.
		if (bNewValue == true) {
			// 3G가 허용되었을 때, IMS 등록 상태가 아니며, 네트워크가 연결되어 있으면 IMS 등록을 시도한다.
			if (!FMCService.isImsStarted()
					&& ConnectivityReceiver.getSingleton().isNetworkConnected()) {
				FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
			}
		} else {
			if( FMCService.isImsStarted() && !ConnectivityReceiver.getSingleton().isWifiConnected() ) {
				FMCManager.getSingleton().fmSOIP_ImsStopAndRegiStop();
			}
		}
	}

	/**
	 * SHOW_KB needs currentEditText to be set, which onClick does just before calling it. The
	 * other branch commits the open row only when both current views are set, and otherwise does
	 * nothing.
	 */
	public void showKeyBoard(int nState) {
		if (nState == SHOW_KB) {
			getCurrentEditText().requestFocus();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(getCurrentEditText(), InputMethodManager.SHOW_FORCED);
		} else if (getCurrentTextView() != null && getCurrentEditText() != null) {
			String str = getCurrentEditText().getText().toString();

			// The password row's text is never overwritten, so the typed password is not
			// displayed.
			if (getCurrentTextView() != pwdTextView) {
				getCurrentTextView().setText(str);
			}

			if (getCurrentTextView() == authTextView) {
				// Auth and password are accepted only without leading or trailing whitespace and
				// without inner spaces: "abc" is kept, while " abc" or "a b" (split gives 2 parts)
				// shows a toast and stores "".
				if (str.equals(str.trim()) && str.split(" ").length <= 1 ) {
					setStrAuth(str);
				} else {
					Toast.makeText(FMCApplication.getInstance(), getString(R.string.popup_error_edittext), Toast.LENGTH_SHORT).show();
					setStrAuth("");
				}

			} else if (getCurrentTextView() == phoneNumberTextView) {
				
				setStrPhoneNumber(str);

			} else if (getCurrentTextView() == wasAuthTextView) {
				setStrWasAuth(str);

			} else if (getCurrentTextView() == pwdTextView) {
				if (str.equals(str.trim()) && str.split(" ").length <= 1 ) {
					setStrPwd(str);
				} else {
					Toast.makeText(FMCApplication.getInstance(), getString(R.string.popup_error_edittext), Toast.LENGTH_SHORT).show();
					setStrPwd("");
				}
			} else if (getCurrentTextView() == numberTextView) {
				setStrNumber(str);

			} else if (getCurrentTextView() == orgIpTextView) {
				// A short address shows the error dialog but is still stored; for example "1.2.3"
				// (5 characters) is warned about and saved.
				if (str.length() < 8) {
					CreateReasonDialog(getString(R.string.popup_error_ip_title), getString(R.string.popup_error_ip_message));
				}
				setStrOrgIp(str);

			} else if (getCurrentTextView() == ipTextView) {
				if (str.length() < 8) {
					CreateReasonDialog(getString(R.string.popup_error_ip_title), getString(R.string.popup_error_ip_message));
				}
				setStrIp(str);

			} else if (getCurrentTextView() == portTextView) {
				
				setStrPort(str);

			} else if (getCurrentTextView() == domainTextView) {
				setStrDomain(str);
			}

			// textview가 변경되었으니 db도 갱신시킨다.
			updateSettingToDB();
			imm.hideSoftInputFromWindow(getCurrentEditText().getWindowToken(), 0);
			getCurrentTextView().setVisibility(View.VISIBLE);
			getCurrentEditText().setVisibility(View.GONE);
			// Clearing the pair marks that no row is open, which the back key and onClick rely on.
			setCurrentTextView(null);
			setCurrentEditText(null);
		}
	}

	/**
	 * Both the single OK button and the cancel listener do nothing, so the dialog only informs and
	 * then closes.
	 */
	public void CreateReasonDialog(String tTitle, String tMessage) {
		NDialog fmcRegiDialog = new NDialog(this, 1, tTitle, tMessage);

		fmcRegiDialog.setButton( 0, getString( R.string.fmc_string_popup_btn_ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) { // 아무것도 안함
					}
				});
		fmcRegiDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		fmcRegiDialog.show();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action commits the row; returning false lets the editor's default handling
		// continue.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			showKeyBoard(HIDE_KB);
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The open row is closed without passing its editor text through the setters, so text that
		// was not committed is not stored.
		mActivityPaused = true;

		if (imm != null && getCurrentEditText() != null) {
			imm.hideSoftInputFromWindow(getCurrentEditText().getWindowToken(), 0);
		}
		
		if (getCurrentTextView() != null) {
			getCurrentTextView().setVisibility(View.VISIBLE);
		}
		
		if (getCurrentEditText() != null) {
			getCurrentEditText().setVisibility(View.GONE);
		}
		
		setCurrentTextView(null);
		setCurrentEditText(null);

		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
		}

		// The current fields are written before the comparison, so storage and IMS configuration
		// match what is checked below.
		updateSettingToDB();

		// On an account change with a network connected, push mode goes through
		// requestWasAuthentication and the other mode starts IMS registration directly; with no
		// network nothing is sent.
		if (diffAccountInfo() == true) { // 계정 정보가 변경되었을 경우
			if (ConnectivityReceiver.getSingleton().isNetworkConnected()) {
				if (FMCApplication.PUSH_ENABLE_MODE) {
					requestWasAuthentication();
				} else {
					FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
				}
			}
		}
		
		// The sync dialog is closed but mSyncDone is left as it is, which lets onResume show the
		// dialog again.
		if( mSyncdialog != null && mSyncdialog.isShowing() ){
			NLog.d("HttpGetThread", "onPause mSyncdialog dismiss");
			mSyncdialog.dismiss();
		}
	}

	private void requestWasAuthentication() 	  // HTTP 인증을 다시한번 한다.
	{
		// When the auth ID or password is empty, the first-try flag becomes 1 and the previous
		// credentials go to FMCHttpClient through its static fields. The snapshot is refreshed and
		// the retry count reset before the HTTP handler gets message 1 with the flag as arg1.
		Handler httpHandler = FMCApplication.getInstance().mHttpClientHandler;
		int bFirstTry = 0;

		// 계정 값이 비어 있으면 이전 계정을 넘기고 1로 요청한다.
		if (strAuth == null || strAuth.equals("") || strPwd == null || strPwd.equals("")) {
			bFirstTry = 1;
			FMCHttpClient.mPrevID = oldStrAuth;
			FMCHttpClient.mPrevPW = oldStrPwd;
		}

		saveAccountInfo();
		FMCApplication.mSSRetryCount = 0;

		httpHandler.sendMessage(httpHandler.obtainMessage(1, bFirstTry, 0));
	}

	private boolean diffAccountInfo() {
		// True when any of the six fields differs from the snapshot; for example a port changed
		// from "5060" to "5070" returns true. The phone number and was-auth values are not
		// compared.
		return (oldStrAuth.equals(strAuth) == false ||
				oldStrPwd.equals(strPwd) == false ||
				oldStrNumber.equals(strNumber) == false ||
				oldStrIp.equals(strIp) == false ||
				oldStrPort.equals(strPort) == false ||
				oldStrDomain.equals(strDomain) == false ) ? true : false;
	}

	private void updateSettingToDB() {
		// The update has no selection, so it applies to every row under the settings URI. The
		// results of the IMS setters are not checked, and each failure is only logged inside its
		// setter.
		ContentValues values = new ContentValues();

		values.put("auth", getStrAuth());
		values.put("phoneNumber", getStrPhoneNumber());
		values.put("wasAuth", getStrWasAuth());
		values.put("pwd", getStrPwd());
		values.put("number", getStrNumber());
		values.put("orgIp", getStrOrgIp());
		values.put("ip", getStrIp());
		values.put("port", getStrPort());
		values.put("domain", getStrDomain());

		getContentResolver().update(ORGNetDBAdapter.ORGNET_SETTING_URI, values, null, null);
		
		// Before the IMS keys are set, the organisation server address is also stored as the
		// business group URL in provisioning preferences.
		ProvisionPreference.getInstance().setBizGroupUrl( this, getStrOrgIp() );
		setOutboundProxy(getStrIp(), getStrPort());
		setPublicUri(getStrAuth(), getStrDomain());
		setPrivateUri(getStrAuth(), getStrDomain());
		setDispNumber(getStrNumber());
		setHomeDomain(getStrDomain());
		setPassword(getStrPwd());

	}

	public void insertSettingToDB() {
		// Inserts the row with _id 1 and wasAuthResult "0"; the organisation address is not part
		// of the insert.
		ContentValues values = new ContentValues();

		values.put("_id", 1);
		values.put("auth", getStrAuth());
		values.put("phoneNumber", getStrPhoneNumber());
		values.put("wasAuth", getStrWasAuth());
		values.put("pwd", getStrPwd());
		values.put("number", getStrNumber());
		values.put("ip", getStrIp());
		values.put("port", getStrPort());
		values.put("domain", getStrDomain());
		values.put("wasAuthResult", "0");

		getContentResolver().insert(ORGNetDBAdapter.ORGNET_SETTING_URI, values);
	}

	private void getSettingFromDB() {
		// Only the first row is read; the setters also refresh the visible rows. With no row, the
		// defaults are applied and inserted, so the next read finds one.
		Cursor c = getContentResolver().query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN_EXT, null, null, null);

		if (c.moveToFirst()) {
			setStrAuth(c.getString(c.getColumnIndex("auth")));
			setStrPwd(c.getString(c.getColumnIndex("pwd")));
			setStrNumber(c.getString(c.getColumnIndex("number")));
			setStrOrgIp(c.getString(c.getColumnIndex("orgIp")));
			setStrIp(c.getString(c.getColumnIndex("ip")));
			setStrPort(c.getString(c.getColumnIndex("port")));
			setStrDomain(c.getString(c.getColumnIndex("domain")));
			strWasAuthResult = c.getString( c.getColumnIndex("wasAuthResult") );
			setStrPhoneNumber( c.getString(c.getColumnIndex("phoneNumber")));
			setStrWasAuth(c.getString(c.getColumnIndex("wasAuth")));
		} else { // 저장된 설정이 없으면 기본값으로 새로 만든다.
			setDefaultValue();
			insertSettingToDB();
		}
		c.close();
	}

	public void setDefaultValue() {
		setStrAuth(""); // ID의 앞부분
		setStrPwd(""); // 비밀 번호
		setStrNumber("");
		setStrOrgIp(""); // ORG서버 주소
		setStrIp("");
		setStrPort("");
		setStrDomain("");

	}

	/**
	 * Each IMS setter builds an ImsConfig with section "SIP", a key and a value, returns true only
	 * on SUCCESS, and logs the returned code otherwise.
	 */
	public boolean setHomeDomain(String domain) {
		boolean result = false;
		ImsConfig config = new ImsConfig("SIP", "HomeDomain", domain);
		Ims.IMSReturn retVal = Ims.getIms().setConfig(config);
		if (retVal.equals(Ims.IMSReturn.SUCCESS)) {
			result = true;
		} else {
			NLog.d("DefaultSetting", "IMSReturn " + retVal.toString());
		}
		return result;
	}

	public boolean setOutboundProxy(String ip, String port) {
		boolean result = false;
		ImsConfig config = new ImsConfig("SIP", "OutboundProxy", "sip:" + ip + ":" + port + ";lr");
		Ims.IMSReturn retVal = Ims.getIms().setConfig(config);
		if (retVal.equals(Ims.IMSReturn.SUCCESS)) {
			result = true;
		} else {
			NLog.d("DefaultSetting", "IMSReturn " + retVal.toString());
		}
		return result;
	}

	public boolean setPublicUri(String id, String domain) {
		boolean result = false;
		// Public and private URIs are built the same way, as "sip:" + ID + "@" + domain.
		ImsConfig config = new ImsConfig("SIP", "PublicUri", "sip:" + id + "@" + domain);
		Ims.IMSReturn retVal = Ims.getIms().setConfig(config);
		if (retVal.equals(Ims.IMSReturn.SUCCESS)) {
			result = true;
		} else {
			NLog.d("DefaultSetting", "IMSReturn " + retVal.toString());
		}
		return result;
	}

	public boolean setPrivateUri(String id, String domain) {
		boolean result = false;
		ImsConfig config = new ImsConfig("SIP", "PrivateUri", "sip:" + id + "@" + domain);
		Ims.IMSReturn retVal = Ims.getIms().setConfig(config);
		if (retVal.equals(Ims.IMSReturn.SUCCESS)) {
			result = true;
		} else {
			NLog.d("DefaultSetting", "IMSReturn " + retVal.toString());
		}
		return result;
	}

	public boolean setPassword(String pwd) {
		boolean result = false;
		ImsConfig config = new ImsConfig("SIP", "Password", pwd);
		Ims.IMSReturn retVal = Ims.getIms().setConfig(config);
		if (retVal.equals(Ims.IMSReturn.SUCCESS)) {
			result = true;
		} else {
			NLog.d("DefaultSetting", "IMSReturn " + retVal.toString());
		}
		return result;
	}

	public boolean setDispNumber(String dispNum) {
		boolean result = false;
		ImsConfig config = new ImsConfig("SIP", "displayName", dispNum);
		Ims.IMSReturn retVal = Ims.getIms().setConfig(config);
		if (retVal.equals(Ims.IMSReturn.SUCCESS)) {
			result = true;
		} else {
			NLog.d("DefaultSetting", "IMSReturn " + retVal.toString());
		}
		return result;
	}

	/**
	 * Copies the ini asset into the app's files directory if that file is absent, then rewrites
	 * its known keys from the current fields. The whole file is read into memory and written back
	 * in one pass.
	 */
	public void write_ini_file() {
		
		File path = getApplicationContext().getFileStreamPath("nable.ini");
		String loadPath = path.getAbsolutePath();
		BufferedReader bufferReader;
		FileInputStream fis;
		String str, temp = "";
		String filename = "nable.ini";
		AssetManager mngr = getResources().getAssets();
		
		File readfile = new File(loadPath);
		
		if (!readfile.exists())	// /data/data/com.britedor.nxerfmc/files/nable.ini 파일이 EXIST 하지 않는다면, assets 에서 가져와서 생성한다.
		{

			InputStream is;
			try {
				is = mngr.open(filename, mngr.ACCESS_STREAMING);

				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				FileOutputStream fos = new FileOutputStream(readfile);

				// Create new file
				readfile.createNewFile();
				// Each asset line is written followed by "\r" only, and the same separator is used
				// when the file is rewritten below.
				while((str = br.readLine()) != null) {
					fos.write(str.getBytes());
					fos.write("\r".getBytes());
					fos.flush();
				}
				br.close(); is.close();fos.close();
			} catch (IOException e) {
				NLog.e(e);
			}
		}
		

		try { // 로컬파일 읽고 수정하고 쓴다.
			File savefile = new File(loadPath);
			fis = new FileInputStream(savefile);
			bufferReader = new BufferedReader(new InputStreamReader(fis));

			while ((str = bufferReader.readLine()) != null) // 한줄을 읽기 위해 사용
			{
				// Empty lines and lines starting with ';' are kept unchanged; any other line that
				// contains a key anywhere in its text is replaced in full.
				if (str.length() != 0) { // 줄의 길이가 0가 아니면 실행
					if (str.charAt(0) != ';') { // 줄의 처음이 ;가 아니면 문자열을 처리하는 부분
						if (str.contains("OutboundProxy=")) {
							str = "OutboundProxy=sip:" + getStrIp() + ";lr"; } // apns 설정해준 값을 ini파일에 넣는다.
						if (str.contains("LocalPort=")) {
							str = "LocalPort=" + getStrPort(); }
						if (str.contains("HomeDomain=")) {
							str = "HomeDomain=" + getStrDomain(); }
						if (str.contains("PublicUri=")) {
							str = "PublicUri=sip:" + getStrAuth() + "@" + getStrDomain(); }
						if (str.contains("PrivateUri=")) {
							str = "PrivateUri=sip:" + getStrAuth() + "@" + getStrDomain(); }
						if (str.contains("Password=")) {
							str = "Password=" + getStrPwd(); }
						if (str.contains("DisplayName=")) {
							str = "DisplayName=" + getStrNumber(); } } }
				temp = temp + str;
				temp = temp + "\r";
			}
			bufferReader.close();
			fis.close();
			try {
				FileOutputStream fos = new FileOutputStream(savefile);
				savefile.createNewFile();
				fos.write(temp.getBytes());
				fos.flush();
				fos.close();
			} catch (IOException e) {
				NLog.e(e);
			}
		} catch (Exception e) {
			NLog.e(e);
		}
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from the keypad menu each time; onPrepareOptionsMenu then makes the
		// first item visible and adds the version update item in group 1.
		menu.clear();
		getMenuInflater().inflate(R.menu.keypad_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.keypad_menu, menu);
		menu.getItem(0).setVisible(true);
		
		menu.add(1, R.id.hardkey_version_update, 0, R.string.fmc_popup_msg_title_version_update).setIcon(R.drawable.icon_plus);	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Power-off stops the whole application; version update runs auto provisioning with
			// the stored server, number and credentials behind a dialog that cannot be cancelled.
			case R.id.hardkey_tbphone_off:
				FMCApplication.getInstance().appStop();
				break;
			case R.id.hardkey_version_update:
				
				String configServer = ProvisionPreference.getInstance().getStoredConfigServer( this );
				String userId = ProvisionPreference.getInstance().getStoredUserPhoneNumber( this );
				String userPassword = ProvisionPreference.getInstance().getStoredUserPassword( this );
				String userRealNumber =ProvisionPreference.getInstance().getStoredUserRealNumber( this );
				
				final ProgressDialog dialog = new ProgressDialog( this );
				
				dialog.setTitle( "Wait.." );  
				dialog.setMessage( "Please wait.." );  
				dialog.setCancelable( false );
		        dialog.setIndeterminate( true );   
		        
		        dialog.show();
				
				HttpsClientAutoProvisioning.OnAutoProvisioningResult onAutoProvisioningResult = new HttpsClientAutoProvisioning.OnAutoProvisioningResult() {
					@Override
					public void onResult( boolean bSuccess, String resultCode ) {
						// The listener removes itself first, so it handles one result per request.
						HttpsClientAutoProvisioning.getInstance().removeAutoProvisioningResultListener( this );
						
						dialog.dismiss();
						
						if(bSuccess)
						{
							// On success the settings are reloaded and the provisioned version
							// code is compared with the installed one: provisioned "27" against
							// installed 25 broadcasts an upgrade, while "0" or any value not above
							// the installed code shows a toast. A non-numeric code throws
							// NumberFormatException, which is logged. On failure only the dialog
							// closes.
							getSettingFromDB();
							try
							{
								// 업그레이드 여부
								PackageInfo pi = SettingActivity.this.getPackageManager().getPackageInfo( SettingActivity.this.getPackageName(), 0);
								int versionCode = pi.versionCode;
								

								String version_code = ProvisionPreference.getInstance().getVersionCode(SettingActivity.this);
								int currentVersionCode = Integer.valueOf( version_code );
								
								if( currentVersionCode != 0
										&& currentVersionCode > versionCode)
								{
									//업그레이드
									Intent intent = new Intent("android.intent.action.APP_UPGRADE");
									SettingActivity.this.sendBroadcast(intent);
								}else
								{
									//최신 버전입니다.
									Toast.makeText( SettingActivity.this, R.string.setting_info_new_version, Toast.LENGTH_SHORT ).show();
								}
							}catch(Exception e)
							{
								NLog.e(e);
							}
						}
					}
				};
				
				HttpsClientAutoProvisioning.getInstance().addAutoProvisioningResultListener(onAutoProvisioningResult);
				HttpsClientAutoProvisioning.getInstance().startAutoProvisioning(configServer, userRealNumber, userId, userPassword);
				break;
		}
		return true;
	}
	
	/**
	 * Sync callbacks: start shows the progress dialog; completion with a type other than 1
	 * dismisses it, shows a toast, restores the sync button and calls setFirst(true), while type 1
	 * does nothing. Every failure dismisses the dialog, shows the error type in a toast and
	 * restores the button.
	 */
	NetworkCallBack orgCallBack = new NetworkCallBack() {

		@Override
		public void onStartCallback() {
			mORGDialogHandler.sendEmptyMessage(MSG_ORG_DIALOG_SHOW);
		}

		@Override
		public void onReceiveCallback(int type, int len) {
		}

		@Override
		public void onCompleteCallback(int type, String Result) {
			NLog.d("HttpGetThread", " onCompleteCallback type: " + type);
			if(type !=1){
				mORGDialogHandler.sendEmptyMessage(MSG_ORG_DIALOG_DISMISS);
				Toast.makeText(FMCApplication.getInstance(), getString(R.string.popup_complete_sync), Toast.LENGTH_SHORT).show();
				findViewById(R.id.org_sync_image).setVisibility(View.GONE);
				m_oOrgSyncButton.setVisibility(View.VISIBLE);
				
				FMCApplication.getInstance().setFirst(true);
			}
		}

		@Override
		public void onFailureCallback(int type) {
			switch (type) {
			default:
				mORGDialogHandler.sendEmptyMessage(MSG_ORG_DIALOG_DISMISS);
				Toast.makeText(FMCApplication.getInstance(), getString(R.string.popup_error_sync) + "\nError : " + type, Toast.LENGTH_SHORT).show();
				findViewById(R.id.org_sync_image).setVisibility(View.GONE);
				m_oOrgSyncButton.setVisibility(View.VISIBLE);
				break;
			}
		}

	};
	
	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity; dialog
	 * work is routed through it.
	 */
	Handler mORGDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ORG_DIALOG_SHOW:
					// The show request is skipped while the screen is paused or a dialog is
					// already open.
					if( !mActivityPaused && (mSyncdialog == null || !mSyncdialog.isShowing()) ) {
						NLog.d("HttpGetThread", "MSG_ORG_DIALOG_SHOW");
						mSyncdialog = new NDialog(SettingActivity.this, 14,  getString(R.string.notice), getString(R.string.popup_syncing));
						mSyncdialog.setCancelable(false);
						mSyncdialog.show();
					}
					break;

				case MSG_ORG_DIALOG_DISMISS:
					NLog.d("HttpGetThread", "MSG_ORG_DIALOG_DISMISS");
					if (mSyncdialog != null)
						mSyncdialog.dismiss();
					// Dismissing the sync dialog re-enables the sync button's next request.
					mSyncDone = true;
					break;

				case MSG_ORG_REGIDIALOG_SHOW:
					if( mSyncdialog != null && mSyncdialog.isShowing() ) {
						break;
					}
					mSyncdialog = new NDialog(SettingActivity.this, 14,  getString(R.string.notice), getString(R.string.fmc_popup_msg_service_retrying));
					mSyncdialog.setCancelable(false);
					mSyncdialog.show();
					break;

				case MSG_ORG_REGIDIALOG_DISMISS:
				case MSG_ORG_DEREGIDIALOG_DISMISS:
				case MSG_ORG_DIALOG_AUTODISMISS:
					// The retry and auto-dismiss codes clear the application's setting handler,
					// close the dialog and re-enable the 3G switch.
					FMCApplication.getInstance().setSettingHandler( null );
					if (mSyncdialog != null)
						mSyncdialog.dismiss();
					m_o3GEnableButton.setEnabled(true);

					break;
				default:
					break;
			}
		}
	};
}
