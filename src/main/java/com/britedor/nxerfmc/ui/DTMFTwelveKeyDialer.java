/*
 * Drives the in-call keypad: a touch or a hardware key code resolves to one index into the key
 * arrays, and processDtmf turns that index into a digit on the display, a DTMF send to the service
 * and a local tone. startDialerSession and stopDialerSession own the ToneGenerator; outside a
 * session keys are still sent but play no tone. Opening and closing only toggle the keypad view
 * and tell the call screen.
 */
package com.britedor.nxerfmc.ui;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.ui.layout.DTMFTwelveKeyDialerLayout;
import com.britedor.nxerfmc.util.NLog;

/**
 * Controller of the in-call DTMF keypad. A key, on screen or on the keyboard, is sent to the call
 * through FMCManager.fmStartDtmf(), shown in the dtmfDialerField display and played as a local
 * tone while the dialer session is running (onResume to onPause of the call screen).
 */
public class DTMFTwelveKeyDialer implements View.OnTouchListener {

    /** Volume of the local feedback tone, as a percentage of the DTMF stream volume. */
    private static final int TONE_RELATIVE_VOLUME = 80;

    /**
     * Parallel arrays: entry i of KEY_IDS, KEY_CHARS and KEY_TONES is the same key, e.g. index 9
     * is the star view, '*' and TONE_DTMF_S. The order must match keyIndexForKeyCode.
     */
    private static final int[] KEY_IDS = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound };
    private static final char[] KEY_CHARS = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#' };
    private static final int[] KEY_TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
            ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
            ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
            ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
            ToneGenerator.TONE_DTMF_P };

    /**
     * Set to null by clearInCallScreenReference; openDialer and closeDialer check it before
     * calling back.
     */
    private InCallActivity mInCallScreen;
    /** May be null; the dialer then only takes hardware keys. */
    private DTMFTwelveKeyDialerLayout mDialerView;
    /** Always null in this app: the keypad is never in a sliding drawer. */
    private SlidingDrawer mDialerDrawer;
    private TextView mDigits;

    private ToneGenerator mToneGenerator;

    public DTMFTwelveKeyDialer(InCallActivity parent, DTMFTwelveKeyDialerLayout dialerView, SlidingDrawer dialerDrawer) {
        mInCallScreen = parent;
        mDialerView = dialerView;
        mDialerDrawer = dialerDrawer;

        if (mDialerView != null) {
            // The twelve key views must exist in the layout, since each is used here without a
            // null check.
            mDigits = (TextView) mDialerView.findViewById(R.id.dtmfDialerField);
            for (int id : KEY_IDS) {
                mDialerView.findViewById(id).setOnTouchListener(this);
            }
        }
    }

    /** Starts the local feedback tones; restarted when the audio route changes. */
    public void startDialerSession() {
        if (mToneGenerator == null) {
            try {
                // ToneGenerator creation can throw RuntimeException; the session then runs without
                // local tones.
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);
            } catch (RuntimeException e) {
                NLog.e("startDialerSession: no local DTMF tones, " + e);
                mToneGenerator = null;
            }
        }
    }

    public void stopDialerSession() {
        if (mToneGenerator != null) {
            // Released so the audio resource is freed between sessions; the next session makes a
            // new one.
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }

    public void clearInCallScreenReference() {
        mInCallScreen = null;
    }

    private int keyIndexForKeyCode(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_1 to KEYCODE_9 are consecutive, so KEYCODE_5 gives index 4; zero lies
            // outside that run and maps to index 10.
            return keyCode - KeyEvent.KEYCODE_1;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                return 9;
            case KeyEvent.KEYCODE_0:
                return 10;
            case KeyEvent.KEYCODE_POUND:
                return 11;
        }
        // -1 for any other key, which the callers treat as not a dialer key.
        return -1;
    }

    public boolean isKeyEventAcceptable(KeyEvent event) {
        return event != null && keyIndexForKeyCode(event.getKeyCode()) >= 0;
    }

    public boolean onDialerKeyDown(KeyEvent event) {
        int index = (event != null) ? keyIndexForKeyCode(event.getKeyCode()) : -1;
        if (index < 0) {
            return false;
        }
        // Every call sends a digit, so key repeats the caller passes in are sent too.
        processDtmf(index);
        return true;
    }

    /** event may be null: the caller then only makes sure no tone keeps playing. */
    public boolean onDialerKeyUp(KeyEvent event) {
        // The tone stops on any key-up, even one from a key the dialer does not take.
        stopTone();
        return isKeyEventAcceptable(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < KEY_IDS.length; i++) {
                // Finds the touched key's index by its view id.
                if (KEY_IDS[i] == v.getId()) {
                    processDtmf(i);
                    break;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopTone();
        }
        // Not consumed, so the key still shows its pressed state.
        return false;
    }

    private void processDtmf(int index) {
        char c = KEY_CHARS[index];
        NLog.d("processDtmf: " + c);
        if (mDigits != null) {
            // The display only grows; clearDigits empties it.
            mDigits.append(String.valueOf(c));
        }
        // The digit is sent on press only; release only stops the local tone.
        FMCManager.getSingleton().fmStartDtmf(c);
        if (mToneGenerator != null) {
            // Without a duration the tone plays until stopTone on key-up or touch cancel.
            mToneGenerator.startTone(KEY_TONES[index]);
        }
    }

    private void stopTone() {
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }
    }

    public boolean isOpened() {
        // Only VISIBLE counts as open; GONE and INVISIBLE both count as closed.
        return mDialerView != null && mDialerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts only on a change, since the call screen's callbacks close the dialer again while a
     * call rings.
     */
    public void openDialer(boolean animate) {
        if (mDialerView == null || isOpened()) {
            return;
        }
        mDialerView.setVisibility(View.VISIBLE);
        if (mInCallScreen != null) {
            mInCallScreen.onDialerOpen();
        }
    }

    public void closeDialer(boolean animate) {
        // isOpened is false when mDialerView is null, so the view is never null below.
        if (!isOpened()) {
            return;
        }
        mDialerView.setVisibility(View.GONE);
        // A key still held when the dialer closes gets no release here, so its tone is stopped
        // now.
        stopTone();
        if (mInCallScreen != null) {
            mInCallScreen.onDialerClose();
        }
    }

    public void clearDigits() {
        if (mDigits != null) {
            mDigits.setText("");
        }
    }

    public boolean usingSlidingDrawer() {
        return mDialerDrawer != null;
    }

    /** The handle belongs to the sliding drawer; the always-present keypad has none. */
    public void setHandleVisible(boolean visible) {
        if (mDialerDrawer != null) {
            mDialerDrawer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
