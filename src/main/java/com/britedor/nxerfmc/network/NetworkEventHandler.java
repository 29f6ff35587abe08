/*
 * Turns network connectivity callbacks into actions on the IMS stack and the current FMC call, and
 * warns the user when the network changes too often. The constructor registers one listener with
 * the ConnectivityReceiver singleton. Each callback goes to onNetworkConnected or
 * onNetworkDisconnected, and then, for a disconnect or a local IP change, to
 * calculateNetworkUnstableCount. The isConnectedInWait flag is shared between the connect path and
 * the two-minute hang-up check that a disconnect during an active call schedules.
 */
package com.britedor.nxerfmc.network;

import android.os.Handler;
import android.os.Message;

import com.britedor.ims.Ims;
import com.britedor.ims.voip.Voip;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCSKTVoipListener;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.CurrentActivityManager;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkEventHandler {

	/**
	 * 10 * 1000 * 60 = 600000 ms, ten minutes: how long each counted disconnect or IP change stays
	 * in the unstable count.
	 */
	private static final int NETWORK_UNSTABLE_COUNT_TIME = 10 * 1000 * 60;
	/**
	 * The popup is shown when the count reaches this value, that is five events inside one
	 * ten-minute window.
	 */
	private static final int NETWORK_UNSTABLE_COUNT = 5;
	
	private int _currentUnstableCount = 0;
	

	/**
	 * Set true on every connect event and cleared when an active call loses the network. The
	 * delayed hang-up check reads it to see whether a reconnect happened while it waited.
	 */
	boolean isConnectedInWait = false;
	
	public NetworkEventHandler() {
		// network state 에 대한 콜백 리시버를 등록한다.
		ConnectivityReceiver.getSingleton().addConnReceiverListener(new ConnectivityReceiver.IConnReceiverListener() {

			@Override
			public void onNetworkStateChanged(boolean isConnected, boolean isWifiConnected, boolean isLocalIpChanged) {

				NLog.d( "isConnected :" + isConnected +", isWifiConnected : " + isWifiConnected +", isLocalIpChanged : " + isLocalIpChanged);
				if (isConnected) {
					// Set before onNetworkConnected runs, so a pending two-minute check sees the
					// reconnect even if the connect handling returns early or throws.
					isConnectedInWait = true;
					onNetworkConnected(isLocalIpChanged);
				}
				else {
					onNetworkDisconnected();
				}
				
				// A reconnect that keeps the same local IP is not counted as instability.
				if(isLocalIpChanged||!isConnected){
					calculateNetworkUnstableCount();
				}
			}
		});
	}
	
	private void onNetworkDisconnected(){

		// The call state is read once and drives both the IMS stop and the dialing or incoming
		// handling below.
		FMCService.FmcCallState callState = FMCService.GetHomeFMCCallState();
		
		if(callState != FMCService.FmcCallState.ACTIVE){
			FMCManager.getSingleton().fmSOIP_IMSStop();
		}else{
			isConnectedInWait = false;
			
			// The Handler is bound to the looper of the thread running this callback, so the
			// delayed check runs on that thread.
			Handler timerHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					/* 2분 안에 접속이 되지 않으면 전화를 해제한다. 2분 안에 재 접속하면 통화를 유지한다.*/
					if(!isConnectedInWait){
						// Even without a reconnect event, the call is ended only if the network is
						// still unusable and the call is still active.
						if(!NetworkUtil.checkNetworkEnable(FMCApplication.getInstance().getApplicationContext()) && FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE ){
							InCallActivity.internalHangup();
							FMCApplication.getInstance().endCall();
						}
					}
					// The flag is reset after each check, so the next disconnect starts a fresh
					// two-minute wait.
					isConnectedInWait = false;
				}
			};
			// 120000 ms is two minutes: the grace period an active call gets to recover.
			timerHandler.sendEmptyMessageDelayed(0, 120000L);
		}
		
		if(callState == FMCService.FmcCallState.DIALING){
			handleDialingState();
		}else if( callState == FMCService.FmcCallState.INCOMING ){
			handleIncomingState();
		}

	}
	
	private void onNetworkConnected(boolean isLocalIpChanged){
		FMCService.FmcCallState callState = FMCService.GetHomeFMCCallState();
		
		NLog.d("onNetworkConnected isLocalIpChanged: "+isLocalIpChanged+", localIp: "+ConnectivityReceiver.getSingleton().getLocalIp()+", callState: "+callState);
		// With IMS running, a reconnect on the same IP leaves the existing registration alone. A
		// changed IP outside a call stops IMS so it is re-registered below with the new address.
		if(FMCService.isImsStarted()) {
			if(!isLocalIpChanged) {
				NLog.d("Local ip has not changed. return");
				return;
			}
			if(callState != FMCService.FmcCallState.ACTIVE) {
				FMCManager.getSingleton().fmSOIP_IMSStop();
			}
		}
		
		try {
			if( FMCManager.getSingleton().isIFMCServiceNull() == false )
			{
				// 통화 중일 경우 : local ip가 변경되었으므로 IMS를 재기동하지 않고, local ip를 stack에 set하고, session refresh 수행함.
				if(callState == FMCService.FmcCallState.ACTIVE) {
					String localIp = ConnectivityReceiver.getSingleton().getLocalIp();
					if(localIp!= null && !localIp.isEmpty()) {
						
						if(!FMCService.isImsStarted()) {
							FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
						} else {
							// IMS is already running during an active call, so its restart is
							// deferred until the call goes idle, while the call itself moves to
							// the new IP.
							FMCManager.getSingleton().setRestartImsAfterCallStateToIdle();
						}
						
						NLog.i("FMC call is active. set local ip to stack, and request session refresh");
						// set local ip and session refresh
						Ims.getIms().changeLocalIp(localIp);
						Voip.getVoip().sessionRefresh(FMCService.CurrentCallID, Voip.SipMethodType.INVITE);	
					} else {
						NLog.e("============= mLocalIP is NULL==============");
					}
				} else  {
					// A call that is still being set up cannot survive the change, so it is ended,
					// and IMS is then started if it is not running.
					if(callState == FMCService.FmcCallState.DIALING){
						handleDialingState();
					}
					else if( callState == FMCService.FmcCallState.INCOMING ){
						handleIncomingState();
					}
					if(FMCService.isImsStarted()){
						NLog.d("IMS is already started");
					}else{	
						FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
					}	
				} 
			}
			else
			{
				NLog.w("[c] fmSOIP_IMSInit mIFMCService null!!!!!!!!!!!!!!!!!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		
	}
	
	
	private void handleIncomingState(){
		InCallActivity.internalHangupRingingCall();
		FMCApplication.getInstance().rejectCall();
	}
	
	private void handleDialingState(){
		InCallActivity.internalHangup();
		FMCApplication.getInstance().endCall();
		FMCSKTVoipListener.getFmcService().stopRingBackTone();
	}
	
	/**
	 * Works as a sliding window: each event adds one and schedules a decrement ten minutes later
	 * on a new Timer. Example: five changes within ten minutes push the count from 4 to 5, which
	 * meets the limit, so the popup is shown instead of scheduling another decrement.
	 */
	private void calculateNetworkUnstableCount(){
		_currentUnstableCount++;
		
		if(_currentUnstableCount>= NETWORK_UNSTABLE_COUNT){
			showNetworkUnstablePopup();
		}else{
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					_currentUnstableCount--;
					// The popup resets the count to 0 while earlier decrement timers are still
					// pending, so the count is clamped here to keep it from going negative.
					if(_currentUnstableCount<0){
						_currentUnstableCount=0;
					}
				}
			}, NETWORK_UNSTABLE_COUNT_TIME);
		}
	}
	
	private void showNetworkUnstablePopup(){
		// With no foreground activity the count is not reset, so the next event tries to show the
		// popup again.
		if(CurrentActivityManager.getCurrentForegroundActivity() != null){
			_currentUnstableCount= 0;
			NDialog mDialog = new NDialog(
					CurrentActivityManager.getCurrentForegroundActivity(),
					1,
					R.string.notice,
					R.string.dialog_network_weak_info);
			
			mDialog.setButton(0, R.string.fmc_string_popup_btn_yes, null);			
			mDialog.show();
		}
	}
}
