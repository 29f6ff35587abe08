/*
 * Shows a logo splash screen, then either opens the main dialer screen after three seconds or
 * first runs auto provisioning against a configuration server. When provisioning is needed and no
 * earlier result is stored, a form asking for the server address is revealed. Otherwise the stored
 * account values go straight to the provisioning client, whose result callback opens the main app
 * or reveals more form fields. A single Handler runs the delayed steps: starting the main app,
 * Wi-Fi and registration timeouts, and retry popups. onCreate also installs a process-wide
 * uncaught exception handler, and popups are suppressed while the activity is paused.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ConnectivityReceiver;
import com.britedor.nxerfmc.network.HttpsClientAutoProvisioning;
import com.britedor.nxerfmc.network.HttpsClientOrgSync;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NBitmap;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NFile;
import com.britedor.nxerfmc.util.NGraphicUtility;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.ZErrorReporter;

/**
 * Launcher activity; every exit path ends in finish(), either directly, through closeLauncher(),
 * or through startMainApp(), which also opens the dialer.
 */
public class FMCLauncherActivity extends BaseActivity {

	/**
	 * Shown by the Wi-Fi and registration progress displays so the user can see a way out while
	 * waiting.
	 */
	private View mBackgroundColseButton;
	private TextView mTv_Progress_Message;
	private PowerManager.WakeLock mBroadCastWakeLock;
	private Dialog m_oDialog;
	/**
	 * Holds either the asset logo or the decoded fallback background; onDestroy recycles it after
	 * the layout lets go of it.
	 */
	private Bitmap mLogoBitmap = null;
	private RelativeLayout mLogoLayout = null;

	public static final int MSG_TYPE_LAUNCHER_CLOSE = 11;
	public static final int MSG_TYPE_START_MAIN_APP = 12;
	public static final int MSG_TYPE_DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS = 13;
	public static final int MSG_TYPE_DIALOG_WIFI_CONNECTED = 14;
	public static final int MSG_TYPE_DIALOG_WIFI_DISABLED = 15;
	public static final int MSG_TYPE_DIALOG_NETWORK_CHANGED = 16;
	public static final int MSG_TYPE_DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS = 17;
	public static final int MSG_TYPE_DIALOG_FMC_REGISTRATED = 18;

	public static final int DIALOG_TYPE_WIFI_RETRY = 101;
	public static final int DIALOG_TYPE_FMC_RETRY = 102;

	/**
	 * Static, so one flag is shared by every instance of this activity; onPause sets it, onResume
	 * and onCreate clear it, and displayPopup reads it.
	 */
	private static boolean m_bPausedActivity = false;

	/**
	 * Created lazily and reused, so repeated provisioning attempts share one progress dialog.
	 */
	private ProgressDialog mInitialProcessDialog = null;

