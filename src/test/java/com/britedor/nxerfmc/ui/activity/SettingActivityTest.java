/*
 * Exercises the Settings tab of a provisioned, registered app: preference switches, the password
 * editor, notices, recordings, the fingerprint lock and the upgrade check. settings() provisions,
 * waits for registration and taps the tab, leaving the host in tabHost for menu clicks. The
 * password test calls settingsTab itself so it can change a flag after registration but before the
 * tab is built. Dialogs are found through ShadowDialog, and positive idles the main looper after
 * confirming so posted work runs before the assertions.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.ims.Ims;
import com.britedor.ims.ImsConfig;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.roundee.ui.chat.ChatAlarmActivity;
import com.samsung.android.sdk.pass.SpassFingerprint;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * The tab host. Menu items such as the version update are clicked on it, not on the Settings
	 * activity.
	 */
	private ActivityGroup tabHost;

	/** A provisioned and registered app, with the Settings tab tapped: the tab's activity. */
	private SettingActivity settings() throws Exception {
		tabHost = (ActivityGroup) host.provisioned();
		host.waitRegistered();
		return settingsTab();
	}

	private SettingActivity settingsTab() {
		tabHost.findViewById(R.id.tab_Setting).performClick();
		// Idles so the tab switch has completed and the current local activity is the Settings
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		return (SettingActivity) tabHost.getLocalActivityManager().getCurrentActivity();
	}

	private static void tap(ListView list, int position) {
		// Clicks a fresh adapter view for the position and passes the position as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void positive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void switchesAndBarsStoreTheirSettingsAndTurning3gBackOnAsksFirst() throws Exception {
		SettingActivity settings = settings();
		ExPreference pref = ExPreference.getInstance();

		// Each control stores its preference on click. After one tap each, reject call and hooking
		// are on, data control is type 1 and volume is 0.
		settings.findViewById(R.id.reject_call_btn).performClick();
		settings.findViewById(R.id.allow_hooking_call_btn).performClick();
		settings.findViewById(R.id.data_control_up).performClick();
		settings.findViewById(R.id.volume_down).performClick();
		assertTrue(pref.isRejectCall(settings));
		assertTrue(pref.getFmcCallMode(settings));
		assertEquals(1, pref.getDataControlType(settings));
		assertEquals(0, pref.getVolume(settings));

		// Turning 3G/LTE off takes effect at once, with no dialog.
		settings.findViewById(R.id.lte_sync_btn).performClick();
		assertFalse(pref.is3GLteNetworkAllowed(settings));
		assertTrue("Wi-Fi keeps IMS", FMCService.isImsStarted());
		// Turning it back on only asks: the preference stays off until the dialog's positive
		// button is pressed.
		settings.findViewById(R.id.lte_sync_btn).performClick();
		assertFalse(pref.is3GLteNetworkAllowed(settings));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_pos).performClick();
		assertTrue(pref.is3GLteNetworkAllowed(settings));

		settings.findViewById(R.id.setting_chat_alarm).performClick(); // user 1001 has UC on
		assertEquals(ChatAlarmActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEditedPasswordReachesTheImsStack() throws Exception {
		tabHost = (ActivityGroup) host.provisioned();
		host.waitRegistered();
		FMCApplication.USE_ACS_MODE = false; // the build without auto-provisioning: account fields are editable
		// The flag is changed before settingsTab, so the screen is built with editable account
		// fields.
		SettingActivity settings = settingsTab();

		// Tapping the label shows the editor, and the DONE editor action commits the text.
		settings.findViewById(R.id.pwd_txt).performClick();
		EditText edit = settings.findViewById(R.id.pwd_edit);
		edit.setText("secret");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// The section and key name the IMS config entry; getConfig fills in its current value.
		ImsConfig stored = new ImsConfig("SIP", "Password", "");
		Ims.getIms().getConfig(stored);
		assertEquals("secret", stored.getValue());
	}

	@Test
	public void noticesListFromTheServerAndATapShowsOne() throws Exception {
		settings().findViewById(R.id.notice_layout).performClick();
		Activity notices = host.next();
		ListView list = notices.findViewById(R.id.listview);
		// The notice list loads from the server asynchronously, so the test waits until all three
		// entries are in.
		AppHost.waitFor("the notice list", () -> list.getAdapter().getCount() == 3);

		tap(list, 0);
		Activity detail = host.next();
		// The detail screen fills in asynchronously, so a non-empty body shows that it has loaded.
		AppHost.waitFor("the notice", () -> text(detail, R.id.content).length() > 0);

		assertEquals("서비스 점검 안내", text(detail, R.id.whole_title));
		assertEquals("03/04", text(detail, R.id.date_text));
		assertEquals("3월 10일 02:00부터 04:00까지 서버 점검으로 통화가 제한됩니다.", text(detail, R.id.content));
	}

	@Test
	public void recordingsPlayOnATapAndTheDeleteModeDeletesTheCheckedOne() throws Exception {
		SettingActivity settings = settings();
		File sounds = new File(Environment.getExternalStorageDirectory(), "Sounds");
		sounds.mkdirs();
		// Recording names are the app name followed by digits. The list order is read from the
		// screen instead of being assumed.
		File kept = new File(sounds, settings.getString(R.string.fmcclient_app_name) + "1002_101500.wav");
		File deleted = new File(sounds, settings.getString(R.string.fmcclient_app_name) + "1003_111500.wav");
		assertTrue(kept.createNewFile() && deleted.createNewFile());
		settings.findViewById(R.id.recording_file).performClick();
		Activity records = host.next();
		ListView list = records.findViewById(R.id.listview);
		// Whichever row shows the name of deleted is tapped and later checked; the other row holds
		// kept.
		int row = ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().equals(deleted.getName()) ? 0 : 1;

		tap(list, row);
		Intent play = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(deleted.getAbsolutePath(), play.getData().getPath());

		// The same title button first switches to delete mode, then, with a row checked, deletes
		// it after confirmation.
		records.findViewById(R.id.fmcTitleTextButton2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(row).findViewById(R.id.checkbox).performClick();
		records.findViewById(R.id.fmcTitleTextButton2).performClick();
		positive((AlertDialog) ShadowDialog.getLatestDialog());

		assertFalse(deleted.exists());
		assertTrue(kept.exists());
		// The adapter drops the deleted file's row, leaving only kept.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void anEnabledFingerprintLockAsksAtTheNextStartAndAFailedCheckClosesTheApp() throws Exception {
		// Brand, manufacturer and an enrolled finger are set before settings(), so the screen is
		// built with the fingerprint row visible.
		ShadowBuild.setBrand("samsung");
		ShadowBuild.setManufacturer("samsung");
		SpassFingerprint.enrollFinger(1);
		SettingActivity settings = settings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.finger_scan_layout).getVisibility());
		settings.findViewById(R.id.finger_scan_btn).performClick();
		assertTrue(ExPreference.getInstance().isFingerScan(settings));

		// Relaunching shows the fingerprint check, which stays open until a sensor touch. A touch
		// reported as 2 does not match the finger enrolled as 1, so the app closes.
		host.launch();
		Activity tabs = host.next();
		assertFalse(tabs.isFinishing());
		SpassFingerprint.touchSensor(2);

		assertTrue(tabs.isFinishing());
	}

	@Test
	public void aNewerVersionOnTheServerLeadsToTheUpgradeDialogAndItsDownload() throws Exception {
		TelephonyManager tm = (TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("+821033334444"); // user 1003: version_code 2
		settings();

		shadowOf(tabHost).clickMenuItem(R.id.hardkey_version_update);
		// A progress dialog is shown while the server is asked. The wait ends when another dialog,
		// the upgrade prompt, has replaced it.
		AppHost.waitFor("the upgrade dialog", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		positive((AlertDialog) ShadowDialog.getLatestDialog());

		DownloadManager dm = (DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// Robolectric's queueCounter holds the id of the last enqueued request, which is used here
		// to fetch the one request queued.
		long last = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter");
		DownloadManager.Request request = shadowOf(dm).getRequest(last);
		assertEquals("http://127.0.0.1:8002/app/NableFmc.apk", shadowOf(request).getUri().toString());
		// The package is saved under the public download directory with the same file name it has
		// on the server.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/NableFmc.apk"));
	}
}
