/*
 * Works out which in-call screen controls are enabled, visible or switched on, from the phone's
 * current calls and the activity's UI state. The constructor only stores the activity and phone;
 * update() reads the foreground and background calls, asks FMCUtility and the activity for the
 * rest, and writes the results into the public boolean fields. Callers read those fields after
 * calling update(), and every field stays false until the first update().
 */
package com.britedor.nxerfmc.ui;

import com.britedor.nxerfmc.telephony.FMCCallBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.util.NLog;

public class InCallControlState {

    // InCallScreen context
    private InCallActivity mInCallScreen;

    // Current telephony state
    private PhoneDefault mPhone;

    /**
     * bluetoothOnOffFlag is written only while Bluetooth audio is connected, so when it is not
     * connected the flag keeps whatever value an earlier update() left.
     */
    public boolean bluetoothEnabled;
    public boolean bluetoothOnOffFlag;
    public boolean dialpadEnabled;
    public boolean dialpadVisible;
    public boolean canAddCall;
    public boolean canSwap;
    public boolean canMerge;
    public boolean canMute;
    public boolean canEnd;
    public boolean speakerEnabled;
    public boolean speakerOn;
    public boolean muteIndicatorOn;
    public boolean muteOn;
    public boolean manageConferenceVisible;
    public boolean manageConferenceEnabled;
    public boolean recordEnabled;
    public boolean blindTransferEnabled;
    public boolean supportsHold;
    public boolean recordingState;
    public InCallControlState(InCallActivity inCallScreen, PhoneDefault phone) {
        NLog.d("InCallControlState constructor...");
        mInCallScreen = inCallScreen;
        mPhone = phone;
    }

    /**
     * Updates the state of all the buttons on the in-call screen.
     */
    public void update() {
        // The foreground state is read once and reused for mute, dialpad, blind transfer and
        // record, so all four follow one rule within a single update().
        FMCCallBase fgCall = mPhone.getForegroundCall();
        FMCCallBase.State fgCallState = fgCall.getState();
        // Any background call that is not idle counts as held. Example: foreground IDLE with one
        // held call still gives canMute, dialpadEnabled, blindTransferEnabled and recordEnabled
        // true.
        boolean hasHoldingCall = !mPhone.getBackgroundCall().isIdle();

        // "Manage conference" is shown for a conference foreground call and
        // enabled unless the manage-conference mode is already open.
        manageConferenceVisible = FMCUtility.isConferenceCall(fgCall);
        manageConferenceEnabled =
            manageConferenceVisible && !mInCallScreen.isManageConferenceMode();

        canAddCall = FMCUtility.okToAddCall(mPhone);

        canSwap = FMCUtility.okToSwapCalls(mPhone);

        canMerge = FMCUtility.okToMergeCalls(mPhone);

        // BluetoothEnable
        if (mInCallScreen.isBluetoothAudioConnected()) {
            bluetoothEnabled = true;
            if (mInCallScreen.isBluetoothUseOnOff()) {
                bluetoothOnOffFlag = true;
            } else {
                bluetoothOnOffFlag = false;
            }
        } else {
            bluetoothEnabled = false;
        }

        speakerEnabled = true;
        // Update the onscreen "speaker" state based on the current
        // speaker state, and re-apply it.
        speakerOn = FMCUtility.isSpeakerOn(mInCallScreen);
    
        // The speaker state just read is passed straight back, so the current speaker setting is
        // applied again on every update().
        FMCUtility.turnOnSpeaker(mInCallScreen, speakerOn, true);
        
        // The "Mute" button is available if an ACTIVE or HOLDING call is in progress.
        canMute = (fgCallState == FMCCallBase.State.ACTIVE) || hasHoldingCall;

        // Update the onscreen "mute" state based on the current mute flag.
        muteOn = FMCUtility.getMute(mPhone);
        // Both mute fields come from the same getMute call, so they always match after update().
        muteIndicatorOn = FMCUtility.getMute(mPhone);

        // The "Dialpad" button is available if an ACTIVE or HOLDING call is in progress.
        dialpadEnabled = (fgCallState == FMCCallBase.State.ACTIVE) || hasHoldingCall;

        // The "Blind xfer" button is available if an ACTIVE or HOLDING call is in progress.
        blindTransferEnabled = (fgCallState == FMCCallBase.State.ACTIVE) || hasHoldingCall;
        
        NLog.d("=== 0001510 fgCallState : "+fgCallState+", hasHoldingCall : "+ hasHoldingCall);
        // Recording follows the same ACTIVE-or-holding rule as mute and dialpad.
        recordEnabled = (fgCallState == FMCCallBase.State.ACTIVE) || hasHoldingCall; 
        NLog.d("=== 0001510 recordEnabled : "+recordEnabled);

        dialpadVisible = mInCallScreen.isDialerOpened();

        // Like speakerEnabled, this is set true on every update whatever the call state.
        supportsHold = true;
        dumpState();
    }
    

    /**
     * The body is empty; update() calls it as its final step.
     */
    private void dumpState() {
    }
    
    
}
