/*
 * Shows one modal NDialog at a time in its own activity, chosen by an integer popup type carried
 * in the launching intent. Static Create* helpers build that intent with a title, a message and,
 * for some types, an error code, icon or phone number. All but the six-argument CreatePopUp launch
 * only when checkAppIsRunning finds this package on top. onCreate dismisses any dialog still held
 * in the static mPopup, then InitPopup dispatches on the type to one builder whose buttons dismiss
 * the dialog and finish the activity, some after calling FMCApplication or FMCManager. PopupStop
 * and getPopup let other code reach that same static dialog.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.ModelInfo;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;

public class GlobalPopupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra keys shared between the Create* launchers and the builders. A builder shows only what
	 * its launcher wrote under the same key, so a key changed on one side leaves that field empty.
	 */
	private static final String INCOMING_NUM_KEY = "incoming_no";
	private static final String FMC_POPUP_TYPE = "fmc_popup_type";
	private static final String ACTION = "com.britedor.nxerfmc.ui.GlobalPopUp";
	private static final String INFO_KEY = "info";
	private static final String ERROR_CODE_KEY = "error_no";
	private static final String TITLE_KEY = "title";

	/**
	 * Fallback icon for the second-call popup when the intent carries no "icon" extra.
	 */
	private static int TITLE_ICON = R.drawable.short_icon;

	/**
	 * Values stored under FMC_POPUP_TYPE. InitPopup switches on exactly these, and any other
	 * value, including the default 0 when the extra is absent, produces no dialog.
	 */
	public static final int FMC_SERVICE_RETRY_POPUP = 100;
	public static final int FMC_SERVICE_ERROR_POPUP = 200;
	public static final int FMC_SERVICE_INDI_POPUP = 300;
	public static final int FMC_SERVICE_WLAN_POPUP = 400;
	public static final int FMC_CALL_FORWORD_POPUP = 500;
	public static final int FMC_SERVICE_RETRY_ERROR_POPUP = 600;
	public static final int FMC_SESSION_PING_POPUP = 700;
	public static final int FMC_SECONDCALL_POPUP = 800;

	/**
	 * Static so that a newer instance can dismiss the dialog left by an older one, and so that
	 * PopupStop and getPopup work without an instance.
	 */
	private static NDialog mPopup = null;

	/**
	 * Set by the error popup's OK button so that its dismiss listener can tell an OK press from
	 * any other dismissal.
	 */
	boolean check = false;

	/**
	 * Most recently created instance, overwritten in each onCreate and returned by getInstance.
	 */
	private static GlobalPopupActivity sMePopup;

	/**
	 * Field rather than local because the error popup's anonymous listeners refer to it after it
	 * is assigned in either branch.
	 */
	NDialog dialog = null;

	@Override
	protected void onCreate(Bundle icicle) {
		NLog.d("onCreate start");
		super.onCreate(icicle);
		NLog.d("==== onCreate() ====");

		sMePopup = this;

		// Every launch uses FLAG_ACTIVITY_MULTIPLE_TASK and may create a new instance while an
		// older one is alive, so the previous dialog is closed first to keep at most one showing.
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}

		Intent intent = getIntent();
		mPopup = InitPopup(intent);
		// InitPopup returns null for an unknown type, and for the WLAN type outside the allowed
		// model and mode, in which case nothing is shown.
		if (mPopup != null) {
			mPopup.show();
		}
		NLog.d("onCreate End");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hands this activity to DialtactsActivity's shared component check each time it leaves
		// the foreground.
		DialtactsActivity.nextComponentCheck(this);
	}

	/**
	 * Clears the static reference as well as dismissing, so getPopup stops returning a closed
	 * dialog before the activity finishes.
	 */
	@Override
	public void onClick(View v) {
		NLog.d("onClick start");
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
		finish();
	}

	/**
	 * Dispatches on FMC_POPUP_TYPE to one builder and adds a cancel listener to whatever it
	 * returns. For example, an intent from CreateErrPopUp carries 200, so doServiceErrorPopup
	 * builds the dialog.
	 */
	private NDialog InitPopup(Intent intent) {

		int type = intent.getIntExtra(FMC_POPUP_TYPE, 0);
		NDialog popup = null;

		switch (type) {
		case FMC_SERVICE_RETRY_POPUP:
			popup = doServiceRetryPopup(intent);
			break;
		case FMC_SERVICE_ERROR_POPUP:
			popup = doServiceErrorPopup(intent);
			break;
		case FMC_SERVICE_INDI_POPUP:
			popup = doServiceIndiPopup(intent);
			break;
		case FMC_SERVICE_WLAN_POPUP:
			// The WLAN popup is built only when the model is not NexusOne and the application runs
			// in normal execution mode. Otherwise popup stays null.
			if (ModelInfo.mModelName != ModelInfo.MODEL_NAME.NexusOne
					&& FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_NORMAL) {
				popup = doServiceWlanPopup(intent);
			}
			break;
		case FMC_CALL_FORWORD_POPUP:
			popup = doCallForwordPopup(intent);
			break;
		case FMC_SERVICE_RETRY_ERROR_POPUP:
			popup = doServiceRetryErrorPopup(intent);
			break;
		case FMC_SESSION_PING_POPUP:
			popup = doServiceSessionPingPopup(intent);
			break;
		case FMC_SECONDCALL_POPUP:
			popup = doServiceSecondCallpopup(intent);
			break;
		default:
			break;
		}
		if (popup != null) {
			// A cancel that bypasses the buttons still finishes the activity, because the button
			// handlers are the only other place finish is called.
			popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}

		return popup;
	}

	public static GlobalPopupActivity getInstance() {
		return sMePopup;
	}

	/**
	 * Three-button prompt for a second incoming call. Button 1 answers it through FMCApplication.
	 * Button 2 calls FMCManager.fmRejectCall(1) and logs the number as missed. Button 0 only logs
	 * it as missed. Each button then dismisses and finishes.
	 */
	private NDialog doServiceSecondCallpopup(Intent intent) {
		String tTitle = intent.getStringExtra(TITLE_KEY);
		String tMessage = intent.getStringExtra(INFO_KEY);
		final String incomingNum = intent.getStringExtra(INCOMING_NUM_KEY);

		// Only the six-argument CreatePopUp writes "icon" and the incoming number, so other
		// launchers reaching this type get TITLE_ICON and a null number.
		int mIcon = intent.getIntExtra("icon", TITLE_ICON);

		final NDialog dialog = new NDialog(this, 9, mIcon, tTitle, tMessage);
		dialog.setButton(1, R.string.dialog_call_receive, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FMCApplication.getInstance().answer_SecondCall();

				dialog.dismiss();
				finish();
			}
		});
		dialog.setButton(2, R.string.call_end_text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FMCManager.getSingleton().fmRejectCall(1);
				FMCApplication.getInstance().addCalllogForMissedCall(incomingNum);

				dialog.dismiss();
				finish();
			}
		});

		dialog.setButton(0, R.string.dialog_reject_call, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FMCApplication.getInstance().addCalllogForMissedCall(incomingNum);

				dialog.dismiss();
				finish();
			}
		});

		return dialog;
	}

	/**
	 * Yes and No behave identically here: each only dismisses the dialog and finishes.
	 */
	private NDialog doServiceWlanPopup(Intent intent) {
		String tTitle = intent.getStringExtra(TITLE_KEY);
		String tMessage = intent.getStringExtra(INFO_KEY);

		final NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		return dialog;
	}

	private NDialog doServiceIndiPopup(Intent intent) {
		String tTitle = intent.getStringExtra(TITLE_KEY);
		String tMessage = intent.getStringExtra(INFO_KEY);

		final NDialog popup = new NDialog(this, 1, tTitle, tMessage);
		popup.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				finish();
			}
		});

		return popup;
	}

	private void setPopUpCheck(boolean bCheck) {
		check = bCheck;
		NLog.d("doServiceErrorPopup check btn : " + check);
	}

	private boolean getPopUpCheck() {
		NLog.d("doServiceErrorPopup check btn : " + check);
		return check;
	}

	/**
	 * Codes SR403 and SR404 get a plain OK dialog. Any other code gets an OK button that sets
	 * check, broadcasts the call-log start action for ZRE_480, and then closes. It also gets a
	 * dismiss listener that repeats the broadcast and finish only when check is still false.
	 */
	private NDialog doServiceErrorPopup(Intent intent) {
		String tTitle = intent.getStringExtra(TITLE_KEY);
		String tMessage = intent.getStringExtra(INFO_KEY);

		final String tErrorCode = intent.getStringExtra(ERROR_CODE_KEY);

		if (tErrorCode.equals("SR403") || tErrorCode.equals("SR404")) {
			dialog = new NDialog(this, 1, tTitle, tMessage);
			dialog.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
					finish();
				}
			});

		} else {
			dialog = new NDialog(this, 1, tTitle, tMessage);
			dialog.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {
				public void onClick(View v) {

					// Must run before dialog.dismiss below, which fires the dismiss listener.
					// Otherwise that listener would see false and broadcast and finish a second
					// time.
					setPopUpCheck(true);

					if (tErrorCode.equals("ZRE_480")) {
						Intent intent = new Intent();
						intent.setAction("com.britedor.nxerfmc.contacts.action.STARTCALLLOG");
						sendBroadcast(intent);
					}

					dialog.dismiss();
					finish();
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					// Reached with check false when the dialog is dismissed other than by OK, for
					// example after a cancel, so ZRE_480 still triggers the broadcast exactly
					// once.
					if (!getPopUpCheck()) {
						if (tErrorCode.equals("ZRE_480")) {
							Intent intent = new Intent();
							intent.setAction("com.britedor.nxerfmc.contacts.action.STARTCALLLOG");
							sendBroadcast(intent);
						}

						finish();
					}
				}
			});
		}

		return dialog;
	}

	/**
	 * Single OK button that broadcasts the call-log start action and calls FMCApplication.Hangup
	 * before closing.
	 */
	private NDialog doServiceSessionPingPopup(Intent intent) {
		String tTitle = intent.getStringExtra(TITLE_KEY);
		String tMessage = intent.getStringExtra(INFO_KEY);

		final NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction("com.britedor.nxerfmc.contacts.action.STARTCALLLOG");
				sendBroadcast(intent);

				FMCApplication.getInstance().Hangup();

				dialog.dismiss();
				finish();
			}
		});

		return dialog;
	}

	private NDialog doServiceRetryErrorPopup(Intent intent) {
		String tTitle = intent.getStringExtra(TITLE_KEY);
		// The body text comes from ERROR_CODE_KEY, so the info string that CreateErrPopUpRetry
		// also writes is not displayed.
		String tMessage = intent.getStringExtra(ERROR_CODE_KEY);

		final NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {
			public void onClick(View v) {
				// Only the No button calls FMCManager.fmSOIP_IMSRegiStop. Yes just closes.
				FMCManager.getSingleton().fmSOIP_IMSRegiStop();

				dialog.dismiss();
				finish();
			}
		});

		return dialog;
	}

	/**
	 * Both buttons only dismiss and finish; neither changes any other state.
	 */
	private NDialog doServiceRetryPopup(Intent intent) {
		String tTitle = intent.getStringExtra(TITLE_KEY);
		String tMessage = intent.getStringExtra(INFO_KEY);

		final NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		return dialog;
	}

	private NDialog doCallForwordPopup(Intent intent) {
		String tTitle = intent.getStringExtra(TITLE_KEY);
		String tMessage = intent.getStringExtra(INFO_KEY);

		final NDialog popup = new NDialog(this, 1, tTitle, tMessage);

		popup.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {

			public void onClick(View v) {
				popup.dismiss();
				finish();
			}
		});

		return popup;
	}

	/**
	 * Resolves both string resources in the caller's context before launching, and does nothing
	 * when checkAppIsRunning is false. NEW_TASK lets a non-activity context start the popup, and
	 * together with MULTIPLE_TASK each call opens a fresh task.
	 */
	public static void CreateErrPopUpRetry(Context cx, int title, int info, String errorCode) {

		if (checkAppIsRunning(cx)) {
			String tTitle = cx.getString(title);
			String tInfo = cx.getString(info);

			Intent intent = new Intent();
			intent.setAction(ACTION);
			intent.putExtra(FMC_POPUP_TYPE, FMC_SERVICE_RETRY_ERROR_POPUP);
			intent.putExtra(TITLE_KEY, tTitle);
			intent.putExtra(INFO_KEY, tInfo);
			intent.putExtra(ERROR_CODE_KEY, errorCode);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			cx.startActivity(intent);
		}
	}

	/**
	 * Same as CreateErrPopUpRetry, but the message is passed as ready text and the type is the
	 * plain error popup.
	 */
	public static void CreateErrPopUp(Context cx, int title, String info, String errorCode) {

		if (checkAppIsRunning(cx)) {
			String tTitle = cx.getString(title);

			Intent intent = new Intent();
			intent.setAction(ACTION);
			intent.putExtra(FMC_POPUP_TYPE, FMC_SERVICE_ERROR_POPUP);
			intent.putExtra(TITLE_KEY, tTitle);
			intent.putExtra(INFO_KEY, info);
			intent.putExtra(ERROR_CODE_KEY, errorCode);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			cx.startActivity(intent);
		}
	}

	public static void CreateSessionPingPopUp(Context cx, int title, int info, String errorCode) {
		if (checkAppIsRunning(cx)) {
			String tTitle = cx.getString(title);
			String tInfo = cx.getString(info);

			Intent intent = new Intent();
			intent.setAction(ACTION);
			intent.putExtra(FMC_POPUP_TYPE, FMC_SESSION_PING_POPUP);
			intent.putExtra(TITLE_KEY, tTitle);
			intent.putExtra(INFO_KEY, tInfo);
			intent.putExtra(ERROR_CODE_KEY, errorCode);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			cx.startActivity(intent);
		}
	}

	/**
	 * The caller picks the popup type; resource ids are resolved to text before the launch.
	 */
	public static void CreatePopUp(Context cx, int PopupWindow, int title, int info) {

		if (checkAppIsRunning(cx)) {
			String tTitle = cx.getString(title);
			String tInfo = cx.getString(info);
			Intent intent = new Intent();
			intent.setAction(ACTION);
			intent.putExtra(FMC_POPUP_TYPE, PopupWindow);
			intent.putExtra(TITLE_KEY, tTitle);
			intent.putExtra(INFO_KEY, tInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			cx.startActivity(intent);

		}
	}

	public static void CreatePopUp(Context cx, int PopupWindow, String title, String info) {

		if (checkAppIsRunning(cx)) {
			Intent intent = new Intent();
			intent.setAction(ACTION);
			intent.putExtra(FMC_POPUP_TYPE, PopupWindow);
			intent.putExtra(TITLE_KEY, title);
			intent.putExtra(INFO_KEY, info);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			cx.startActivity(intent);

		}
	}

	/**
	 * The only launcher that skips checkAppIsRunning, so this popup appears even when another
	 * package is on top. It is also the only one writing "icon" and the incoming number.
	 */
	public static void CreatePopUp(Context cx, int icon, int PopupWindow, String title, String info, String number) {

		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra(FMC_POPUP_TYPE, PopupWindow);
		intent.putExtra("icon", icon);
		intent.putExtra(TITLE_KEY, title);
		intent.putExtra(INFO_KEY, info);
		intent.putExtra(INCOMING_NUM_KEY, number);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		cx.startActivity(intent);

	}

	/**
	 * Closes the shared dialog from anywhere but does not finish the hosting activity.
	 */
	public static void PopupStop() {
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
	}

	public static NDialog getPopup() {
		return mPopup;
	}

	/**
	 * Returns true only when the top activity of the most recent running task belongs to ctx's
	 * package. A context in this package with a foreign top activity gives false and suppresses
	 * the popup. Any exception, such as an empty task list, also yields false.
	 */
	public static boolean checkAppIsRunning(Context ctx) {
		String mSimpleClassName = null;
		boolean isRunning = false;

		try {
			mSimpleClassName = ctx.getClass().getSimpleName();
		} catch (Exception e1) {
			NLog.d("exception : " + e1.toString());
		}

		if (mSimpleClassName == null) {
			isRunning = false;
		} else {
			try {
				ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName mTopActivity = mActivityManager.getRunningTasks(1).get(0).topActivity;

				String mPkgName = mTopActivity.getPackageName();
				NLog.d("checkAppIsRunning mPkgName = " + mPkgName);

				if (ctx.getPackageName().equals(mPkgName)) {
					isRunning = true;
				} else {
					isRunning = false;
				}
			} catch (Exception e) {
				NLog.d("exception2 : " + e.toString());
				isRunning = false;
			}
		}
		NLog.d("checkAppIsRunning isRunning = " + isRunning);
		return isRunning;

	}
}
