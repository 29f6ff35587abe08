/*
 * Listens to IMS engine events on behalf of FMCService. Subscription status changes drive the
 * service: STARTED and START_FAILED both rebind ports and report an IMS state. A failed start also
 * reloads registration settings, from engineer mode or from XML depending on a hidden setting.
 * Before a 200 response to an INVITE is sent, and only if the from URI contains "**", the
 * P-Asserted-Identity of the last received INVITE is parsed into a display name and a user part.
 * These go onto the foreground call's latest connection and refresh the in-call screen. General
 * and capability events are only logged.
 */
package com.britedor.nxerfmc.service;

import com.britedor.ims.CapabilityListener;
import com.britedor.ims.Ims;
import com.britedor.ims.ImsListener;
import com.britedor.ims.MessageWillSendListener;
import com.britedor.ims.SubscriptionId;
import com.britedor.ims.SubscriptionListener;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.telephony.FMCCall;
import com.britedor.nxerfmc.ui.CallerInfo;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;

public class FMCSKTImsListener implements ImsListener, SubscriptionListener, CapabilityListener, MessageWillSendListener {
	/**
	 * Set by the package-private constructor and used only by OnChangeSubscriptionStatus.
	 */
	private FMCService mFMCService = null;
	
	FMCSKTImsListener(FMCService fmcservice){
		this.mFMCService = fmcservice;
	}
	
	
	/**
	 * IMS Listener
	 */
	@Override
	public void OnEvent(Ims.IMSEvent event) {
		NLog.d("OnEvent: " + event.toString());
	}

	/**
	 * IMS Capabilities Listener
	 */
	@Override
	public void OnReceiveCapabilityEvent(Ims.IMSCapabilityEvent event, String fromUri, String toUri, String opponentContactUri, String opponentCapability, int responseCode) {
		NLog.d("OnReceiveCapabilityEvent event: " + event.toString() + ", fromUri: " + fromUri + ", toUri: " + toUri + ", opponentContactUri: " + opponentContactUri + ", opponentCapability: " + opponentCapability + ", responseCode: "+ responseCode);
		// capability events are currently only logged
		if (event.equals(Ims.IMSCapabilityEvent.QUERY_SUCCESS)) {
		} else if (event.equals(Ims.IMSCapabilityEvent.QUERY_FAILED)) {
		} else if (event.equals(Ims.IMSCapabilityEvent.RECEIVE_QUERY)) {
		}
		
	}

	@Override
	public void OnMessageWillSendEvent(String method, int type, String fromUri, String toUri, Ims.UserAgentReturn userAgent) {
		NLog.d("OnMessageWillSendEvent method: " + method + ", type: " + type + ", fromUri: " + fromUri + ", toUri: " + toUri);				
		
		// Only a 200 response to an INVITE is handled; every other outgoing message is just
		// logged.
		if( "INVITE".equals(method) && type == 200){
			
			if (fromUri != null){
				int index = fromUri.indexOf("**");
				if (index >= 0) {
					// remote agent
					FMCCall call = FMCManager.getSingleton().getFMCPhone().getForegroundCall();
					
					// Null when the header is missing, in which case the call data and screen are
					// left unchanged.
					String strPAssertedIdentity = Ims.getIms().getLastReceivedRequestHeaderValue("INVITE","P-Asserted-Identity", 0);
					if (strPAssertedIdentity != null) {
						
						String displayName;
						// Without "<" and ">" the whole value is taken as the URI and the display
						// name is empty.
						int index1 = strPAssertedIdentity.indexOf("<");
						int index2 = strPAssertedIdentity.indexOf(">");						
						// The whole value is also treated as the URI when ">" comes before "<".
						// Trace for "\"Agent\" <sip:1234@host>": index1 is 8 and index2 is 22, the
						// name becomes "Agent " once quotes are removed, and sipuri is
						// "sip:1234@host".
						if (index1 < 0 || index2 < index1) {
							index1 = -1;
							index2 = strPAssertedIdentity.length();
						}
						displayName = strPAssertedIdentity.substring(0, Math.max(index1, 0));
						displayName = displayName.replace("\"", "");
						displayName.trim();
						
						String sipuri = strPAssertedIdentity.substring(index1+1, index2);
						// Continuing the trace, ":" sits at 3 and "@" at 8, so caller is "1234".
						// Without ":" index1 is -1 and the user part starts at 0, and without "@"
						// it runs to the end.
						index1 = sipuri.indexOf(":");
						index2 = sipuri.indexOf("@");
						
						String caller;
						if( index2 >= 0 ){
							caller = sipuri.substring(index1+1, index2);
						} else {
							caller = sipuri.substring(index1+1);
						}
						
						// The looked-up caller info gets its name replaced by the parsed display
						// name, even when that name is empty.
						CallerInfo info = CallerInfo.getCallerInfo(FMCApplication.getInstance().getApplicationContext(), caller); 
						info.name = displayName;						
						
						// 1. set UserData for caller on the latest connection
						call.getLatestConnection().setUserData(info);
						
						// 2. callscreen update
						NLog.d("mInCallScreen = " + FMCApplication.getInstance().mInCallScreen);
						// The screen is refreshed only when one exists, since the connection data
						// is already updated.
						if(FMCApplication.getInstance().mInCallScreen != null) {
							FMCApplication.getInstance().mInCallScreen.updateScreen();
						}
						
					}
				}
			}
		}			
	}

	/**
	 * IMS Subscription Listener
	 */
	@Override
	public void OnChangeSubscriptionStatus(SubscriptionId id, Ims.IMSSubscriptionEvent event, String subscriptionState,
										String subscriptionEvent, String notifyContent, int responseCode) {
		
		// Events other than STARTED and START_FAILED are ignored.
		switch (event) {
		case STARTED:
			mFMCService.InitAutoPortBind();
			mFMCService.fsSOIP_InfoNotify(FMCService.SOIPINFO_VALUE.IMS_STATE_STARTED);
			break;

		case START_FAILED:
			mFMCService.InitAutoPortBind();
			mFMCService.fsSOIP_InfoNotify(FMCService.SOIPINFO_VALUE.IMS_STATE_STOPPED);
			
			SettingResolver settingResolver = SettingResolver.getInstance();
	        // A hidden setting of 1 loads the static engineer-mode registration config; any other
	        // value reloads registration info from XML.
	        if (settingResolver.GetHiddenEnableSetting() == 1 ) {
	    		FMCService.SetConfigforRegister_Engineer_Mode();
	        } else {
	        	mFMCService.DoSOIPRegiInfoLoadFromXML();
	        }
			
			break;
			
		default:
			break;
		}
	}
	
}
