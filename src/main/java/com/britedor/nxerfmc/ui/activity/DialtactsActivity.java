/*
 * Hosts a tabbed main screen. A tab tap or a resume picks a tab index, builds an Intent for that
 * tab's activity, starts it through the ActivityGroup's LocalActivityManager under a string tag,
 * and puts that activity's decor view into the content frame. Beside the tabs, a Handler
 * registered with the application object reacts to network and registration message codes: it
 * dismisses the progress dialog, records the code in mPrevRegiState and chains further messages
 * such as Wi-Fi connect or registration. onCreate builds the screen only when provisioning
 * succeeded and otherwise hands off to FMCLauncherActivity; onResume checks provisioning again,
 * schedules the IMS start, restores the title and tab state and warns when the network dropped.
 * Static fields (mCurrentIndex, isPaused, foreGround, _retryNetworkState, mDialtactsActivity)
 * carry state beyond a single instance, and a broadcast receiver handles call removal, the upgrade
 * prompt and installing the downloaded package.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.network.ConnectivityReceiver;
import com.britedor.nxerfmc.network.NetworkUtil;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.telephony.CallBlindTransferManager;
import com.britedor.nxerfmc.ui.CurrentActivityManager;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.ExDialog;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.NUtility;
import com.britedor.roundee.ui.chat.ChatListActivity;
import com.pantech.fingerscan.FingerScanUtils;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.skt.arm.ArmListener;
import com.skt.arm.ArmManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * FMC 메인 탭 화면 Activity.
 * 선택된 탭의 Activity를 XML의 id/fmc_tabcontent 영역에 표시한다.
 */
public class DialtactsActivity extends ActivityGroup implements ArmListener {

    /**
     * Sentinel for "no tab in the intent": onResume reads intent_key_tab_index with this default
     * and then falls back to the stored mCurrentIndex.
     */
    public static final int TAB_INDEX_DEFAULT = -1;
    /**
     * Index values are not in display order (Setting is 5, chat list 6). They are matched by value
     * in onSelectTab, activityTagID, checkCurrentIndex and the highlight block of onResume, so a
     * new tab needs a case in each.
     */
    public static final int TAB_INDEX_DIALER = 0;      	// Dialer Screen.
    public static final int TAB_INDEX_RECENTS = 1;        	// Recent Call Logs Screen.
    /**
     * Favorites has a setup method and a case in onSelectTab but none in activityTagID, so its
     * local activity is started under the empty tag.
     */
    public static final int TAB_INDEX_FAVORITES = 2;      	// Contacts of Favorites Screen.
    public static final int TAB_INDEX_ORG = 3;
    public static final int TAB_INDEX_CONTACTS = 4;        // OEM Contacts Screen.
    public static final int TAB_INDEX_CHAT_LIST = 6;       // Chat List Screen
    public static final int TAB_INDEX_SETTING = 5;        // Settings Screen.
    static final String EXTRA_IGNORE_STATE = "ignore-state";
    /**
     * Action that makes onCreate (first creation only) and onNewIntent store the filter-text
     * extra, which is then taken once through getAndClearFilterText.
     */
    private static final String FMC_CONTACTS_ACTION_FILTER_CONTACTS = "com.britedor.nxerfmc.contacts.action.FILTER_CONTACTS";
    /**
     * Static, so it lasts as long as the process, across activity recreation. onResume falls back
     * to it when the intent has no tab extra, and selectTab updates it only when an Intent was
     * built.
     */
    private static int mCurrentIndex = 0;                                   // Current tab index에 대한 저장 영역.
    /**
     * Starts true and is cleared at the end of onResume; displayPopup and showProgressDialog show
     * nothing while it is true, so requests that arrive before the first resume or after onPause
     * are dropped.
     */
    private static boolean isPaused = true;

    /**
     * Request code matched in onActivityResult: RESULT_OK marks the scan as verified,
     * RESULT_CANCELED finishes this activity.
     */
    private static final int REQUEST_TYPE_VEGA_FINGERSCAN = 110;
    /**
     * Shared Preference를 사용할 Parent family name인 "dialtacts" 상수.
     */
    static final String PREFS_DIALTACTS = "dialtacts";
    /**
     * PREFS_DIALTACTS 내부에서 사용될 Preference Key.
     */
    static final String PREF_FAVORITES_AS_CONTACTS = "favorites_as_contacts";
    /**
     * Favorites를 Contacts형태로 보여주는 지에 대한 Preference에 대한 기본값 True/False.
     */
    static final boolean PREF_FAVORITES_AS_CONTACTS_DEFAULT = false;
    /**
     * Message codes for mHandler's what field. The same numbers are written into mPrevRegiState to
     * remember the last registration step handled, and some double as popup ids for displayPopup.
     */
    public static final int DIALOG_FMC_REGISTRATED = 18;                          // FMC Registration Completed.
    public static final int DIALOG_FMC_RETRY_POPUP = 19;                         // FMC Issue Happened.
    public static final int DIALOG_WIFI_DISABLED = 20;                         // Wi-Fi Disabled.
    public static final int DIALOG_NETWORK_CHANGED = 21;                         // Network state changed
    public static final int DONE_VCC_MEMBER_CHECK = 24;                          // VCC Member Check 완료에 대한 통보.
    public static final int DIALOG_FMC_REGISTRATED_FAILE = 41;
    public static final int DIALOG_WIFI_START_CONNECT = 42;
    public static final int DIALOG_FMC_DEREGISTRATED = 43;
    public static final int DIALOG_FMC_FAILED_POPUP = 44;
    public static final int DIALOG_SESSION_PING_REGSTART_POPUP = 30;
    public static final int DIALOG_SESSION_PING_REGSTOP_POPUP = 31;
    public static final int DIALOG_WIFI_CONNECTING_PROGRESS_POPUP = 13;
    public static final int DIALOG_WIFI_CONNECTED = 14;
    public static final int DIALOG_WIFI_RETRY_POPUP = 15;
    public static final int DIALOG_FMC_REGISTRATION_PROGRESS_POPUP = 16;        // FMC Register Start.

    /**
     * Public static record of the last handler step; 0 until the first such message. Not every
     * case writes it: DIALOG_FMC_REGISTRATED leaves it as it was, and DIALOG_NETWORK_CHANGED
     * writes it only when the VoIP setting is 1.
     */
    public static int mPrevRegiState = 0;


    /**
     * True between onResume and onPause; the registration-failure case shows its reason dialog
     * only while this is true.
     */
    public static boolean foreGround = false;
    /**
     * Gate read by connectNetworkNRegi. It is set true on the first start and resume after
     * creation, and recomputed in onPause by nextComponentCheck from the package of the top task's
     * activity.
     */
    public static boolean _retryNetworkState = true;
    /**
     * Assigned in onCreate only when provisioning succeeded and returned by getInstance; it keeps
     * the most recently created instance.
     */
    public static DialtactsActivity mDialtactsActivity;
    private ArmManager arm;
    /**
     * Assigned only on the provisioned path of onCreate; onStart and the handler cases read it.
     */
    private FMCApplication mPhoneApp;                                        // Base Application Object 주소값.
    private FrameLayout mMenuFrame;                                         // main layout
    private Toast mToast = null;                                            // Toast Object.
    /**
     * Dialog tracked by displayPopup; closePopup dismisses it and nulls it before another popup is
     * chosen.
     */
    private Dialog mPopup;                                                 // Dialog Object.
    /**
     * One progress dialog reused by showProgressDialog; dismissProgressDialog dismisses it and
     * sets it back to null so the next show creates a new one.
     */
    private ProgressDialog mProgress = null;                                // ProgressDialog Object.
    /**
     * Last message passed to showProgressDialog, kept even while paused; dismissProgressDialog
     * clears it.
     */
    private CharSequence mProgressMsg = null;                                // ProgressMessageBox Object.
    /**
     * True from onCreate until the end of the first onResume, so onStart and onResume reset
     * _retryNetworkState only for the first run after creation.
     */
    private boolean mCreateDialtacts = false;
    /**
     * One-shot value: setupFilterText stores it and getAndClearFilterText returns it and nulls it,
     * so each filter is consumed once.
     */
    private String mFilterText;
    /**
     * One-shot value: setupDialUri stores it and getAndClearDialUri returns it and nulls it.
     */
    private Uri mDialUri;
    /**
     * Set from intent_key_show_contact_on_call in onNewIntent. While true, onResume forces the
     * contacts tab, shows the contact title and locks the Setting and chat tabs, and Back or a
     * REMOVE_CALL broadcast returns to the call screen.
     */
    public boolean m_bViewContact = false;
    /**
     * Blind-transfer state as seen at the last onResume. The first resume that finds transfer on
     * forces the dialer tab; later resumes keep whatever tab was chosen. While set, a tap on
     * Setting does not switch content.
     */
    private boolean m_bTransferCall = false;
    /**
     * Last reason dialog built by CreateReasonDialog; the failure case dismisses it before
     * building the next, so failures do not stack.
     */
    NDialog fmcRegiDialog = null;