	/**
	 * A Handler built without a Looper binds to the thread that creates it; the field initializer
	 * runs as the activity is built on the main thread, so every case below may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			NLog.d("handleMessage() msg.what : " + msg.what);

			switch (msg.what) {

			case MSG_TYPE_LAUNCHER_CLOSE:
				closeLauncher();
				break;
			case MSG_TYPE_START_MAIN_APP:
				startMainApp();
				break;
			case MSG_TYPE_DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS:
				// Fires 30 seconds after displayWiFiConnect; if the network is still down, a retry
				// popup replaces the progress text, otherwise the text moves on to the
				// registration stage.
				if (ConnectivityReceiver.getSingleton().isNetworkConnected() == false) {
					displayPopup(DIALOG_TYPE_WIFI_RETRY);
				} else {
					displayFMCRegistration();
				}
				break;
			case MSG_TYPE_DIALOG_WIFI_CONNECTED:
				// Once Wi-Fi is connected, any pending registration timeout is dropped so it
				// cannot raise a failure popup.
				mHandler.removeMessages(MSG_TYPE_DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS);
				break;
			case MSG_TYPE_DIALOG_WIFI_DISABLED:
				mHandler.removeMessages(MSG_TYPE_DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS);
				mHandler.removeMessages(MSG_TYPE_DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS);
				displayPopup(DIALOG_TYPE_WIFI_RETRY);
				break;
			case MSG_TYPE_DIALOG_NETWORK_CHANGED:
				// Both pending timeouts are cancelled before the new state is checked, so a stale
				// timeout cannot open a second popup after this decision.
				mHandler.removeMessages(MSG_TYPE_DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS);
				mHandler.removeMessages(MSG_TYPE_DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS);
				if (ConnectivityReceiver.getSingleton().isNetworkConnected() == true) {
					displayFMCRegistration();
				} else {
					displayPopup(DIALOG_TYPE_WIFI_RETRY);
				}
				break;
			case MSG_TYPE_DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS:
				// Registration timeout: if IMS registration has completed by now it counts as
				// success and the launcher ends; otherwise the user is asked to retry.
				if (FMCService.isImsRegistered() == true) {
					OutGoingFinish();
					finish();
				} else {
					displayPopup(DIALOG_TYPE_FMC_RETRY);
				}
				break;
			case MSG_TYPE_DIALOG_FMC_REGISTRATED:
				OutGoingFinish();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		NLog.d("==== onCreate() ====");

		// Reset here because the static flag may still be true from an earlier instance that was
		// paused and never resumed.
		m_bPausedActivity = false;

		setContentView(R.layout.fmc_luncher_bg);

		ExPreference.getInstance().setAppFinished(false);
		mLogoLayout = (RelativeLayout) findViewById(R.id.fmc_connection_bg);
		NGraphicUtility.ExSize displaySize = NGraphicUtility.getDisplayDeviceSize(FMCLauncherActivity.this);

		// Load logo
		mLogoBitmap = NFile.getBitmap(this, "app_logo.png");
		// Asset logo found: the screen turns white and the logo is fitted into a box of half the
		// display, e.g. 540 by 960 on a 1080 by 1920 screen.
		if (mLogoBitmap != null) {
			if (mLogoLayout != null) {
				mLogoLayout.setBackgroundColor(Color.WHITE);
			}

			ImageView logoView = (ImageView) findViewById(R.id.company_logo);
			logoView.setVisibility(View.VISIBLE);
			logoView.setImageBitmap(mLogoBitmap);
			NGraphicUtility.ExSize logoSize = NGraphicUtility.getScaleFitCenter(mLogoBitmap.getWidth(),
					mLogoBitmap.getHeight(), displaySize.width / 2, displaySize.height / 2);
			NGraphicUtility.setSize(logoView, logoSize.width, logoSize.height);
		} else {
			// No asset logo: the bundled loading image is decoded at display size and used as the
			// whole background instead.
			mLogoBitmap = NBitmap.decodeResouce(getResources(), R.drawable.img_loading, displaySize.width,
					displaySize.height);
			NGraphicUtility.setBackgroundDrawable(mLogoLayout, new BitmapDrawable(getResources(), mLogoBitmap));
		}

		// Outside ACS mode no provisioning is done; the main app simply starts after three
		// seconds.
		if (FMCApplication.USE_ACS_MODE) {
			// Devices below API 14 are turned away; the return also skips the button listeners and
			// error reporter set up further down.
			if (Build.VERSION.SDK_INT < 14) {
				Toast.makeText(this, R.string.dialog_device_not_support, Toast.LENGTH_LONG).show();
				closeLauncher();
				return;
			}

			boolean autoProvisioningResult = ProvisionPreference.getInstance().getProvisioningResult(this);
			boolean needAutoProvisioning = true;
			// Provisioning is skipped only when an earlier run succeeded, the time since that
			// success is under the server-given expiry, and IMS is registered now. The expiry is
			// stored in seconds, so "86400" becomes 86,400,000 ms, one day.
			if (autoProvisioningResult) {
				long lastSuccessTime = ExPreference.getInstance().getAutoProvisioningSuccessTime(this);
				String expireTime = ProvisionPreference.getInstance().getExpiredTime(this);
				long acsExpireTime = Long.valueOf(expireTime) * 1000;
				if (System.currentTimeMillis() - lastSuccessTime < acsExpireTime && FMCService.isImsRegistered()) {
					needAutoProvisioning = false;
				}
			}

			// Read before the current version is written back, so the comparison below sees the
			// version of the previous launch.
			String lastExecutionVersion = ExPreference.getInstance().getLastExecutionVersion(this);
			String currentVersion = "";

			try {
				// If the package lookup fails, currentVersion stays empty and nothing is stored.
				currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				ExPreference.getInstance().setLastExecutionVersion(this, currentVersion);
			} catch (Exception e) {
				NLog.e(e);
			}

			if (needAutoProvisioning) {
				// No stored provisioning result: only the server field and the two buttons are
				// shown, the account fields are hidden, and the button row sits 130 pixels above
				// the bottom.
				if (!autoProvisioningResult) {
					View view = findViewById(R.id.tv_config_server);
					if (view != null)
						view.setVisibility(View.VISIBLE);

					EditText edit = (EditText) findViewById(R.id.ed_config_server);
					if (edit != null)
						edit.setVisibility(View.VISIBLE);

					view = findViewById(R.id.tv_init_real_number);
					if (view != null)
						view.setVisibility(View.GONE);

					view = findViewById(R.id.ed_init_real_number);
					if (view != null)
						view.setVisibility(View.GONE);

					view = findViewById(R.id.tv_init_phone_number);
					if (view != null)
						view.setVisibility(View.GONE);

					view = findViewById(R.id.ed_init_phone_number);
					if (view != null)
						view.setVisibility(View.GONE);

					view = findViewById(R.id.tv_init_password);
					if (view != null)
						view.setVisibility(View.GONE);

					view = findViewById(R.id.ed_init_password);
					if (view != null)
						view.setVisibility(View.GONE);

					view = findViewById(R.id.btn_first_reg);
					if (view != null)
						view.setVisibility(View.VISIBLE);

					view = findViewById(R.id.btn_first_cancel);
					if (view != null)
						view.setVisibility(View.VISIBLE);

					LinearLayout buttons = (LinearLayout) findViewById(R.id.linear1);
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) buttons.getLayoutParams();

					layout.bottomMargin = 130;

				} else {
					// 저장된 계정 정보를 가져와서 등록
					String configServer = ProvisionPreference.getInstance().getStoredConfigServer(this);
					String userId = ProvisionPreference.getInstance().getStoredUserPhoneNumber(this);
					String userPassword = ProvisionPreference.getInstance().getStoredUserPassword(this);
					String userRealNumber = ProvisionPreference.getInstance().getStoredUserRealNumber(this);
					// An earlier provisioning succeeded but has expired or IMS is not registered,
					// so the stored values are sent again without asking the user.
					startAutoProvisioning(configServer, userRealNumber, userId, userPassword);
				}
			} else {
				// Provisioning is still valid; the organization chart is synced again only when
				// the app version changed since the last launch. The sync object is not kept.
				if (!lastExecutionVersion.equals(currentVersion)) {
					new HttpsClientOrgSync(FMCLauncherActivity.this, null);
				}

				mHandler.sendEmptyMessageDelayed(MSG_TYPE_START_MAIN_APP, 3000L);
			}
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_TYPE_START_MAIN_APP, 3000L);
		}

		// Reached on every path except the early API level return, so the buttons always have
		// listeners when shown.
		View firstRegButton = findViewById(R.id.btn_first_reg);
		firstRegButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				EditText edConfigServer = (EditText) findViewById(R.id.ed_config_server);
				if (edConfigServer != null) {
					String configServer = edConfigServer.getText().toString();
					// An empty server field is ignored with no message to the user.
					if (configServer != null && !configServer.equals("")) {
						// 단축 코드 입력 시 기본 설정 서버 주소로 대체
						if (configServer.equals("1234")) {
							// A short code typed into the server field is replaced by a fixed
							// default server address.
							configServer = "203.0.113.10";
						}
						// These fields are read even while hidden; on the first form they hold
						// whatever the layout gave them, usually empty text.
						EditText edUserPhoneNumber = (EditText) findViewById(R.id.ed_init_phone_number);
						String userId = edUserPhoneNumber.getText().toString();

						EditText edUserPassword = (EditText) findViewById(R.id.ed_init_password);
						String userPassword = edUserPassword.getText().toString();

						EditText edRealNumber = (EditText) findViewById(R.id.ed_init_real_number);
						String userRealNumber = edRealNumber.getText().toString();

						// Provisioning starts before the device number is filled in below, so that
						// number only helps a later attempt.
						startAutoProvisioning(configServer, userRealNumber, userId, userPassword);

						// 단말 번호의 "+82"를 "0"으로 변경하여, 입력된 실번호가 없으면 채운다
						TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
								.getSystemService(Context.TELEPHONY_SERVICE);
						// getLine1Number can return null, for example when the SIM does not expose
						// its number, hence the empty-string fallback.
						String realNumber = telephonyManager.getLine1Number();
						if (realNumber == null) {
							realNumber = "";
						}

						// The international prefix is turned into a leading 0, so a number like
						// "+82101234..." becomes "0101234...".
						realNumber = realNumber.replace("+82", "0");

						if (userRealNumber.length() == 0) {
							edRealNumber.setText(realNumber);
						}
					}
				}
			}
		});

		View firstCancelButton = findViewById(R.id.btn_first_cancel);
		firstCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeLauncher();

			}
		});

		TextView tvVersion = (TextView) findViewById(R.id.tv_fmc_version);

		// 예외 리포터에 사용자 번호와 도메인을 설정
		Cursor mCursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SETTING_URI,
				ORGNetDBAdapter.SETTING_COLUMN, null, null, null);

		ZErrorReporter errorRepoter = new ZErrorReporter();

		// Number and domain come from the first settings row; with no rows the reporter is
		// initialized without them.
		if (mCursor.moveToFirst()) {
			errorRepoter.setmMyPhoneNumber(mCursor
					.getString(mCursor.getColumnIndex("number")));
			errorRepoter.setmMyDomainPart(mCursor
					.getString(mCursor.getColumnIndex("domain")));
		}
		mCursor.close();

		errorRepoter.Init(this);

		// Replaces the default handler for the whole process, and does so again each time the
		// launcher is created.
		Thread.setDefaultUncaughtExceptionHandler(errorRepoter);

		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			// The version label is hidden when the name is null or empty; if the package lookup
			// throws, the label keeps its layout default.
			if (versionName == null || versionName.length() <= 0) {
				tvVersion.setVisibility(View.GONE);
			} else {
				tvVersion.setVisibility(View.VISIBLE);
				tvVersion.setText("v" + versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			NLog.e(e);
		}

	}

	/**
	 * Auto Provisioning 이 수행되면서 필요한 계정 정보를 입력한다.
	 * 
	 * @param configServer
	 *            Auto Provisioning이 수행된다. 이때 접속할 서버 주소
	 * @param userId
	 *            계정 정보를 구성하기 위해서 사용되는 정보로 로그인시에 사용되는 ID
	 * @param userPassword
	 *            계정 정보를 구성하기 위해서 사용되는 정보로 로그인시에 사용되는 비밀번호
	 */
	private void startAutoProvisioning(String configServer, String userRealNumber, String userId, String userPassword) {
		// The password is masked in the log while the other values are logged in full.
		NLog.i("startAutoProvisioning configServer: " + configServer + ", userRealNumber: " + userRealNumber
				+ ", userId: " + userId + ", userPassword: ****");

		// The dialog cannot be cancelled, so it stays on screen until the provisioning callback
		// dismisses it.
		if (mInitialProcessDialog == null) {
			mInitialProcessDialog = new ProgressDialog(this);
		}

		mInitialProcessDialog.setTitle("Wait..");
		mInitialProcessDialog.setMessage("Please wait..");
		mInitialProcessDialog.setCancelable(false);
		mInitialProcessDialog.setIndeterminate(true);

		if (!mInitialProcessDialog.isShowing()) {
			mInitialProcessDialog.show();
		}

		// On success the success time is recorded and the main app opens. On failure the app still
		// opens if an earlier provisioning result is stored; otherwise the form is revealed again
		// with a toast chosen by the result code.
		HttpsClientAutoProvisioning.OnAutoProvisioningResult onAutoProvisioningResult = new HttpsClientAutoProvisioning.OnAutoProvisioningResult() {
			@Override
			public void onResult(boolean bSuccess, String resultCode) {
				NLog.i("onAutoProvisioningResult");
				mInitialProcessDialog.dismiss();

				if (bSuccess) {
					ExPreference.getInstance().setAutoProvisioningSuccessTime(FMCLauncherActivity.this,
							System.currentTimeMillis());

					// 부서 정보 동기화는 최초 한 번만 수행한다
					boolean autoSyncOrganizationChart = ExPreference.getInstance()
							.getAutoSyncOrganizationChart(FMCLauncherActivity.this);
					// The organization chart sync runs only once ever: the preference flag is set
					// before the sync starts so later successes skip it.
					if (!autoSyncOrganizationChart) {
						ExPreference.getInstance().setAutoSyncOrganizationChart(FMCLauncherActivity.this, true);
						new HttpsClientOrgSync(FMCLauncherActivity.this, null);
					}

					startMainApp();
				} else {
					// Only a scratch variable handed to processOnAutoProvisioningFailed, which
					// reassigns it for each lookup.
					View view = null;

					boolean autoProvisioningResult = ProvisionPreference.getInstance().getProvisioningResult(
							FMCLauncherActivity.this);

					if (autoProvisioningResult) {
						startMainApp();
					} else {
						processOnAutoProvisioningFailed(view);

						// An empty code gives a user-info error; the listed codes give a
						// registration error; any other code shows no toast at all.
						if (resultCode == null || resultCode.length() == 0) {
							Toast.makeText(FMCLauncherActivity.this, R.string.toast_error_get_user_info,
									Toast.LENGTH_SHORT).show();
						} else if (resultCode.equals("0")
								|| resultCode.equals("-1")
								|| resultCode.equals("8")
								|| resultCode.equals("9")
								|| resultCode.equals("12")
						) {
							Toast.makeText(FMCLauncherActivity.this, R.string.toast_error_register_user,
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				// Each call to startAutoProvisioning adds a new listener, so each one removes
				// itself after its single result to keep later attempts from firing stale
				// callbacks.
				HttpsClientAutoProvisioning.getInstance().removeAutoProvisioningResultListener(this);
			}

			private void processOnAutoProvisioningFailed(View view) {
				boolean bLoginType = ExPreference.getInstance().isChangedLoginType(FMCLauncherActivity.this);
				// A changed login type shows every field with the buttons 10 pixels from the
				// bottom. Otherwise only the server and real-number fields are shown, the phone
				// and password fields are hidden, and the margin is 130.
				if (bLoginType) {
					view = findViewById(R.id.tv_config_server);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					view = findViewById(R.id.ed_config_server);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					view = findViewById(R.id.tv_init_real_number);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					view = findViewById(R.id.ed_init_real_number);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					view = findViewById(R.id.tv_init_phone_number);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					view = findViewById(R.id.ed_init_phone_number);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					view = findViewById(R.id.tv_init_password);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					view = findViewById(R.id.ed_init_password);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					view = findViewById(R.id.btn_first_reg);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					view = findViewById(R.id.btn_first_cancel);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					LinearLayout buttons = (LinearLayout) findViewById(R.id.linear1);
					RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) buttons.getLayoutParams();
					layoutParam.bottomMargin = 10;
				} else {
					view = findViewById(R.id.tv_config_server);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					view = findViewById(R.id.ed_config_server);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					view = findViewById(R.id.tv_init_real_number);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					view = findViewById(R.id.ed_init_real_number);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					view = findViewById(R.id.tv_init_phone_number);
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					view = findViewById(R.id.ed_init_phone_number);
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					view = findViewById(R.id.tv_init_password);
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					view = findViewById(R.id.ed_init_password);
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					view = findViewById(R.id.btn_first_reg);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					view = findViewById(R.id.btn_first_cancel);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}

					LinearLayout buttons = (LinearLayout) findViewById(R.id.linear1);
					RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) buttons.getLayoutParams();
					layoutParam.bottomMargin = 130;
				}
			}
		};

		// The listener is registered before the request starts, so a result reported at once
		// cannot be missed.
		HttpsClientAutoProvisioning.getInstance().addAutoProvisioningResultListener(onAutoProvisioningResult);

		HttpsClientAutoProvisioning.getInstance().startAutoProvisioning(configServer, userRealNumber, userId,
				userPassword);
	}

	/**
	 * Turns Wi-Fi on, shows the connecting text, and arms the 30-second timeout handled in
	 * handleMessage.
	 */
	private void displayWiFiConnect() {
		FMCManager.getSingleton().fmEnableWifi(true);

		String msg = getString(R.string.fmc_popup_msg_service_wifi_connectting) + " "
				+ getString(R.string.fmc_popup_msg_service_setting_enable);
		mTv_Progress_Message.setText(msg);
		mTv_Progress_Message.setVisibility(View.VISIBLE);

		mHandler.sendEmptyMessageDelayed(MSG_TYPE_DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS, 30000L);
		mBackgroundColseButton.setVisibility(View.VISIBLE);
	}

	private void displayFMCRegistration() {
		mTv_Progress_Message.setText(R.string.fmc_popup_msg_service_fmc);
		mTv_Progress_Message.setVisibility(View.VISIBLE);
		mBackgroundColseButton.setVisibility(View.VISIBLE);
	}

	private void displayPopup(int id) {
		// While paused the request is dropped, not deferred; any existing popup is closed first so
		// m_oDialog holds at most one.
		if (!m_bPausedActivity) {
			closePopup();

			if (id == DIALOG_TYPE_WIFI_RETRY) {
				m_oDialog = CreateWiFiConnectRetryPopup();
			} else if (id == DIALOG_TYPE_FMC_RETRY) {
				m_oDialog = CreateFMCRegistrationRetryPopup();
			}
		}
	}

	private void closePopup() {
		if (m_oDialog != null) {
			m_oDialog.dismiss();
			m_oDialog = null;
		}
	}

	/**
	 * Offers three choices: retry the Wi-Fi connection, give up with a toast, or open a separate
	 * wireless settings activity. Giving up, opening settings and cancelling all finish the
	 * launcher.
	 */
	private Dialog CreateWiFiConnectRetryPopup() {
		NLog.d("CreateWiFiConnectRetryPopup");
		String msg = getString(R.string.fmc_popup_msg_service_wifi_connectting) + " "
				+ getString(R.string.fmc_popup_msg_service_setting_enable);
		mTv_Progress_Message.setText(msg);

		String tTitle = getString(R.string.fmc_popup_msg_service_wifi_connectting) + " "
				+ getString(R.string.fmc_popup_msg_title_wifi_connect_failed);
		String tMessage = getString(R.string.fmc_popup_msg_service_wifi_connect_retry);

		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopup();
						// Both timeouts are cleared before displayWiFiConnect arms a fresh
						// 30-second one, so only one Wi-Fi timeout is pending.
						mHandler.removeMessages(MSG_TYPE_DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS);
						mHandler.removeMessages(MSG_TYPE_DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS);
						displayWiFiConnect();
					}
				});

		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(FMCLauncherActivity.this, getString(R.string.fmc_popup_msg_no_ap_list),
						Toast.LENGTH_SHORT).show();
				OutGoingFinish();
				finish();
			}
		});

		dialog.setButton(2, R.string.fmc_string_popup_btn_wirelesssetting2,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent wifi_intent = new Intent();
						wifi_intent.setClassName("com.britedor.nxerfmc.wifi", "com.britedor.nxerfmc.wifi.KtCmSettings");
						startActivity(wifi_intent);
						OutGoingFinish();
						finish();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OutGoingFinish();
				finish();
			}
		});

		dialog.show();

		// The wrapped platform Dialog is returned so closePopup can dismiss it through m_oDialog.
		return dialog.getDialog();
	}

	/**
	 * Same pattern as the Wi-Fi popup but with two choices: retrying only restores the
	 * registration text, while refusing or cancelling finishes the launcher.
	 */
	private Dialog CreateFMCRegistrationRetryPopup() {
		NLog.d("CreateFMCRegistrationRetryPopup");
		mTv_Progress_Message.setText(R.string.fmc_popup_msg_service_fmc);

		String tTitle = getString(R.string.fmc_popup_msg_title) + " "
				+ getString(R.string.fmc_popup_msg_title_wifi_connect_failed);
		String tMessage = getString(R.string.fmc_popup_msg_service_failed_and_retry);

		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopup();
						mHandler.removeMessages(MSG_TYPE_DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS);
						mHandler.removeMessages(MSG_TYPE_DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS);
						displayFMCRegistration();
					}
				});

		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutGoingFinish();
				finish();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OutGoingFinish();
				finish();
			}
		});

		dialog.show();

		return dialog.getDialog();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NLog.d("onConfigurationChanged: newConfig = " + newConfig);
	}

	@Override
	public void onBackPressed() {
		NLog.d("onBackPressed");
		OutGoingFinish();
		// Unlike closeLauncher, back also runs the outgoing cleanup before finishing.
		FMCApplication.isLauncher = true;
		finish();
	}

	@Override
	protected void onPause() {
		NLog.d("onPause");

		NLog.d("isPaused = true");
		// Set before the framework pause, so any popup requested from here on is skipped.
		m_bPausedActivity = true;

		super.onPause();
	}

	@Override
	protected void onResume() {
		NLog.d("onResume");
		if (m_bPausedActivity == true) {
			m_bPausedActivity = false;
		}
		super.onResume();
	}

	/**
	 * Runs before every finish that follows a popup or the back key: closes the popup, drops both
	 * timeouts, removes the outgoing call broadcast handler and releases the wake lock.
	 */
	private void OutGoingFinish() {
		closePopup();
		mHandler.removeMessages(MSG_TYPE_DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS);
		mHandler.removeMessages(MSG_TYPE_DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS);

		FMCApplication.getInstance().removeOutgoingCallBroadcastHandler();
		releaseOutgoingLock();
	}

	private void releaseOutgoingLock() {
		if (mBroadCastWakeLock != null) {
			mBroadCastWakeLock.release();
			NLog.d("mBroadCastWakeLock.release()");
			// Cleared after release so a second cleanup call does not release the same lock again.
			mBroadCastWakeLock = null;
		}
	}

	private void startMainApp() {
		NLog.d("startMainApp");

		// The dialer is started first and the launcher then finishes, so the user lands on the
		// main screen.
		DialtactsActivity.startDialtactsActivity(this, null);
		closeLauncher();
	}

	private void closeLauncher() {
		FMCApplication.isLauncher = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		NLog.d("onDestroy");

		// The background drawable is detached before the bitmap is recycled, so the layout never
		// draws a recycled bitmap.
		NGraphicUtility.setBackgroundDrawable(mLogoLayout, null);
		NBitmap.recycle(mLogoBitmap);
	}
}
