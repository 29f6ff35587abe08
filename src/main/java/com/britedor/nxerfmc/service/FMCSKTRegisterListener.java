/*
 * Turns registration state changes from the Register library into service notifications and
 * recovery actions. Initial registration sends the registered notice through both notify methods
 * and sets FMCService.mIsIMSRegStart, and a pre-refresh only sets that flag. On deregistration it
 * sends the deregistered notice, ends a ringing or dialing call, and chooses a recovery path from
 * the deregistration reason. During an active call it can only schedule a refresh register.
 * Otherwise an auth failure clears the stored auto-provisioning success time, and any other reason
 * schedules a fresh registration start three seconds later.
 */
package com.britedor.nxerfmc.service;

import android.os.Handler;

import com.britedor.ims.register.Register;
import com.britedor.ims.register.RegisterListener;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;

import java.util.Timer;
import java.util.TimerTask;

public class FMCSKTRegisterListener implements RegisterListener{
	FMCService mFMCService;
	Register mRegiService;
	Handler mHandlerService;
	
	/**
	 * Keeps the service so notifications and the application context used below go through the
	 * same FMCService instance.
	 */
	FMCSKTRegisterListener(FMCService fmcservice){
		mFMCService = fmcservice;
		mHandlerService = fmcservice.GetFMCServiceHandler();
	}

	@Override
	public void OnChangeRegisterStatus(Register.RegisterState registerState,
			String publicUri, int responseCode) {
		NLog.d("OnChangeStatus:" + responseCode + ", registerState: "
				+ registerState);

		switch (registerState) {
		case REGISTERED_INITIAL:
			mFMCService.fsSOIP_InfoNotify(FMCService.SOIPINFO_VALUE.REGI_STATE_REGISTERED);

			FMCService.mIsIMSRegStart = true;

			mFMCService.fsSOIP_InfoNotify2(FMCService.SOIPINFO_VALUE.REGI_STATE_REGISTERED);
			break;
			
		case PRE_REFRESH:
			FMCService.mIsIMSRegStart = true;
			break;
			
		case DEREGISTERED:
			processOnDeregistered(publicUri);
			break;

		default:
			break;
		}
	}
	
	private void processOnDeregistered(final String publicUri) {
		NLog.d("=== mira processOnDeregistered "+publicUri);

		mFMCService.fsSOIP_InfoNotify2(FMCService.SOIPINFO_VALUE.REGI_STATE_DEREGISTERED);
		mFMCService.fsSOIP_InfoNotify(FMCService.SOIPINFO_VALUE.REGI_STATE_DEREGISTERED);

		Register manager = Register.getRegister();
		// The reason is read once here because both the active-call branch and the fallback path
		// below decide on it.
		final Register.DeregisteredReason reason = manager
				.getDeregisteredReason(publicUri);
		
		FMCService.FmcCallState callState = FMCService.GetHomeFMCCallState();
		NLog.d("=== mira processOnDeregistered STATE : "+callState);
			// INCOMING and DIALING fall through to the reason handling after their hangup, so a
			// fresh registration can still follow.
			switch (callState) {
			case INCOMING:
				InCallActivity.internalHangupRingingCall();
				FMCApplication.getInstance().rejectCall();
				break;

			case DIALING:
				InCallActivity.internalHangup();
				FMCApplication.getInstance().endCall();
				FMCSKTVoipListener.getFmcService().stopRingBackTone();
				break;

			case ACTIVE:
				// During an active call only retry a refresh register; no re-registration
				if (reason.equals(Register.DeregisteredReason.TCP_DISCONNECTED)
						|| reason
								.equals(Register.DeregisteredReason.RECV_ERROR_RESPONSE)) {
					// One-shot timer on its own thread; after 3000 ms it rechecks isImsRegistered
					// so a registration that already recovered is not refreshed again.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (!FMCService.isImsRegistered()) {		
								NLog.d("=== mira performRefreshRegister!!!");
								Register.getRegister().performRefreshRegister(
										publicUri);
							}
						}
					}, 3000L);
				}
				// Returning here skips the re-registration path below for every reason, including
				// ones that scheduled no refresh.
				return;

			default:
				break;
			}
		
		NLog.d("=== mira deregi reason : "+reason.name());
		// AUTH_FAIL starts no retry; the success time is reset to 0L instead.
		if (reason.equals(Register.DeregisteredReason.AUTH_FAIL)) {
			ExPreference.getInstance().setAutoProvisioningSuccessTime(mFMCService.getApplicationContext(), 0L);
		} else {
			NLog.d("=== mira regi start ");
			// A new Timer is created for each deregistration, and the check inside runs 3000 ms
			// later, so only a still-unregistered state restarts registration with
			// fmSOIP_IMSRegiStart(true).
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					boolean bRegi = FMCService.isImsRegistered();
					NLog.d("=== mira bRegi : "+bRegi);
					if (!bRegi) {
						FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
					}
				}
			}, 3000L);
		}
	}
}