    /**
     * Package names checked in onCreate. An element's position is the ctype passed to
     * showCleanerDialog, whose switch picks the notice text for 0 or 1, and each name is also the
     * ExPreference key that hides its notice.
     */
    private final String[] CLAENER_APPS = {"com.naver.android.ncleaner", "com.cleanmaster.mguard"};

    /**
     * Finger Scan 수행 결과 플래그
     */
    private boolean m_bVegaVerified = false;

    /**
     * ---[ Local Handler ]------------------------------------------------------------------------
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread, because the field initializer creates the Handler during
        // construction on that thread. Codes with no case below are ignored. Cases cancel one
        // another's pending messages so that a later state, such as success, is not overwritten by
        // an earlier timer.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DIALOG_WIFI_CONNECTING_PROGRESS_POPUP:
                    mPrevRegiState = DIALOG_WIFI_CONNECTING_PROGRESS_POPUP;
                    // With the 3G state flag set this case only records the code. Otherwise it is
                    // the 30000 ms check armed by displayWiFiConnect.
                    if (!mPhoneApp.get3GState())
                    {
                        // Still no network after the wait: close the progress dialog and request
                        // the retry popup. displayPopup builds no dialog for that id, so the
                        // visible effect is cancelling the toast and closing mPopup.
                        if (!ConnectivityReceiver.getSingleton().isNetworkConnected()) {
                            dismissProgressDialog();
                            displayPopup(DIALOG_WIFI_RETRY_POPUP);
                        } else {
                            if (!FMCService.isImsRegistered()) {
                                // Remove before send so at most one registration message is
                                // queued, even if an earlier one is still pending.
                                mHandler.removeMessages(DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);
                                mHandler.sendEmptyMessage(DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);
                            }

                        }
                    }
                    break;
                // Wi-Fi is up; only the progress dialog is closed, and registration is driven by
                // other messages.
                case DIALOG_WIFI_CONNECTED:
                    mPrevRegiState = DIALOG_WIFI_CONNECTED;
                    dismissProgressDialog();
                    break;
                case DIALOG_WIFI_START_CONNECT:
                    mPrevRegiState = DIALOG_WIFI_START_CONNECT;
                    // Sent 100 ms after connectNetworkNRegi found no network. It checks again
                    // because the network may have come up meanwhile; if it has and IMS is not
                    // registered, it goes straight to the registration step.
                    if (!ConnectivityReceiver.getSingleton().isNetworkConnected()) {
                        displayWiFiConnect();
                    } else {
                        if (!FMCService.isImsRegistered()) {
                            mHandler.sendEmptyMessage(DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);
                        }
                    }
                    break;
                case DIALOG_FMC_REGISTRATED:
                    // Registration succeeded: cancel the pending connect timer, registration and
                    // failure messages so none of them reopens a dialog afterwards.
                    mHandler.removeMessages(DIALOG_WIFI_CONNECTING_PROGRESS_POPUP);
                    mHandler.removeMessages(DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);
                    mHandler.removeMessages(DIALOG_FMC_REGISTRATED_FAILE);
                    dismissProgressDialog();

                    break;
                case DIALOG_FMC_REGISTRATED_FAILE: {
                    dismissProgressDialog();
                    // Read but not used for any decision in this case.
                    boolean _networkState = ConnectivityReceiver.getSingleton().isNetworkConnected();

                    mPrevRegiState = DIALOG_FMC_REGISTRATED_FAILE;

                    // The reason is shown only in the foreground; in the background the failure is
                    // recorded in mPrevRegiState and nothing appears.
                    if (foreGround) {
                        String sMessage = "";
                        // msg.obj must be non-null; its toString() is the text shown in the
                        // dialog.
                        sMessage = msg.obj.toString();
                        if (fmcRegiDialog != null) {
                            fmcRegiDialog.dismiss();
                        }
                        // CreateReasonDialog shows the dialog itself and stores it in
                        // fmcRegiDialog; the local here is not used further.
                        Dialog dialog = CreateReasonDialog(sMessage);
                    }
                    break;
                }
                case DIALOG_NETWORK_CHANGED:
                    // Only a change to connected does anything; a message arriving while
                    // disconnected is ignored here.
                    if (ConnectivityReceiver.getSingleton().isNetworkConnected()) {
                        mHandler.removeMessages(DIALOG_WIFI_CONNECTING_PROGRESS_POPUP);
                        mHandler.removeMessages(DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);
                        mHandler.removeMessages(DIALOG_FMC_REGISTRATED_FAILE);
                        dismissProgressDialog();

                        // mPrevRegiState is updated only when the setting resolver's VoIP value is
                        // 1.
                        if (FMCApplication.getInstance().mSettingResolver.GetVoip() == 1) {
                            mPrevRegiState = DialtactsActivity.DIALOG_NETWORK_CHANGED;
                        }
                    }
                    break;
                case DIALOG_FMC_REGISTRATION_PROGRESS_POPUP:
                    // displayFMCRegistration cancels the toast and drops any further queued copies
                    // of this same message.
                    displayFMCRegistration();
                    mPrevRegiState = DIALOG_FMC_REGISTRATION_PROGRESS_POPUP;
                    break;
                case DIALOG_FMC_DEREGISTRATED:
                    mPrevRegiState = DIALOG_FMC_DEREGISTRATED;
                    break;
                case DIALOG_WIFI_DISABLED: {
                    // Wi-Fi was turned off: cancel the pending connect and registration steps
                    // before deciding whether to show the retry popup.
                    mHandler.removeMessages(DIALOG_WIFI_CONNECTING_PROGRESS_POPUP);
                    mHandler.removeMessages(DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);

                    dismissProgressDialog();

                    mPrevRegiState = DIALOG_WIFI_DISABLED;

                    // No retry popup while the 3G state flag is set.
                    if (!mPhoneApp.get3GState())
                    {
                        displayPopup(DIALOG_WIFI_RETRY_POPUP);
                    }


                    break;
                }
            }
        }
    };

    /**
     * A null intent builds a default launch: a new task (required when context is not an
     * Activity), clearing activities above an existing instance, kept out of recents, and opening
     * on the dialer tab. A non-null intent is started as given, so the caller supplies its own
     * flags and target.
     */
    public static void startDialtactsActivity(Context context, Intent intent) {
        NLog.d("startDialtactsActivity");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("intent_key_tab_index", DialtactsActivity.TAB_INDEX_DIALER);
            intent.setClass(context, DialtactsActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        NLog.d("==== onCreate() ====");

        /**
         * AutoProvisioning 수행 결과 확인 flag 처리 부분
         */
        boolean autoProvisioningResult = ProvisionPreference.getInstance().getProvisioningResult(this);
        // Everything below, including receiver registration, happens only when provisioning
        // succeeded. Otherwise the launcher starts and this activity finishes; onDestroy then
        // catches the IllegalArgumentException from unregistering a receiver that was never
        // registered.
        if (autoProvisioningResult == true) {
            // Published before the layout is built, so getInstance returns this instance from here
            // on.
            mDialtactsActivity = this;

            Intent intent = getIntent();
            // Rewrites a CALL_BUTTON launch before anything else reads the intent.
            fixIntent(intent);

            // FLAG_SECURE keeps this window out of screenshots and non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

            mPhoneApp = FMCApplication.getInstance();
            // Hands mHandler to the application object, which is how the message codes above reach
            // this screen.
            mPhoneApp.setDialtactsHandler(mHandler);

            _retryNetworkState = true;

            mCreateDialtacts = true;

            // requestWindowFeature must be called before setContentView, otherwise the platform
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dialer_activity);

            // Container into which selectTab puts the decor view of each tab's local activity.
            mMenuFrame = (FrameLayout) findViewById(R.id.fmc_tabcontent);


            // All six tabs share one listener, which tells them apart by view id.
            findViewById(R.id.tab_Organization).setOnClickListener(m_oTabClickListener);
            findViewById(R.id.tab_Dialer).setOnClickListener(m_oTabClickListener);
            findViewById(R.id.tab_Contacts).setOnClickListener(m_oTabClickListener);
            findViewById(R.id.tab_Recents).setOnClickListener(m_oTabClickListener);
            findViewById(R.id.tab_Setting).setOnClickListener(m_oTabClickListener);
            findViewById(R.id.tab_chat_list).setOnClickListener(m_oTabClickListener);

            // UC Enable Set
            boolean bEnableUC = ProvisionPreference.getInstance().isUcEnabled(this);
            // The chat tab and both scroll arrows are shown only when UC is enabled by
            // provisioning; with it off the arrows are hidden and get no listener.
            View oChatTabLayout = findViewById(R.id.tab_menu_chat);
            if(bEnableUC) {
                oChatTabLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.scroll_to_left).setVisibility(View.VISIBLE);
                findViewById(R.id.scroll_to_right).setVisibility(View.VISIBLE);
                findViewById(R.id.scroll_to_left).setOnClickListener(m_oScrollClickListener);
                findViewById(R.id.scroll_to_right).setOnClickListener(m_oScrollClickListener);
            } else {
                oChatTabLayout.setVisibility(View.GONE);
                findViewById(R.id.scroll_to_left).setVisibility(View.GONE);
                findViewById(R.id.scroll_to_right).setVisibility(View.GONE);
            }

            // When the contacts data is not marked as updated, asks the contacts app handler to
            // prepare a sync.
            if (!ContactsMain.isFMCDBUpdate()) {
                // DB 업데이트 요청
                ContactsMain.getApp().getAppHandler().sendEmptyMessage(ContactsMain.MSG_OEM_DB_SYNC_PREPARE);
            }

            // For dispatch incoming intent
            if (intent.getAction() != null &&
                    intent.getAction().equals(FMC_CONTACTS_ACTION_FILTER_CONTACTS)) {
                if (icicle == null) {
                    // This is done "if (icicle == null)" not only for performance but also
                    // for showing correct UI. In case SavedInstance exists, super.onCreate()
                    // will take care of restoring the exact view which user saw before.
                    setupFilterText(intent);
                }
            }

            // Listener on the singleton transfer manager: when blind transfer turns off, return to
            // the call screen and clear both call-mode flags. The anonymous class holds a
            // reference to this activity.
            CallBlindTransferManager.getSingleton().setBlindTransferManagerListener(new CallBlindTransferManager.CallBlindTransferListener() {
                @Override
                public void onBlindTransferStateChanged(boolean isBlindTransferOn) {
                    if (!isBlindTransferOn) {
                        backToCallScreen();
                    }
                }
            });

            // For each listed package that is not hidden by its preference key and is found on the
            // device, a notice is shown; when both apply, two dialogs open one after another.
            for (int i = 0; i < CLAENER_APPS.length; i++) {
                String sPackageName = CLAENER_APPS[i];
                boolean isHide = ExPreference.getInstance().isBooleanAsKey(this, sPackageName);
                if (!isHide) {
                    boolean isExist = NUtility.checkCleaner(this, sPackageName);
                    if (isExist) {
                        showCleanerDialog(i);
                    }
                }
            }


            // One receiver for the upgrade prompt, download completion and call removal. It is
            // registered here and unregistered in onDestroy, so it stays active while the activity
            // is paused or stopped.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.APP_UPGRADE");
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

            filter.addAction("android.intent.action.REMOVE_CALL");
            registerReceiver(mReceiver, filter);

        } else {
            // Not provisioned: start the launcher and finish, leaving mPhoneApp and the views
            // unset.
            Intent i = new Intent();
            i.setClass(this, FMCLauncherActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * 앱 업그레이드 다운로드 여부를 묻는 Dialog 표시
     */
    private void upgradeAppicationDialog() {
        // The title joins two string resources with a single space.
        String title = getString(R.string.fmc_popup_msg_title) + " " + getString(R.string.fmc_popup_msg_title_version_update);
        ExDialog oDialog = new ExDialog(this);
        oDialog.setTitle(title);
        oDialog.setMessage(R.string.fmc_popup_msg_new_version_info);
        oDialog.setPositiveButton(R.string.fmc_string_popup_btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The file name is the tail of the URL starting at the first occurrence of the
                    // marker string. If the marker is absent, indexOf returns -1, substring
                    // throws, and the catch only logs, so no download starts.
                    String downUrl = ProvisionPreference.getInstance().getDownloadUrl(DialtactsActivity.this);
                    m_sInstallFileName = downUrl.substring(downUrl.indexOf("NableFmc"));
                    NLog.e("m_sInstallFileName :" + m_sInstallFileName);

                    Uri uri = Uri.parse(downUrl);
                    DownloadManager downMgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle("Nable FMC");
                    request.setMimeType("application/vnd.android.package-archive");
                    // Saved under the public Downloads directory with that name; the receiver
                    // rebuilds the same path when the download completes.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, m_sInstallFileName);
                    long downloadID = downMgr.enqueue(request);
                    // Kept so the completion broadcast can be matched to this request; only the
                    // latest enqueue is remembered.
                    m_nDownloadId = downloadID;
                } catch (Exception e) {
                    NLog.e(e);
                }
            }
        });
        // No closes the dialog and does nothing else.
        oDialog.setNegativeButton(R.string.fmc_string_popup_btn_no, null);
        oDialog.showDialog();
    }


    /**
     * Builds a custom untitled dialog from na_dialog. ctype indexes CLAENER_APPS, so any value
     * other than 0 or 1 throws ArrayIndexOutOfBoundsException on the first line. The check toggle
     * writes the per-package hide flag on every tap, not on confirm.
     */
    public void showCleanerDialog(int ctype) {
        final String cleanerType = CLAENER_APPS[ctype];
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only Back or the confirm button close it; touches outside are ignored.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.na_dialog);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back closes the dialog without changing the hide flag; other keys are not
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialog != null) dialog.dismiss();
                    result = true;
                }
                return result;
            }
        });

        TextView btCheck = (TextView) mDialog.findViewById(R.id.nd_check_button);
        TextView btConfirm = (TextView) mDialog.findViewById(R.id.nd_confirm_button);
        TextView noticeMsg = (TextView) mDialog.findViewById(R.id.nd_notice_msg);
        // No default case: only the two known indices set a notice text.
        switch (ctype) {
            case 0:
                noticeMsg.setText(R.string.naver_cleaner_notice_msg);
                break;
            case 1:
                noticeMsg.setText(R.string.clean_master_notice_msg);
        }

        // The toggle always starts unselected; the dialog is only opened when the stored flag is
        // false, so the two agree.
        btCheck.setSelected(false);
        btCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                        // Each tap flips the stored flag, so an even number of taps leaves the
                        // notice enabled again.
                        ExPreference.getInstance().setBooleanAsKey(DialtactsActivity.this, cleanerType, false);
                    } else {
                        v.setSelected(true);
                        ExPreference.getInstance().setBooleanAsKey(DialtactsActivity.this, cleanerType, true);
                    }
                }
            }
        });
        // The dialog is stored as the button's tag and read back in the click handler.
        btConfirm.setTag(mDialog);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog mDialog = (Dialog) v.getTag();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }


    /**
     * Registration-failure popup (handler message 41): the reason with an OK button. It is kept in
     * fmcRegiDialog so the next failure dismisses it first.
     */
    private Dialog CreateReasonDialog(String reason) {
        // Reassigning the field keeps it pointing at the newest reason dialog for the next
        // dismissal.
        fmcRegiDialog = new NDialog(this, 1, getString(R.string.fmc_popup_msg_title), reason);
        fmcRegiDialog.setButton(0, getString(R.string.fmc_string_popup_btn_ok), null);
        fmcRegiDialog.show();
        // Returns the wrapped platform Dialog; fmcRegiDialog stays set after it is dismissed.
        return fmcRegiDialog.getDialog();
    }

    /**
     * Prompt shown by onResume when the settings table has no rows. Confirming or cancelling both
     * end on the Setting tab: other tab highlights are cleared, Setting is highlighted and
     * selectTab switches the content.
     */
    private Dialog CreateMoveSettingDialog() {
        String tTitle = getString(R.string.popup_title_setting);
        String tMessage = getString(R.string.popup_move_settings);
        NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
        dialog.setButton(0, getString(R.string.fmc_string_popup_btn_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.tab_Organization).setSelected(false);
                        findViewById(R.id.tab_Dialer).setSelected(false);
                        findViewById(R.id.tv_tab_Dialer).setSelected(false);
                        findViewById(R.id.tab_Recents).setSelected(false);
                        findViewById(R.id.tab_Setting).setSelected(true);
                        findViewById(R.id.tv_tab_Setting).setSelected(true);
                        findViewById(R.id.tv_tab_chat_list).setSelected(false);
                        // selectTab updates mCurrentIndex, so a later resume without a tab extra
                        // stays on Settings.
                        selectTab(DialtactsActivity.TAB_INDEX_SETTING, true);
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                findViewById(R.id.tab_Organization).setSelected(false);
                findViewById(R.id.tab_Dialer).setSelected(false);
                findViewById(R.id.tab_Recents).setSelected(false);
                findViewById(R.id.tab_Setting).setSelected(true);
                findViewById(R.id.tab_chat_list).setSelected(false);
                selectTab(DialtactsActivity.TAB_INDEX_SETTING, true);
            }
        });

        dialog.show();
        return dialog.getDialog();
    }


    public void connectNetworkNRegi() {

        // No effect unless _retryNetworkState is true and the VoIP setting is 1. Without a network
        // it posts DIALOG_WIFI_START_CONNECT after 100 ms; with a network and no IMS registration
        // it posts the registration message at once; already registered does nothing.
        if ((_retryNetworkState) && (FMCApplication.getInstance().mSettingResolver.GetVoip() == 1)) {
            if (!ConnectivityReceiver.getSingleton().isNetworkConnected()) {
                mHandler.sendEmptyMessageDelayed(DIALOG_WIFI_START_CONNECT, 100);
            } else {
                if (!FMCService.isImsRegistered()) {
                    mHandler.sendEmptyMessage(DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; checkLastActivityForFingerScan decides whether a scan is needed.
        checkFingerScan();

        // Clears the warning flag that CreateRegiConnectFailedPopup sets on the application.
        mPhoneApp.setShowWarningPopup(false);

        if (mCreateDialtacts) {
            _retryNetworkState = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Provisioning lost since creation: finish and kill the process, so nothing after this
        // runs.
        if (ProvisionPreference.getInstance().getProvisioningResult(this) == false) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }else{

        // IMS 등록은 0.5초 뒤에 시작한다.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Checked when the delayed message fires, not at resume time, so an IMS start
                // triggered elsewhere during the delay is not repeated.
                if(FMCService.isImsStarted())
                    NLog.d("IMS is already started");
                else
                    FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);

            }
        }.sendEmptyMessageDelayed(0, 500);

        // No settings row, or no cursor at all, means setup is incomplete; the dialog sends the
        // user to the Setting tab.
        Cursor cursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN_EXT, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            CreateMoveSettingDialog();
        }
        // The cursor is only used for its row count and is closed right away.
        if (cursor != null) {
            cursor.close();
        }

        boolean widget = false;
        Intent intent = getIntent();
        // Widget add or delete launches skip the launcher redirect below; setupContactsTab turns
        // the same actions into list-widget intents.
        if (intent.getAction() != null && (intent.getAction().equals("com.britedor.nxerfmc.contacts.action.TAB_WIDGET_ADD") || intent.getAction().equals("com.britedor.nxerfmc.contacts.action.TAB_WIDGET_DEL"))) {
            widget = true;
        }

        // The first resume that sees transfer on forces the dialer tab; later resumes keep the
        // chosen tab. FLAG_SHOW_WHEN_LOCKED lets this screen appear over the lock screen during
        // transfer and is removed otherwise.
        if (CallBlindTransferManager.getSingleton().isBlindTransferOn()) {
            if (!m_bTransferCall)
                mCurrentIndex = 0; // display to dialer tab
            m_bTransferCall = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            m_bTransferCall = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // A call is active but this screen was not opened for transfer or contact view, so the
        // in-call screen is brought back.
        if (!FMCApplication.getInstance().isFMCCallIDLE() && !m_bTransferCall && !m_bViewContact) {
            FMCApplication.getInstance().showInCallScreen();
        }

        // The launcher is started but, unlike the provisioning check in onCreate, this activity is
        // not finished.
        if (!widget && !FMCApplication.getInstance().isFMCallEnabled() && !FMCApplication.isLauncher) {
            Intent i = new Intent();
            i.setClass(this, FMCLauncherActivity.class);
            startActivity(i);
        }

        // The title bar is shown only in transfer or contact-view mode; transfer takes precedence
        // when both flags are set.
        if (m_bTransferCall) {
            visibleTitleForTransfer();
        } else if (m_bViewContact) {
            visibleTitleForViewContact();
        } else {
            hideTitleLayout();
        }

        // Clear every tab and label highlight; the pair for mCurrentIndex is set again below.
        findViewById(R.id.tab_Organization).setSelected(false);
        findViewById(R.id.tab_Dialer).setSelected(false);
        findViewById(R.id.tv_tab_Organization).setSelected(false);
        findViewById(R.id.tv_tab_Dialer).setSelected(false);
        findViewById(R.id.tab_Recents).setSelected(false);
        findViewById(R.id.tv_tab_Recents).setSelected(false);
        findViewById(R.id.tab_Contacts).setSelected(false);
        findViewById(R.id.tv_tab_Contacts).setSelected(false);
        findViewById(R.id.tab_chat_list).setSelected(false);
        findViewById(R.id.tv_tab_chat_list).setSelected(false);

        findViewById(R.id.tab_Setting).setSelected(false);
        findViewById(R.id.tv_tab_Setting).setSelected(false);


        // Transfer and contact-view modes lock the Setting and chat tabs, and contact view also
        // forces the contacts tab. Normal mode unlocks them and restores the dialer tab's
        // background.
        if (m_bTransferCall) {
            findViewById(R.id.tab_Setting).setEnabled(false);
            findViewById(R.id.tab_chat_list).setEnabled(false);
        } else if (m_bViewContact) {
            mCurrentIndex = TAB_INDEX_CONTACTS;
            findViewById(R.id.tab_Setting).setEnabled(false);
            findViewById(R.id.tab_chat_list).setEnabled(false);
        } else {
            //탭 락상태 해제한다.
            findViewById(R.id.tab_chat_list).setEnabled(true);
            findViewById(R.id.tab_Setting).setEnabled(true);
            findViewById(R.id.tab_Dialer).setBackgroundResource(R.drawable.ic_tab_dialer);
            findViewById(R.id.tab_Dialer).setEnabled(true);
        }

        // The extra wins over the stored index. onPause removes the extra, so a later resume
        // without a new intent falls back to mCurrentIndex. Example: launched with 1 opens
        // Recents; after pause and resume the extra is gone, mCurrentIndex is 1, and Recents shows
        // again.
        int tabIndex = intent.getIntExtra("intent_key_tab_index", TAB_INDEX_DEFAULT);
        if (tabIndex == TAB_INDEX_DEFAULT) {
            tabIndex = mCurrentIndex;
        }
        // The tab content is rebuilt on every resume, even when the tab did not change.
        selectTab(tabIndex, true);
        // Assigned here as well because selectTab sets it only when an Intent was built; an index
        // with no setup method, such as 7, is still stored.
        mCurrentIndex = tabIndex;

        // Favorites (2) and unknown indices match no branch, so no tab is highlighted for them.
        if (mCurrentIndex == TAB_INDEX_DIALER) {
            findViewById(R.id.tab_Dialer).setSelected(true);
            findViewById(R.id.tv_tab_Dialer).setSelected(true);
        } else if (mCurrentIndex == TAB_INDEX_ORG) {
            findViewById(R.id.tab_Organization).setSelected(true);
            findViewById(R.id.tv_tab_Organization).setSelected(true);
        } else if (mCurrentIndex == TAB_INDEX_RECENTS) {
            findViewById(R.id.tab_Recents).setSelected(true);
            findViewById(R.id.tv_tab_Recents).setSelected(true);
        } else if (mCurrentIndex == TAB_INDEX_CONTACTS) {
            findViewById(R.id.tab_Contacts).setSelected(true);
            findViewById(R.id.tv_tab_Contacts).setSelected(true);
        } else if (mCurrentIndex == TAB_INDEX_SETTING) {
            findViewById(R.id.tab_Setting).setSelected(true);
            findViewById(R.id.tv_tab_Setting).setSelected(true);
        } else if (mCurrentIndex == TAB_INDEX_CHAT_LIST) {
            findViewById(R.id.tab_chat_list).setSelected(true);
            findViewById(R.id.tv_tab_chat_list).setSelected(true);
        }

        // From here until onPause, popups and progress dialogs may be shown.
        isPaused = false;

        // Already registered: any progress dialog left from the registration chain is closed.
        if (FMCService.isImsRegistered()) {
            dismissProgressDialog();
        }

        // Only the first resume after creation resets the retry gate; onPause recomputes it from
        // the top task.
        if (mCreateDialtacts) {
            _retryNetworkState = true;
        }

        mCreateDialtacts = false;

        foreGround = true;

        // onPause sets the current foreground activity back to null.
        CurrentActivityManager.setCurrentForegroundActivity(this);

        boolean enableNetwork = NetworkUtil.checkNetworkEnable(this);
        boolean isOffNetwork = false;


        // mEnabledNetwork holds the previous resume's result, so the notice shows only on a change
        // from enabled to disabled. Example: a resume with network stores true; a later resume
        // without network sets isOffNetwork, shows the dialog and stores false; a further resume
        // still offline shows nothing.
        if (!enableNetwork & mEnabledNetwork) {
            isOffNetwork = true;

        }
        if (enableNetwork) {
            mEnabledNetwork = true;
        } else {
            if (isOffNetwork) {
                new ExDialog(this).showDialog(R.string.notice, R.string.dialog_fail_connect_to_server_network, R.string.fmc_string_popup_btn_ok);
            }
            mEnabledNetwork = false;
        }
        }
    }

    /**
     * Requires a scan only when the previous foreground activity is one of the listed screens, or
     * the in-call screen left more than 2000 ms after g_nLastCallTimeForFingerScan. A null
     * activity or any other class gives false. Example: in-call with the last call time 1500 ms
     * ago gives false; 2500 ms ago gives true.
     */
    private boolean checkLastActivityForFingerScan() {
        final int terminateTime = 2000;
        Activity last = CurrentActivityManager.getLastForegroundActivity();
        if (last != null) {
            String sActivityName = last.getClass().getName();
            if (sActivityName.equals(FMCLauncherActivity.class.getName())
                    || sActivityName.equals(DialtactsActivity.class.getName())
                    || sActivityName.equals(RecentCallsListActivity.class.getName())
                    || sActivityName.equals(ChatListActivity.class.getName())
                    || sActivityName.equals(ContactsListActivity.class.getName())
                    || sActivityName.equals(OEMContactsListActivity.class.getName())
                    || sActivityName.equals(SettingActivity.class.getName())
                    || (sActivityName.equals(InCallActivity.class.getName()) && System.currentTimeMillis() - FMCApplication.g_nLastCallTimeForFingerScan > terminateTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Samsung / VEGA Finger Scan을 수행한다.
     */
    private void checkFingerScan() {
        // Nothing happens unless the previous screen qualifies and finger scan is enabled in
        // ExPreference; the branch is chosen by a substring of Build.BRAND plus API 17 or later.
        if (checkLastActivityForFingerScan()) {
            boolean bFingerScan = ExPreference.getInstance().isFingerScan(this);
            if (Build.BRAND.contains("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && bFingerScan) {
                try {
                    // A new SpassFingerprint is created on each check, and its identify dialog
                    // reports to mSamsungFingerScanListener. Any exception from the library is
                    // logged and the scan is skipped, leaving the screen open.
                    mSpassFingerprint = new SpassFingerprint(this);
                    boolean isRegisteredFinger = mSpassFingerprint.hasRegisteredFinger();
                    if (isRegisteredFinger) {
                        mSpassFingerprint.startIdentifyWithDialog(this, mSamsungFingerScanListener, true);
                    }
                } catch (Exception e) {
                    NLog.e(e);
                }
            } else if (Build.BRAND.contains("VEGA") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !m_bVegaVerified && bFingerScan) {
                try {
                    boolean supportFinger = FingerScanUtils.isDeviceSupportFingerScan(getApplicationContext());
                    if (supportFinger) {
                        if (FingerScanUtils.isEnrolled(getApplicationContext())) {
                            // Enrolled devices verify in VegaFingerScanActivity, whose result
                            // arrives in onActivityResult; otherwise an enroll dialog fragment is
                            // shown instead.
                            startActivityForResult(new Intent(this, VegaFingerScanActivity.class), REQUEST_TYPE_VEGA_FINGERSCAN);
                        } else {
                            VegaEnrollFragment enrollDialogFragment = VegaEnrollFragment.newInstnace();
                            enrollDialogFragment.show(getFragmentManager(), "tag");
                        }
                    }
                } catch (Exception e) {
                    NLog.e(e);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TYPE_VEGA_FINGERSCAN) {
            // Result codes other than OK and CANCELED leave m_bVegaVerified false, so the next
            // onStart asks again.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    m_bVegaVerified = true;
                    break;
                case Activity.RESULT_CANCELED:
                    finish();
                    break;
            }
        }
    }

    /**
     * Shows the title bar with only its text; the two text buttons and the star are hidden.
     * visibleTitleForViewContact differs only in the string shown.
     */
    private void visibleTitleForTransfer() {
        findViewById(R.id.fmc_title).setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.fmcTitleText);
        tv.setText(R.string.popup_title_blindtransfer);
        findViewById(R.id.fmcTitleTextButton1Text).setVisibility(View.GONE);
        findViewById(R.id.fmcTitleTextButton2Text).setVisibility(View.GONE);
        findViewById(R.id.fmcTitleStarButton).setVisibility(View.GONE);
    }

    private void visibleTitleForViewContact() {
        findViewById(R.id.fmc_title).setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.fmcTitleText);
        tv.setText(R.string.menu_contactView);
        findViewById(R.id.fmcTitleTextButton1Text).setVisibility(View.GONE);
        findViewById(R.id.fmcTitleTextButton2Text).setVisibility(View.GONE);
        findViewById(R.id.fmcTitleStarButton).setVisibility(View.GONE);
    }

    private void hideTitleLayout() {
        // Normal mode: the title bar is hidden and takes no space.
        findViewById(R.id.fmc_title).setVisibility(View.GONE);
    }

    /**
     * 타이틀 영역의 버튼이 클릭 되었을 때 처리 함수.
     * R.id.fmcTitleBackbutton 버튼은 통화 화면으로 돌아간다.
     */
    public void onTitleButtonClicked(View view) {
        // View ids other than the back button are ignored.
        switch (view.getId()) {
            case R.id.fmcTitleBackbutton:
                backToCallScreen();
                break;
        }
    }

    /**
     * Shared exit from transfer and contact-view modes: showing the in-call screen and clearing
     * both flags makes the next onResume restore the normal tabs.
     */
    private void backToCallScreen() {
        NLog.i("stopBlindTransfer");
        FMCApplication.getInstance().showInCallScreen();
        m_bTransferCall = false;
        m_bViewContact = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forces the VEGA branch of checkFingerScan to verify again on the next start.
        m_bVegaVerified = false;

        // Dropping the tab extra makes the next resume keep mCurrentIndex instead of jumping back
        // to the launch tab.
        getIntent().removeExtra("intent_key_tab_index");
        isPaused = true;
        // Recomputed here because the pause may come from another app taking the foreground.
        nextComponentCheck(this);

        foreGround = false;

        CurrentActivityManager.setCurrentForegroundActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mReceiver is always non-null, so an unregister is always tried; the catch covers the
        // unprovisioned path where it was never registered.
        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // onCreate에서 등록되지 않은 경우
                NLog.e(e);
            }
        }
    }

    /**
     * Explicitly set the call log data, type and "call_key" extra
     * for the CALL_BUTTON action
     */
    private void fixIntent(Intent intent) {
        if ("com.britedor.nxerfmc.android.intent.action.CALL_BUTTON".equals(intent.getAction())) {

            intent.setDataAndType(CallLog.Calls.CONTENT_URI, "vnd.android.cursor.dir/calls");

            intent.putExtra("call_key", true);

            // setIntent makes later getIntent calls, in onResume and setupContactsTab, see the
            // rewritten data, type and extra.
            setIntent(intent);
        }
    }

    /**
     * Method of selecting a specific Tab Item.
     */
    private void selectTab(int index, boolean tabSelect) {
        // tabSelect is only logged and passed on; onSelectTab decides the Intent. A null Intent,
        // from an unknown index, leaves the frame and mCurrentIndex unchanged.
        NLog.d("=== selectTab " + index + ", " + tabSelect);

        Intent intent = onSelectTab(index, tabSelect);

        if (intent != null) {
            // removeAllViewsInLayout removes the old tab view without requesting a layout pass;
            // the addView below requests one.
            mMenuFrame.removeAllViewsInLayout();
            // The LocalActivityManager keys each tab's activity by the tag from activityTagID; the
            // decor view of that activity is what appears in the frame.
            View view = getLocalActivityManager().startActivity(activityTagID(index), intent).getDecorView();
            // -1 equals MATCH_PARENT, so width and height both fill the frame.
            mMenuFrame.addView(view, new ViewGroup.LayoutParams(-1,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mCurrentIndex = index;
        }
    }

    /**
     * TAB_INDEX_ORG opens ContactsListActivity through setupContactsTab, while TAB_INDEX_CONTACTS
     * opens OEMContactsListActivity. Unknown indices return null.
     */
    private Intent onSelectTab(int index, boolean tabSelect) {
        HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.menu_layout);
        Intent intent = null;
        switch (index) {
            case TAB_INDEX_DIALER:
                intent = setupDialerTab();
                // Dialer is the first tab, so the tab bar scrolls back to its start.
                sv.scrollTo(0, 0);
                break;
            case TAB_INDEX_RECENTS:
                intent = setupCallLogTab();
                break;
            case TAB_INDEX_FAVORITES:
                intent = setupFavoritesTab();

                break;
            case TAB_INDEX_ORG:
                intent = setupContactsTab();

                break;
            case TAB_INDEX_CONTACTS:
                intent = setupOEMContactTab();
                break;
            case TAB_INDEX_SETTING:

                intent = setupSettingTab();
                // HorizontalScrollView.scrollTo clamps to the largest valid offset, so scrolling
                // to the view's right edge reaches the end of the bar, where Setting sits.
                sv.scrollTo(sv.getRight(), 0);
                break;
            case TAB_INDEX_CHAT_LIST:
                intent = setupChatListTab();
                break;
        }

        return intent;
    }

    /**
     * Create a Dialer Tab Item's setting.
     *
     * @return Intent Class(KeypadActivity).
     */
    private Intent setupDialerTab() {
        // Explicit class plus a custom action, which KeypadActivity can read.
        final Intent intent = new Intent("com.britedor.nxerfmc.phone.action.KEYPAD");
        intent.setClass(this, KeypadActivity.class);
        return intent;
    }

    /**
     * Create a Setting Tab Item's setting.
     *
     * @return Intent Class(SettingActivity).
     */
    private Intent setupSettingTab() {
        final Intent intent = new Intent("com.britedor.nxerfmc.phone.action.SETTING");
        intent.setClass(this, SettingActivity.class);
        return intent;
    }

    /**
     * Create a CallLog Tab Item's setting.
     *
     * @return Intent Class(RecentCallsListActivity).
     */
    private Intent setupCallLogTab() {

        final Intent intent = new Intent("com.britedor.nxerfmc.phone.action.RECENT_CALLS_MAIN");
        // The extra 0 selects the first call-log type inside RecentCallsListActivity.
        intent.putExtra("intent_key_call_logtype_index", 0);
        intent.setClass(this, RecentCallsListActivity.class);

        return intent;
    }

    /**
     * Create a Contacts Tab Item's setting.
     *
     * @return Intent Class(ContactsListActivity).
     */
    private Intent setupContactsTab() {
        // Reads the activity's current intent, which onNewIntent replaces. Widget add or delete
        // actions produce intents with an action but no class, so they resolve through intent
        // filters; the default case targets ContactsListActivity explicitly.
        final Intent i = getIntent();
        Intent intent;

        if (i.getAction() != null && i.getAction().equals("com.britedor.nxerfmc.contacts.action.TAB_WIDGET_ADD")) {
            intent = new Intent("com.britedor.nxerfmc.contacts.action.LIST_WIDGET_ADD");
        } else if (i.getAction() != null && i.getAction().equals("com.britedor.nxerfmc.contacts.action.TAB_WIDGET_DEL")) {
            intent = new Intent("com.britedor.nxerfmc.contacts.action.LIST_WIDGET_DEL");
        } else {
            intent = new Intent("com.britedor.nxerfmc.contacts.action.LIST_DEFAULT");
            intent.setClass(this, ContactsListActivity.class);
        }

        return intent;
    }

    /**
     * Create a Favorites Tab Item's setting.
     *
     * @return Intent Class(ContactsListActivity).
     */
    private Intent setupFavoritesTab() {
        // Same activity as the organization tab, told apart by the LIST_STREQUENT action.
        final Intent intent = new Intent("com.britedor.nxerfmc.contacts.action.LIST_STREQUENT");
        intent.setClass(this, ContactsListActivity.class);
        return intent;
    }

    /**
     * Create a OEM Contacts Tab Item's setting.
     *
     * @return Intent Class(OEMContactsListActivity).
     */
    private Intent setupOEMContactTab() {

        final Intent intent = new Intent("com.britedor.nxerfmc.oem.contacts.action.LIST_DEFAULT");
        intent.setClass(this, OEMContactsListActivity.class);

        return intent;
    }

    private Intent setupChatListTab() {
        // No action is set; only the explicit class selects ChatListActivity.
        final Intent intent = new Intent();
        intent.setClass(this, ChatListActivity.class);
        return intent;
    }

    @Override
    public void onNewIntent(Intent newIntent) {

        // The finish extra records in ExPreference that the app finished, finishes, and kills the
        // process, so nothing after it runs.
        boolean bFinished = newIntent.getBooleanExtra("intent_key_finish_application", false);

        if (bFinished) {
            NLog.d("=== set app finished true");
            ExPreference.getInstance().setAppFinished(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // A new intent without the extra turns contact-view mode off again.
        m_bViewContact = newIntent.getBooleanExtra("intent_key_show_contact_on_call", false);


        // onResume follows onNewIntent and reads this intent's tab extra and action.
        setIntent(newIntent);

        fixIntent(newIntent);
        Uri uri = newIntent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme.equals("dial")) {
                String phoneNumber = uri.getSchemeSpecificPart();
            }
        }
        final String action = newIntent.getAction();
        // The filter action takes priority; otherwise DIAL actions, or VIEW actions with a tel:
        // URI, store the URI for getAndClearDialUri.
        if (action != null && action.equals(FMC_CONTACTS_ACTION_FILTER_CONTACTS)) {
            setupFilterText(newIntent);
        } else if (isDialIntent(newIntent)) {
            setupDialUri(newIntent);
        }
    }

    /**
     * True for the app's DIAL action, or for its VIEW action with a tel: URI. Any other action or
     * scheme, a null action, or VIEW without data gives false.
     */
    private boolean isDialIntent(Intent intent) {
        final String action = intent.getAction();
        if ("com.britedor.nxerfmc.android.intent.action.DIAL".equals(action)) {
            return true;
        }
        if ("com.britedor.nxerfmc.android.intent.action.VIEW".equals(action)) {
            final Uri data = intent.getData();
            if (data != null && "tel".equals(data.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the pending filter once; later calls return null until a new filter intent arrives.
     */
    public String getAndClearFilterText() {
        String filterText = mFilterText;
        mFilterText = null;
        return filterText;
    }

    private void setupFilterText(Intent intent) {

        // If the intent was relaunched from history, don't apply the filter text.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        final String filter = intent.getStringExtra("com.android.contacts.extra.FILTER_TEXT");

        // An empty or absent extra leaves any previously stored filter in place.
        if (filter != null && filter.length() > 0) {
            mFilterText = filter;
        }
    }

    public Uri getAndClearDialUri() {
        Uri dialUri = mDialUri;
        mDialUri = null;
        return dialUri;
    }

    private void setupDialUri(Intent intent) {
        // If the intent was relaunched from history, don't apply the dial uri.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        // Stores null when the intent has no data, which replaces any earlier pending URI.
        mDialUri = intent.getData();
    }

    /**
     * onBackPressed에 발생하는 Back-key 동작을 정의한다.
     */
    @Override
    public void onBackPressed() {
        NLog.d("onBackPressed isTaskRoot: " + isTaskRoot());
        // In transfer or contact-view mode, Back returns to the call instead of leaving the
        // screen.
        if (CallBlindTransferManager.getSingleton().isBlindTransferOn() || m_bViewContact) {
            backToCallScreen();
        } else {
            // As task root the whole task moves to the background instead of finishing, so this
            // activity and its tab activities stay alive.
            if (isTaskRoot()) {
                moveTaskToBack(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 현재 탭의 로컬 액티비티에 옵션 메뉴 생성을 위임한다.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu object can be reused, so it is cleared before the current tab's activity fills
        // it.
        menu.clear();
        final Activity act = getLocalActivityManager().getActivity(activityTagID(mCurrentIndex));
        // Delegation happens only when a child activity exists for the current tag; with none the
        // menu stays empty but is still shown.
        if (act != null && act != this) {
            act.onCreateOptionsMenu(menu);
        }
        return true;
    }


    /**
     * onPrepareOptionsMenu에서는 버튼 표시 제어를 현재 탭의 로컬 액티비티에 위임한다.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final Activity act = getLocalActivityManager().getActivity(activityTagID(mCurrentIndex));
        if (act != null && act != this) {
            act.onPrepareOptionsMenu(menu);
        }
        // Returns true whatever the child returns, so the menu is always allowed to show.
        return true;
    }

    /**
     * onOptionsItemSelected에서는 실제 버튼을 눌렀을 경우의 이벤트에 대한 처리를 하고 있다.
     * 버튼에 대한 이벤트는 탭의 Index를 가져와서 액티비티가 가지고 있는 {@link #onOptionsItemSelected} 호출하도록 한다.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Activity act = getLocalActivityManager().getActivity(activityTagID(mCurrentIndex));
        if (act != null && act != this) {
            // The child's return value is ignored and the item always counts as handled here.
            act.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the menu key is treated specially; every other key goes through the default
        // dispatch.
        boolean handle = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                // 반복 입력된 메뉴 키는 소비한다.
                if (event.getRepeatCount() >= 1) {
                    handle = true;
                } else {
                    handle = super.dispatchKeyEvent(event);
                }
                break;
            default:
                handle = super.dispatchKeyEvent(event);
                break;
        }

        return handle;
    }

    /**
     * The tag strings key the LocalActivityManager's activities. TAB_INDEX_FAVORITES and unknown
     * indices all map to the empty string and would share that tag.
     */
    private String activityTagID(int index) {
        String str = "";
        switch (index) {
            case TAB_INDEX_DIALER:
                str = "TAB_INDEX_DIALER";
                break;
            case TAB_INDEX_RECENTS:
                str = "TAB_INDEX_RECENTS";
                break;
            case TAB_INDEX_ORG:
                str = "TAB_INDEX_ORG";
                break;
            case TAB_INDEX_CONTACTS:
                str = "TAB_INDEX_CONTACTS";
                break;
            case TAB_INDEX_SETTING:
                str = "TAB_INDEX_SETTING";
                break;
            case TAB_INDEX_CHAT_LIST:
                str = "TAB_INDEX_CHAT_LIST";
                break;
        }
        return str;
    }

    /**
     * Load to this activity
     */
    public static DialtactsActivity getInstance() {
        return mDialtactsActivity;
    }

    public void setDigitText(String strText) {
    }


    /**
     * A tap on the tab already shown is ignored through checkCurrentIndex. Otherwise every tab and
     * label highlight is cleared, the content switches, and then the tapped tab and its label are
     * highlighted.
     */
    View.OnClickListener m_oTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (checkCurrentIndex(view)) {
                findViewById(R.id.tab_Organization).setSelected(false);
                findViewById(R.id.tab_Dialer).setSelected(false);
                findViewById(R.id.tab_Contacts).setSelected(false);
                findViewById(R.id.tab_Recents).setSelected(false);
                findViewById(R.id.tab_Setting).setSelected(false);
                findViewById(R.id.tab_chat_list).setSelected(false);
                findViewById(R.id.tv_tab_Organization).setSelected(false);
                findViewById(R.id.tv_tab_Dialer).setSelected(false);
                findViewById(R.id.tv_tab_Contacts).setSelected(false);
                findViewById(R.id.tv_tab_Recents).setSelected(false);
                findViewById(R.id.tv_tab_Setting).setSelected(false);
                findViewById(R.id.tv_tab_chat_list).setSelected(false);

                switch (view.getId()) {
                    case R.id.tab_Dialer:

                        selectTab(TAB_INDEX_DIALER, true);

                        break;

                    case R.id.tab_Recents:

                        selectTab(TAB_INDEX_RECENTS, true);

                        break;
                    case R.id.tab_chat_list:
                        selectTab(TAB_INDEX_CHAT_LIST, true);
                        break;
                    case R.id.tab_Organization:

                        selectTab(TAB_INDEX_ORG, true);

                        break;
                    case R.id.tab_Contacts:

                        selectTab(TAB_INDEX_CONTACTS, true);
                        break;
                    case R.id.tab_Setting:
                        // While m_bTransferCall is set, the Setting content is not switched even
                        // though the highlight still moves.
                        if (!m_bTransferCall) {
                            selectTab(TAB_INDEX_SETTING, true);
                        }
                        break;
                }

                // findViewById with the tapped view's own id returns the tapped tab.
                findViewById(view.getId()).setSelected(true);

                switch (view.getId()) {
                    case R.id.tab_Dialer:

                        findViewById(R.id.tv_tab_Dialer).setSelected(true);
                        break;

                    case R.id.tab_Recents:

                        findViewById(R.id.tv_tab_Recents).setSelected(true);
                        break;
                    case R.id.tab_chat_list:
                        findViewById(R.id.tv_tab_chat_list).setSelected(true);
                        break;
                    case R.id.tab_Organization:

                        findViewById(R.id.tv_tab_Organization).setSelected(true);
                        break;
                    case R.id.tab_Contacts:

                        findViewById(R.id.tv_tab_Contacts).setSelected(true);
                        break;
                    case R.id.tab_Setting:
                        findViewById(R.id.tv_tab_Setting).setSelected(true);
                        break;
                }

            }
        }
    };

    public boolean checkCurrentIndex(View view) {

        // False only when the tapped tab is already current; any id not listed gives true.
        switch (view.getId()) {
            case R.id.tab_Dialer:
                if (mCurrentIndex == TAB_INDEX_DIALER)
                    return false;
                break;
            case R.id.tab_Recents:
                if (mCurrentIndex == TAB_INDEX_RECENTS)
                    return false;
                break;
            case R.id.tab_chat_list:
                if (mCurrentIndex == TAB_INDEX_CHAT_LIST)
                    return false;
                break;
            case R.id.tab_Organization:
                if (mCurrentIndex == TAB_INDEX_ORG)
                    return false;
                break;
            case R.id.tab_Contacts:
                if (mCurrentIndex == TAB_INDEX_CONTACTS)
                    return false;
                break;
            case R.id.tab_Setting:
                if (mCurrentIndex == TAB_INDEX_SETTING)
                    return false;
                break;
        }

        return true;
    }

    /**
     * Global Popup Dialog를 Display한다.
     *
     * @param id Popup ID
     */
    private void displayPopup(int id) {

        // Skipped entirely while paused, so the request is dropped rather than queued. Any toast
        // is cancelled and the previous popup closed before one is chosen.
        if (!isPaused) {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
            closePopup();

            Dialog dialog = null;
            // Only DIALOG_FMC_FAILED_POPUP has a builder, and it returns null, so mPopup is not
            // replaced.
            switch (id) {

                case DIALOG_WIFI_RETRY_POPUP:
                    break;
                case DIALOG_FMC_RETRY_POPUP:
                    break;
                case DIALOG_FMC_FAILED_POPUP:
                    dialog = CreateRegiConnectFailedPopup();
                    break;
            }

            if (dialog != null) {
                mPopup = dialog;
            }
        }
    }

    /**
     * Popup을 종료시킨다.
     */
    private void closePopup() {
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    /**
     * 등록 실패에 대한 전역 에러 팝업을 띄우고 VoIP 설정을 끈다.
     *
     * @return 항상 null.
     */

    private Dialog CreateRegiConnectFailedPopup() {
        dismissProgressDialog();

        String tMessage = getString(R.string.fmc_popup_msg_service_fmc_fail);
        // The error popup is requested through GlobalPopupActivity with the application context
        // rather than this activity.
        GlobalPopupActivity.CreateErrPopUp(getApplicationContext(), R.string.fmc_popup_msg_title_wifi_connect_failed, tMessage, "");

        FMCApplication.getInstance().setShowWarningPopup(true);
        // With VoIP set to 0, connectNetworkNRegi no longer starts the connect chain until the
        // setting is 1 again.
        FMCApplication.getInstance().mSettingResolver.SetVoip(0);

        return null;
    }


    /**
     * FMC Registration Process.
     */
    private void displayFMCRegistration() {
        NLog.d("displayFMCRegistration()");
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        // Removing queued copies stops repeated sends from running this step again.
        mHandler.removeMessages(DialtactsActivity.DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);
    }

    /**
     * Wi-Fi Connection Process.
     */
    private void displayWiFiConnect() {

        // Asks for Wi-Fi to be enabled, then arms a 30000 ms check handled by the
        // connecting-progress case; removing first restarts the timer instead of queuing a second
        // one.
        FMCManager.getSingleton().fmEnableWifi(true);

        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mHandler.removeMessages(DialtactsActivity.DIALOG_WIFI_CONNECTING_PROGRESS_POPUP);
        mHandler.sendEmptyMessageDelayed(DialtactsActivity.DIALOG_WIFI_CONNECTING_PROGRESS_POPUP, 30000);


    }

    /**
     * Progress Dailog Box에 대한 오픈 작업.
     *
     * @param message ProgressDialog에 출력될 문구.
     */
    public void showProgressDialog(CharSequence message) {
        // The message is stored even while paused, but nothing is shown then. The first call
        // creates an indeterminate, non-cancelable dialog; later calls reuse it, update the text
        // and show it again. The text is wrapped in white font markup and parsed as HTML, so a
        // null message shows nothing.
        mProgressMsg = message;
        if (!isPaused) {
            if (mProgress == null && mProgressMsg != null) {
                mProgress = ProgressDialog.show(this, null, Html.fromHtml("<font color=#ffffff>" + message + "</font>"), true, false);
            } else {
                if (mProgress != null && mProgressMsg != null) {
                    mProgress.setMessage(Html.fromHtml("<font color=#ffffff>" + message + "</font>"));
                    mProgress.show();
                }
            }
        }
    }

    /**
     * Progress Dialog Box에 대한 Close 작업.
     */
    public void dismissProgressDialog() {
        // Also clears the stored message; with no dialog open it does nothing more.
        mProgressMsg = null;
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * 최상위 Activity가 이 앱의 것이 아니면 _retryNetworkState를 true로,
     * 이 앱의 것이면 false로 설정한다.
     */
    public static void nextComponentCheck(Context context) {
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to two running tasks and reads the first one's top activity; an empty list
        // would throw IndexOutOfBoundsException.
        List<ActivityManager.RunningTaskInfo> info = mgr.getRunningTasks(2);
        ComponentName topActivity = info.get(0).topActivity;

        // The top task's package is compared with a literal package name, not with
        // getPackageName().
        if (!topActivity.getPackageName().equals("com.britedor.nxerfmc")) {
            _retryNetworkState = true;
        } else {

            _retryNetworkState = false;
        }
    }

    @Override
    public void onArmResult() {
        NLog.d("arm.nNetState" + arm.nNetState);


        // Only the two states logged as service-not-exist and service-fail finish the activity;
        // any other state leaves it running.
        switch (arm.nNetState) {
            case 3:
                NLog.d("SERVICE_NOT_EXIST");
                finish();
                break;
            case 20:
                NLog.d("SERVICE_FAIL");
                finish();
                break;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // A null action makes the equals call throw, which the outer catch logs.
                String action = intent.getAction();

                if (action.equals("android.intent.action.REMOVE_CALL")) {
                    // A call removal returns to the call screen only in contact-view mode.
                    if (m_bViewContact) {
                        backToCallScreen();
                    }
                } else if (action.equals("android.intent.action.APP_UPGRADE")) {
                    // 앱 업그레이드 다이얼로그 .
                    upgradeAppicationDialog();
                } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    // Only the download started by upgradeAppicationDialog, with a known file
                    // name, goes on. -1 is both the initial id and the default for a missing
                    // extra; the first check keeps a missing extra from matching when nothing was
                    // enqueued.
                    long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (m_nDownloadId != -1 && completedId == m_nDownloadId
                            && m_sInstallFileName != null && m_sInstallFileName.length() > 0) {

                        try {
                            // Rebuilds the same path that setDestinationInExternalPublicDir was
                            // given.
                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + m_sInstallFileName;
                            File file = new File(path);
                            // Installs only when the file exists and isSignedAsThisApp confirms
                            // the package name and signatures.
                            if (file.exists() && isSignedAsThisApp(file)) {
                                Intent Install = new Intent(Intent.ACTION_VIEW);
                                Install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                // The install view intent is wrapped in a PendingIntent with
                                // request code 0 and no flags, then sent at once.
                                PendingIntent intentback = PendingIntent.getActivity(context, 0, Install, 0);

                                intentback.send();
                            }
                        } catch (Exception e) {
                            NLog.e(e);
                        }
                    }
                }
            } catch (Exception e) {
                NLog.e(e);
            }
        }
    };

    /**
     * Set when the user accepts the upgrade dialog; the receiver treats empty as nothing to
     * install.
     */
    private String m_sInstallFileName = "";

    /**
     * -1 means no download has been enqueued.
     */
    private long m_nDownloadId = -1;

    /**
     * False when the archive cannot be parsed, has no signatures or names a different package.
     * Otherwise the installed app's signatures must equal the archive's array element by element
     * and in the same order, because Arrays.equals compares positions with Signature.equals.
     */
    private boolean isSignedAsThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e(e);
            return false;
        }
    }

    public interface DialerTextChangedListener {
        public void onChanged(String[] textStrings, String strSeparator);
    }

    public interface onMenuBarChangedListener {
        public void onChanged(int nVisible);
    }

    /**
     * Recreated on each checkFingerScan in the first brand branch; the listener reads it for the
     * identified finger index.
     */
    private SpassFingerprint mSpassFingerprint;

    private SpassFingerprint.IdentifyListener mSamsungFingerScanListener
            = new SpassFingerprint.IdentifyListener() {
        // Status 0 and 100 are the outcomes logged as finger and password success; any other
        // status finishes the activity, so a failed or cancelled scan closes the main screen.
        // Reading the finger index may throw IllegalStateException, which is logged and leaves the
        // index at 0.
        @Override
        public void onFinished(int eventStatus) {
            int FingerprintIndex = 0;
            try {
                if (mSpassFingerprint != null) {
                    FingerprintIndex = mSpassFingerprint.getIdentifiedFingerprintIndex();
                }
            } catch (IllegalStateException ise) {
                NLog.e(ise.getMessage());
            }

            if (eventStatus == 0) {
                NLog.d("onFinished() : Identify authentification Success with FingerprintIndex : " + FingerprintIndex);
            } else if (eventStatus == 100) {
                NLog.d("onFinished() : Password authentification Success");
            } else {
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
     * Network availability as seen at the previous onResume. It starts true, so a first resume
     * without network also shows the notice.
     */
    boolean mEnabledNetwork = true;

    /**
     * The arrows move the tab bar to its start or end; they are wired only when UC is enabled, and
     * the right arrow relies on scrollTo clamping like the Setting tab does.
     */
    View.OnClickListener m_oScrollClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.menu_layout);

            switch (view.getId()) {
                case R.id.scroll_to_left:
                    sv.scrollTo(0, 0);
                    break;
                case R.id.scroll_to_right:
                    sv.scrollTo(sv.getRight(), 0);
                    break;
            }
        }
    };
}
