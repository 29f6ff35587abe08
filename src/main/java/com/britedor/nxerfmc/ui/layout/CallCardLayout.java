/*
 * Renders one call of a PhoneDefault on the in-call card. onFinishInflate() caches the child views
 * and setInCallScreenInstance() attaches the screen. Each updateState() picks a call, fills the
 * caller lines, sets the state label and starts, freezes or hides the chronometer. The rotary hint
 * shows only at the next updateState(), while setRecordingStatus() and initRecoder() act at once.
 */
package com.britedor.nxerfmc.ui.layout;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.telephony.ConnectionBase;
import com.britedor.nxerfmc.telephony.FMCCallBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.CallerInfo;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.util.NLog;

/**
 * The call card of the in-call screen (R.id.callCard in incall_screen): the caller's name and
 * number, the call state, the elapsed time of a connected call and the "call ended" state.
 * incall_screen is first inflated with the application context, so the views are only looked up
 * here and the activity is handed in later through setInCallScreenInstance().
 */
public class CallCardLayout extends FrameLayout {

    /** The owning InCallActivity; null before it attaches and after it is destroyed. */
    private InCallActivity mInCallScreen;

    /**
     * Cached once in onFinishInflate() and null until then; each id must exist in the inflated
     * layout, or later calls fail on null.
     */
    private TextView mCallStateLabel;
    private TextView mName;
    private TextView mPhoneNumber;
    private Chronometer mElapsedTime;
    private TextView mMenuButtonHint;
    private TextView mRecordingLabel;

    /** Hint shown instead of the state label while a call rings; 0 shows the state label. */
    private int mRotarySelectorHintTextResId;
    /**
     * Read only in the INCOMING case, and only when the hint id is non-zero.
     */
    private int mRotarySelectorHintColor;

