/*
 * Host side, not app code: Robolectric's test application for FMCApplication (it takes a class
 * named Test<Application> in the application's package in its place). On a phone each start is a
 * new process; Robolectric runs every test in one, and the app's static singletons would carry one
 * test's context, service and state into the next. So before FMCApplication.onCreate this resets
 * what the start, provisioning and registration keep in statics, and the native stand-ins, to what
 * a new process has. A test that meets state left by another test adds that field here.
 */
package com.britedor.nxerfmc.ui;

import com.britedor.ims.Ims;
import com.britedor.ims.media.MediaEngine;
import com.britedor.ims.register.Register;
import com.britedor.ims.voip.Voip;
import com.britedor.nme.NableMediaEngine;
import com.britedor.nme.NableMediaEngine_Audio;
import com.britedor.nme.NableMediaEngine_Audio_Setting;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.network.ConnectivityReceiver;
import com.britedor.nxerfmc.network.HttpsClientAutoProvisioning;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.network.SubscribeManager;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.telephony.CallBlindTransferManager;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.nxerfmc.ui.activity.GlobalPopupActivity;
import com.britedor.nxerfmc.telephony.CallHoldManager;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.ui.activity.RecentCallsListActivity;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.OnDoubleClickPreventListener;
import com.britedor.roundee.chat.service.ChatServiceFactory;
import com.britedor.roundee.chat.service.impl.ChatServiceImpl;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.network.websocket.WebSocketManager;
import com.britedor.roundee.ui.CStatic;
import com.britedor.roundee.ui.msg.MsgNotification;
import com.britedor.roundee.ui.msg.MsgToast;
import com.britedor.roundee.util.content.Shared;
import com.britedor.standin.ShadowNableMediaEngine;
import com.britedor.standin.ShadowNativeLoader;
import com.britedor.stub.NativeLoader;
import com.britedor.stub.StubFactory;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.Set;
import java.util.Timer;
import java.util.Vector;

import org.robolectric.util.ReflectionHelpers;

public class TestFMCApplication extends FMCApplication {
	@Override
	public void onCreate() {
		ShadowNativeLoader.reset();
		ShadowNableMediaEngine.reset();
		// the IMS client library's singletons
		reset(NativeLoader.class, "_singleton", null);
		reset(StubFactory.class, "_lastAppID", 0);
		reset(Ims.class, "_ims", null, "_stub", null, "_imsListener", null, "_subsListener", null,
				"_capaListener", null, "_msgsendListener", null);
		reset(Register.class, "_register", null, "_registerListener", null);
		reset(Voip.class, "_voip", null, "_stub", null, "_voipListener", null);
		reset(MediaEngine.class, "_mediaListener", null, "_nativeLoader", NativeLoader.getSingleton());
		reset(NableMediaEngine.class, "_singleton", null);
		reset(NableMediaEngine_Audio.class, "_singleton", null);
		reset(NableMediaEngine_Audio_Setting.class, "_singleton", null);
		// the app's: service connection, preferences, settings, network and registration state
		reset(FMCManager.class, "_this", null);
		ReflectionHelpers.<Vector<?>>getStaticField(HttpsClientAutoProvisioning.class, "_listeners").clear();
		reset(ProvisionPreference.class, "m_oExPreference", null);
		reset(ExPreference.class, "m_oExPreference", null);
		reset(SettingResolver.class, "_this", null);
		reset(ConnectivityReceiver.class, "_this", null, "_isConnected", false, "_isWifiConnected", false,
				"_prevLocalIpAddress", null, "_currentLocalIpAddress", null);
		reset(FMCService.class, "mSOIPRegiEnabled", false, "_isImsStarted", false, "mIsIMSInit", false,
				"mIsIMSRegStart", false, "mConfigController", null, "mVoip", null,
				"mHomeFMCCallState", FMCService.FmcCallState.IDLE, "CurrentCallID", null);
		reset(UiNotificationManager.class, "sMe", null);
		reset(CurrentActivityManager.class, "_currentForegroundActivity", null, "_lastForegroundActivity", null);
		reset(ContactsMain.class, "m_oInstance", null, "sInitOEMContactDB", false, "mOEMCallsSyncState", 0, "mCallsDeleteState", false);
		reset(FMCApplication.class, "isFirstInit", true, "mContacts", null, "isLauncher", false, "USE_ACS_MODE", true);
		reset(InCallActivity.class, "cacheView", null);
		reset(CallBlindTransferManager.class, "_this", null);
		reset(DialtactsActivity.class, "mCurrentIndex", 0);
		reset(RecentCallsListActivity.class, "m_select_index", 0);
		reset(OnDoubleClickPreventListener.class, "_lastClickTime", 0L);
		reset(GlobalPopupActivity.class, "mPopup", null, "sMePopup", null);
		reset(SubscribeManager.class, "m_oInstance", null);
		ReflectionHelpers.<Set<?>>getStaticField(SpassFingerprint.class, "sEnrolled").clear();
		reset(CallHoldManager.class, "_this", null);
		reset(LoginService.class, "_this", null, "_isLoggedIn", false, "_retryTerm", 1000);
		// the chat module's: service, socket, databases and the room on screen
		ChatServiceFactory.releaseChatService();
		reset(ChatServiceImpl.class, "_chatRoomManager", null, "_chatListManager", null);
		reset(WebSocketManager.class, "_this", null);
		reset(CStatic.class, "_CUR_ROOM_ID", null);
		reset(MsgToast.class, "_TOAST", null);
		reset(MsgNotification.class, "_CUR_ROOM_ID", null);
		reset(Shared.class, "_INSTANCE", null);
		Timer ucLoginStop = ReflectionHelpers.getStaticField(CurrentActivityManager.class, "_timerUcLoginStop");
		if (ucLoginStop != null) {
			ucLoginStop.cancel();
		}
		reset(CurrentActivityManager.class, "_timerUcLoginStop", null);
		super.onCreate();
	}

	private static void reset(Class<?> type, Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			ReflectionHelpers.setStaticField(type, (String) namesAndValues[i], namesAndValues[i + 1]);
		}
	}
}