    public CallCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCallStateLabel = (TextView) findViewById(R.id.callStateLabel);
        mName = (TextView) findViewById(R.id.callCardName);
        mPhoneNumber = (TextView) findViewById(R.id.callCardNumber);
        mElapsedTime = (Chronometer) findViewById(R.id.elapsedTime);
        mMenuButtonHint = (TextView) findViewById(R.id.menuButtonHint);
        mRecordingLabel = (TextView) findViewById(R.id.callCardRecording);
    }

    public void setInCallScreenInstance(InCallActivity inCallScreen) {
        // Passing null detaches the card and makes updateState() a no-op.
        mInCallScreen = inCallScreen;
    }

    /**
     * Shows the ringing call if one is alive, else the foreground call, else the held call. A
     * foreground or ringing call that has just ended is shown in its DISCONNECTED state.
     */
    public void updateState(PhoneDefault phone) {
        if (mInCallScreen == null) {
            NLog.d("CallCard updateState: mInCallScreen has been destroyed; bailing out...");
            return;
        }

        FMCCallBase ringingCall = phone.getRingingCall();
        FMCCallBase fgCall = phone.getForegroundCall();
        FMCCallBase bgCall = phone.getBackgroundCall();

        FMCCallBase call;
        // The ringing call wins only while it is alive, but the foreground and background calls
        // are taken whenever they are not IDLE, so a just-ended foreground call still wins over a
        // held one. Example: no live ringing call, foreground ACTIVE and background HOLDING show
        // the foreground; once the foreground goes IDLE, the held call is shown.
        if (ringingCall.getState().isAlive()) {
            call = ringingCall;
        } else if (fgCall.getState() != FMCCallBase.State.IDLE) {
            call = fgCall;
        } else if (bgCall.getState() != FMCCallBase.State.IDLE) {
            call = bgCall;
        } else {
            // With no live ringing call and both other calls IDLE, the ringing call is still
            // shown; if its state is IDLE, both switches fall to their defaults, which blank the
            // label and hide the timer.
            call = ringingCall;
        }

        FMCCallBase.State state = call.getState();
        ConnectionBase conn = call.getEarliestConnection();
        NLog.d("CallCard updateState: " + state + ", connection " + conn);

        updateCallerInfo(conn);
        updateCallStateLabel(state);

        // Without a connection the duration is 0, so an ACTIVE call counts from now.
        long duration = (conn != null) ? conn.getDurationMillis() : 0;
        switch (state) {
            case ACTIVE:
                // The timer counts from the moment the call connected.
                mElapsedTime.setBase(SystemClock.elapsedRealtime() - duration);
                mElapsedTime.setVisibility(View.VISIBLE);
                mElapsedTime.start();
                break;
            case DISCONNECTING:
            case DISCONNECTED:
                // The ended call keeps its final duration on screen.
                mElapsedTime.stop();
                // Stopped first so the chronometer does not count on; the new base shows the final
                // duration, and the display then stays put.
                mElapsedTime.setBase(SystemClock.elapsedRealtime() - duration);
                mElapsedTime.setVisibility(View.VISIBLE);
                break;
            default:
                // INCOMING, DIALING, ALERTING, HOLDING and any other state hide the timer.
                mElapsedTime.stop();
                mElapsedTime.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The name comes from the connection's CallerInfo; without one the number takes the name line.
     */
    private void updateCallerInfo(ConnectionBase conn) {
        // A null connection leaves both the name and the number null, so the name line is cleared.
        String number = (conn != null) ? conn.getAddress() : null;
        String name = null;
        Object userData = (conn != null) ? conn.getUserData() : null;
        // Any userData that is not a CallerInfo, null included, counts as no name.
        if (userData instanceof CallerInfo) {
            name = ((CallerInfo) userData).name;
        }

        if (TextUtils.isEmpty(name)) {
            mName.setText(number);
            // The number moves to the name line, so the second line is hidden to avoid showing it
            // twice.
            mPhoneNumber.setVisibility(View.GONE);
        } else {
            mName.setText(name);
            mPhoneNumber.setText(number);
            mPhoneNumber.setVisibility(View.VISIBLE);
        }
    }

    private void updateCallStateLabel(FMCCallBase.State state) {
        // Reset to white each time because the INCOMING hint may have recoloured the label.
        mCallStateLabel.setTextColor(0xFFFFFFFF);
        switch (state) {
            case INCOMING:
                if (mRotarySelectorHintTextResId != 0) {
                    mCallStateLabel.setText(mRotarySelectorHintTextResId);
                    mCallStateLabel.setTextColor(mRotarySelectorHintColor);
                } else {
                    mCallStateLabel.setText(R.string.callcard_state_incoming);
                }
                break;
            case DIALING:
            case ALERTING:
                mCallStateLabel.setText(R.string.callcard_state_dialing);
                break;
            case ACTIVE:
                mCallStateLabel.setText(R.string.callcard_state_active);
                break;
            case HOLDING:
                mCallStateLabel.setText(R.string.notification_on_hold);
                break;
            case DISCONNECTING:
            case DISCONNECTED:
                mCallStateLabel.setText(R.string.call_end_text);
                break;
            default:
                // Other states, IDLE among them, blank the label.
                mCallStateLabel.setText("");
                break;
        }
    }

    public View getMenuButtonHint() {
        return mMenuButtonHint;
    }

    public void stopTimer() {
        // Freezes the display without hiding it; the next updateState() with an ACTIVE call
        // restarts it.
        mElapsedTime.stop();
    }

    /**
     * hintId 0 clears the hint. The caller runs updateState() next to show it.
     */
    public void setRotarySelectorHint(int hintId, int hintColor) {
        mRotarySelectorHintTextResId = hintId;
        mRotarySelectorHintColor = hintColor;
    }

    public void setRecordingStatus(boolean record) {
        mRecordingLabel.setVisibility(record ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets the recording mark for a new call; it stays only while a recording still runs.
     */
    public void initRecoder() {
        // The mark follows FMCApplication's recording flag at the time of the call.
        setRecordingStatus(FMCApplication.getInstance().isAudioRecord());
    }
}
