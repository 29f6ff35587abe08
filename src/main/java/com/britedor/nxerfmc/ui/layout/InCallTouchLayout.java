/*
 * Drives the touch panel of the in-call screen. It inflates its layout and routes every control
 * button through one click listener that forwards the view id to the owning InCallActivity.
 * updateState reads the foreground, ringing and background call states from PhoneDefault and
 * chooses between the incoming-call slider, the in-call control row and a post-call end panel. It
 * then refreshes the buttons through updateInCallControls and setHoldState.
 * setInCallScreenInstance must run before updateState does any work. A Handler delays showing the
 * end panel and restores the transfer button background, and the reject flags carry state from one
 * updateState call to the next.
 */
package com.britedor.nxerfmc.ui.layout;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.telephony.CallHoldManager;
import com.britedor.nxerfmc.telephony.ConnectionBase;
import com.britedor.nxerfmc.telephony.FMCCall;
import com.britedor.nxerfmc.telephony.FMCCallBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.CallerInfo;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.InCallControlState;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.OnDoubleClickPreventListener;

/**
 * Container for all the in-call touch UI, including the incoming call widget
 * or the slider as well as the in-call controls.  This class handles all the
 * events that involve the in-call UI.
 */
public class InCallTouchLayout extends FrameLayout implements InCallTouchOverlay.OnTriggerListener {

    /**
     * Message code posted by setRecordingStatus; the handler switches on the literals 0 and 1
     * rather than on this constant, so the two must stay equal.
     */
    private static final int HMSG_RECORDINGSTOPED = 0;

    /** Reference to the InCallScreen activity that owns us.  This may be null if
     * we haven't been initialized yet *or* after the InCallScreen activity has
     * been destroyed.
     */
    private InCallActivity mActivity;

    // Incoming call widget
    private InCallTouchOverlay mIncomingCallWidget;

    // In-call controls
    private View mInCallControls;
    /**
     * All button fields are looked up in onFinishInflate and stay null until it has run, so every
     * method that touches them depends on inflation having finished.
     */
    private FrameLayout mBlindTransferButton;
    private FrameLayout mEndButton;
    private FrameLayout mDialpadButton;
    private FrameLayout mMuteButton;
    private FrameLayout mSpeakerButton;
    private FrameLayout mHoldButton;
    private FrameLayout  mRecordButton;
    private FrameLayout mBluetoothButton;
    /**
     * Hidden while the dialpad is visible and shown otherwise, as set in updateInCallControls.
     */
    private LinearLayout mInCallControlsAdditory;
    /**
     * Info row inside the end panel, shown only when the buddy lookup in updateState finds a
     * matching row, and then filled with its ext and phone number.
     */
    private LinearLayout m_oInfoLayout;
    /**
     * End panel shown after a reject or a disconnect, either right away or through handler message
     * 1.
     */
    private LinearLayout mcallEndControls;
    /**
     * Child of the incoming widget, shown with it only when there is no active foreground call.
     */
    private RelativeLayout mCallMoScreen;
    
    private TextView mCallDialButton;
    // Time (the SystemClock value) of the last incoming-call action we
    // handled.  Used to ignore "instant" accidental actions (like a
    // double-tap on the "Answer" widget.)

    private long mLastIncomingCallActionTime;  // in SystemClock time

    /**
     * Read from a boolean resource in the constructor; when false, updateState never shows the
     * incoming widget.
     */
    private boolean mAllowIncomingCallTouchUi;

    private boolean mAllowInCallTouchUi;
    /**
     * Set by the reject trigger; while it is true, updateState skips the branch that hides the end
     * panel. Cleared when incoming controls are shown or the foreground call is dialing or
     * alerting.
     */
    private boolean mRejectCall;
    /**
     * When true, updateState forces the in-call controls on; it is cleared when the foreground
     * call is disconnected or has an earliest connection.
     */
    private boolean mSecondRejectCall;
    
    private TextView mBluetoothTextView;
    
    private TextView mHoldTextView;

    /** Context */
    private Context mContext;
    /**
     * Blinking animation created by setRecordingStatus(false); null until then, so every reader
     * checks for null before clearing it.
     */
    Animation animation;

    /**
     * Shared by every button wired in onFinishInflate; onOneClick receives the click and routes it
     * by view id.
     */
    OnDoubleClickPreventListener _onDoubleClickPreventClick = new OnDoubleClickPreventListener() {

		@Override
		public void onOneClick(View v) {
			// Both id groups reach the same activity handler; ids outside the lists are only
			// logged.
			final int id = v.getId();
            NLog.d("onClick(View " + v + ", id " + id + ")...");
             switch (id) {
		            case R.id.endButton:
		            case R.id.dialpadButton:
		            case R.id.blindTransfer:
		            case R.id.muteButton:
		            case R.id.holdButton:
		            case R.id.speakerButton:
		            case R.id.recordButton:
		            case R.id.bluetoothButton:
		                mActivity.handleOnscreenButtonClick(id, v);
		                break;
		            case R.id.call_dialButton:
		            case R.id.internal_call_button:
		            case R.id.internal_msg_button:
		            case R.id.office_call_button:
		            case R.id.office_msg_button:
		                mActivity.handleOnscreenButtonClick(id, v);
		                break;
		            default:
		                NLog.d("onClick: unexpected click: View " + v + ", id "
		                        + id);
		                break;
            }
		}
	};
	
	/**
	 * Message 0 restores the transfer button background after the blink started by
	 * setRecordingStatus; message 1 shows the end panel and is posted with a 3000 ms delay by
	 * updateState, which removes it again when a call becomes live.
	 */
	private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) {
    	    switch (msg.what) {
	    	    case 0:
	              mBlindTransferButton.setBackgroundResource(R.drawable.selector_call_keypad_01);
	    	      break;
	    	    case 1:
	    	    	setCallEndControlsVisibility(View.VISIBLE);
	    	      break;
    	    }
    	}
    };


    /**
     * The selected state drives the button's selector drawable rather than setting a background
     * directly.
     */
    public void setBlindTransferButtonBG(boolean isSelected){
    	NLog.d("setBlindTransferButtonBG " + isSelected);
    	mBlindTransferButton.setSelected(isSelected);
    }
    
    public InCallTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        NLog.d("InCallTouchUi constructor... - context " + context + ", attrs " + attrs);
        mContext = context;
        // Attaching to this view puts the inflated children under this FrameLayout, so the
        // findViewById calls in onFinishInflate can reach them.
        LayoutInflater.from(context).inflate(R.layout.incall_touch_ui, this, true);

        // Both touch-UI switches come from boolean resources, so they can differ per resource
        // configuration.
        mAllowIncomingCallTouchUi = getResources().getBoolean(R.bool.allow_incoming_call_touch_ui);
        NLog.d("- incoming call touch UI: "
              + (mAllowIncomingCallTouchUi ? "ENABLED" : "DISABLED"));
        mAllowInCallTouchUi = getResources().getBoolean(R.bool.allow_in_call_touch_ui);
        NLog.d("- regular in-call touch UI: "
                + (mAllowInCallTouchUi ? "ENABLED" : "DISABLED"));
    }

    /**
     * Sets the reference to the InCallScreen activity that owns us.
     */
    public void setInCallScreenInstance(InCallActivity inCallScreen) {
        // Until this is set, updateState returns false at once and the triggers only log.
        mActivity = inCallScreen;
    }

    /**
     * Finds and wires every child view and scales the end panel for short screens; this must
     * finish before updateState or any setter is called.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        NLog.d( "InCallTouchUi onFinishInflate(this = " + this + ")...");


        mIncomingCallWidget = (InCallTouchOverlay) findViewById(R.id.incomingCallWidget);
        mCallMoScreen = (RelativeLayout)mIncomingCallWidget.findViewById(R.id.call_mo_screen);
        // Registers this view so that answer and reject gestures on the overlay reach onTrigger.
        mIncomingCallWidget.setOnTriggerListener(this);

        // In-call controls:
        mInCallControls = findViewById(R.id.inCallControls);
        
        mBlindTransferButton= (FrameLayout) mInCallControls.findViewById(R.id.blindTransfer);
        mBlindTransferButton.setOnClickListener(_onDoubleClickPreventClick);
        mEndButton = (FrameLayout) mInCallControls.findViewById(R.id.endButton);
        mEndButton.setOnClickListener(_onDoubleClickPreventClick);
        mDialpadButton = (FrameLayout) mInCallControls.findViewById(R.id.dialpadButton);
        mDialpadButton.setOnClickListener(_onDoubleClickPreventClick);
        mBluetoothButton = (FrameLayout) mInCallControls.findViewById(R.id.bluetoothButton);
        mBluetoothButton.setOnClickListener(_onDoubleClickPreventClick);
        mMuteButton = (FrameLayout) mInCallControls.findViewById(R.id.muteButton);
        mMuteButton.setOnClickListener(_onDoubleClickPreventClick);
        mSpeakerButton = (FrameLayout) mInCallControls.findViewById(R.id.speakerButton);
        mSpeakerButton.setOnClickListener(_onDoubleClickPreventClick);
        mHoldButton = (FrameLayout) mInCallControls.findViewById(R.id.holdButton);
        mHoldButton.setOnClickListener(_onDoubleClickPreventClick);
        mRecordButton = (FrameLayout) mInCallControls.findViewById(R.id.recordButton);
        mRecordButton.setOnClickListener(_onDoubleClickPreventClick);
        mBluetoothTextView = (TextView) mInCallControls.findViewById(R.id.tv_bluetoothButton);
        mHoldTextView = (TextView) mInCallControls.findViewById(R.id.tv_holdButton);
        mInCallControlsAdditory = (LinearLayout)findViewById(R.id.inCallControlsAdditory);


        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = 0;
        // Display.getSize only exists from API level 13, so older platforms fall back to the
        // deprecated getHeight.
        if (Build.VERSION.SDK_INT < 13) {
          //noinspection deprecation
          screenHeight = display.getHeight();
        } else {
          Point size = new Point();
          display.getSize(size);
          screenHeight = size.y;
        }

        mcallEndControls = (LinearLayout)findViewById(R.id.callEndControl);
        mCallDialButton = (TextView) mcallEndControls.findViewById(R.id.call_dialButton);
        mCallDialButton.setOnClickListener(_onDoubleClickPreventClick);
        m_oInfoLayout = (LinearLayout)mcallEndControls.findViewById(R.id.info_layout);
        m_oInfoLayout.findViewById(R.id.internal_call_button).setOnClickListener(_onDoubleClickPreventClick);
        m_oInfoLayout.findViewById(R.id.internal_msg_button).setOnClickListener(_onDoubleClickPreventClick);
        m_oInfoLayout.findViewById(R.id.office_call_button).setOnClickListener(_onDoubleClickPreventClick);
        m_oInfoLayout.findViewById(R.id.office_msg_button).setOnClickListener(_onDoubleClickPreventClick);
        
       // On displays shorter than 1000 px, the end panel is given a fixed height of 220 and the
       // dial button a height of 119; these are raw pixels, not dp. For example, a height of 960
       // applies these params, while 1280 keeps the XML layout. Swapping in
       // RelativeLayout.LayoutParams relies on the panel's parent being a RelativeLayout.
       if (screenHeight < 1000) {
            RelativeLayout.LayoutParams callEndControlParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 220);
            callEndControlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mcallEndControls.setLayoutParams(callEndControlParams);

            LinearLayout.LayoutParams callDialBtnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 119);
            callDialBtnParams.setMargins(0, 24, 0, 10);
            mCallDialButton.setLayoutParams(callDialBtnParams);

        }

        // Starts with no pending reject, so the first updateState can hide the end panel.
        mRejectCall = false;
        mSecondRejectCall = false;
    }

    /**
     * Updates the visibility and/or state of our UI elements,
     * based on the current state of the phone.
     * @return whether an incoming call is currently ringing (and thus
     *    the incoming-call widget is visible.)
     */
    public boolean updateState(PhoneDefault phone) {
        // The call states are read before the activity check, so they are also read when the
        // method bails out.
        FMCCallBase.State fState = phone.getForegroundCall().getState();
        FMCCallBase.State ringState = phone.getRingingCall().getState();
        FMCCallBase.State backState = phone.getBackgroundCall().getState();
        boolean showIncomingCallControls = false;
        boolean showInCallControls = false;

        // With no owning activity, no visibility changes and the method reports that nothing is
        // ringing.
        if (mActivity == null) {
            NLog.d("- updateState: mInCallScreen has been destroyed; bailing out...");
            return showIncomingCallControls;
        }

        PhoneDefault.State state = phone.getState();  // IDLE, RINGING, or OFFHOOK

        NLog.d("- updateState: phone state is " + state
                + ", phone: " + phone 
                + ", fState: " + fState 
                + ", ringState: " +ringState  
                + ", backState: " + backState);

        // Because && binds tighter than ||, the blink is cleared when it has started and no
        // recording is running, or on any of the listed call states, always provided an animation
        // exists.
        if (animation != null && (animation.hasStarted() && !FMCApplication.getInstance().isAudioRecord()
                || fState == FMCCallBase.State.DIALING|| ringState == FMCCallBase.State.INCOMING
                || backState == FMCCallBase.State.HOLDING || ringState == FMCCallBase.State.DISCONNECTED)) {
            mBlindTransferButton.clearAnimation();
		}
        if (state == PhoneDefault.State.RINGING) {
            // On incoming calls, the only UI elements we ever show are the
            // incomingCallWidget, and that's it.  In particular, we *never*
            // show the regular in-call controls while an incoming call is
            // ringing.
            if (mAllowIncomingCallTouchUi) {
                FMCCallBase ringingCall = phone.getRingingCall();
                // The widget appears only while the ringing call is alive; a ringing phone state
                // alone is not enough.
                if (ringingCall.getState().isAlive()) {
                    NLog.d("- updateState: RINGING!  Showing incoming call controls...");
                    showIncomingCallControls = true;
                }

                // While an incoming call is ringing, don't let the user mess
                // around with the touch UI for a split second after this
                // action.  This tries to avoid potential problems like an
                // incoming call being quickly answered or rejected because
                // the user accidentally tapped on a touch-sensitive widget
                // when putting the phone to their ear or unlocking the
                // phone from their pocket.

                long now = SystemClock.uptimeMillis();
                // mLastIncomingCallActionTime is set by onTrigger. An action at 10000 followed by
                // an update at 10300 gives 300, which is below 500, so the widget stays hidden; an
                // update at 10600 shows it.
                long millisSinceAction = now - mLastIncomingCallActionTime;
                if (millisSinceAction < 500) {
                    NLog.d("updateState: Too soon after last action; not drawing!");
                    showIncomingCallControls = false;
                }
            }
        } else {
            if (mAllowInCallTouchUi) {
                // Even when the activity refuses the touch UI, an ACTIVE foreground call still
                // gets the controls.
                if (mActivity.okToShowInCallTouchUi()) {
                    showInCallControls = true;
                } else {
                    if (fState != null && fState == FMCCallBase.State.ACTIVE) {
                        showInCallControls = true;
                    }
                    NLog.d("- updateState: NOT OK to show touch UI; disabling...");
                }
            }
        }

        // Three cases are checked in order. A second-reject flag forces the controls on. A live
        // call with no pending reject cancels any queued message 1 and hides the end panel.
        // Otherwise, once both other panels are gone, the end panel is scheduled 3000 ms later.
        if(mSecondRejectCall){
        	showInCallControls = true;
        }else if(!mRejectCall && fState != FMCCallBase.State.DISCONNECTING && fState != FMCCallBase.State.DISCONNECTED && 
				   ringState != FMCCallBase.State.DISCONNECTED){
        	mHandler.removeMessages(1);
        	mcallEndControls.invalidate();
            mcallEndControls.setVisibility(View.GONE);
            setCallEndControlsVisibility(View.GONE);
        }else if(mInCallControls.getVisibility() == View.GONE && mIncomingCallWidget.getVisibility() == View.GONE){
        	mHandler.sendEmptyMessageDelayed(1, 3000);
        }

       
        if (showInCallControls) {
        	// On a disconnected foreground call, the controls are not refreshed; the end panel is
        	// scheduled instead.
        	if(fState == FMCCallBase.State.DISCONNECTED){
        		mSecondRejectCall = false;
        		mHandler.sendEmptyMessageDelayed(1, 3000);
        	}else{
        		updateInCallControls(phone,fState);
        	}
        }

        // showIncomingCallControls is set only in the RINGING branch, so both flags can be true
        // only when mSecondRejectCall forces the controls on during ringing.
        if (showIncomingCallControls && showInCallControls) {
            throw new IllegalStateException(
                    "'Incoming' and 'in-call' touch controls visible at the same time!");
        }

        if (showIncomingCallControls) {
        	mRejectCall = false;
        	// With an active foreground call, for example a call waiting, the widget shows without
        	// the mCallMoScreen child.
        	if(phone.getForegroundCall().getState() == FMCCallBase.State.ACTIVE){
        		  mIncomingCallWidget.setVisibility(View.VISIBLE);
        		mCallMoScreen.setVisibility(View.GONE);
        	}else{
        		mIncomingCallWidget.setVisibility(View.VISIBLE);
        		mCallMoScreen.setVisibility(View.VISIBLE);
        	}
          
        } else {
            mIncomingCallWidget.setVisibility(View.GONE);
            mCallMoScreen.setVisibility(View.GONE);
        }
        if (showInCallControls) {
            mInCallControls.setVisibility(View.VISIBLE);
        } else {
            // While the controls are hidden, the current number is looked up in the buddy provider
            // to fill the info row. Any exception, including a null cursor, is only logged and
            // leaves the row as it was.
            try {
                 String number = mActivity.getPhoneNumber();
                 // Hyphens are stripped, and String.valueOf turns a null number into the text
                 // null, which has four characters and so is matched as an ext.
                 number = String.valueOf(number).replace("-", "");
                 String selection = "";
                 // For example, 010-1234-5678 becomes 01012345678 with 11 characters and is
                 // matched on phoneNumber or cell; 1234 is matched on ext; exactly ** uses the
                 // number from the foreground call's latest connection. sqlEscapeString quotes
                 // each value.
                 if(number.length() > 4){
                     selection = "phoneNumber=" + DatabaseUtils.sqlEscapeString(number)
                             + " or cell=" + DatabaseUtils.sqlEscapeString(number);
                 }else if(number.equals("**")){
                	 CallerInfo callInfo = (CallerInfo) FMCManager.getSingleton().getFMCPhone().getForegroundCall().getLatestConnection().getUserData();
                	 String phoneNumber = callInfo.phoneNumber;
                 	selection = "phoneNumber=" + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNumber))
                 	        + " or cell=" + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNumber));
                 }else{
                     selection = "ext=" + DatabaseUtils.sqlEscapeString(number);
                 }
            	NLog.d("=== jordan selection : " + selection);
                Cursor cursor = getContext().getContentResolver().query(
                        ORGNetDBAdapter.ORGNET_BUDDY_URI,
                        ORGNetDBAdapter.SEARCH_COLUMN,
                        selection,
                        null, null);
                int id = -1;
                String phoneNumber = "";
                String ext = "";
                // Only the first matching row is used, and its id is taken from column 0.
                if (cursor.moveToFirst()){
                    id = cursor.getInt(0);
                    phoneNumber = cursor.getString(cursor.getColumnIndex("phonenumber"));
                    ext =  cursor.getString(cursor.getColumnIndex("ext"));
                }
                cursor.close();

                // An id of -1 means that no row matched, so the info row is hidden.
                if(id == -1){
                    m_oInfoLayout.setVisibility(View.GONE);
                }else{
                    m_oInfoLayout.setVisibility(View.VISIBLE);
                    ((TextView)m_oInfoLayout.findViewById(R.id.internal_number)).setText(ext);
                    ((TextView)m_oInfoLayout.findViewById(R.id.office_number)).setText(phoneNumber);
               }
            } catch (Exception e) {
                NLog.e(e);
            }
            // This runs after the try block, so the controls are hidden even when the lookup
            // fails.
            mInCallControls.setVisibility(View.GONE);
        }

        // Both branches clear the flag, so any non-null earliest connection resets it.
        ConnectionBase conn = phone.getForegroundCall().getEarliestConnection();
        if(conn != null){
        	if(conn.getDisconnectCause() ==  ConnectionBase.DisconnectCause.LOCAL){
        		mSecondRejectCall = false;
        	}else{
        		mSecondRejectCall = false;
        	}
        }

        // Clearing the reject flag on an outgoing call lets the next update hide the end panel
        // again.
        if(fState == FMCCallBase.State.ALERTING || fState == FMCCallBase.State.DIALING){
        	mRejectCall = false;
        }

        return showIncomingCallControls;
    }

    public void stopRecordAni(){
    	if(animation != null && animation.hasStarted()){
    		mBlindTransferButton.clearAnimation();
    	}
    }

    /**
     * Updates the enabled/disabled or "checked" state of the buttons
     * based on the current state of the phone.
     *
     * @param phone the Phone object.
     */
    private void updateInCallControls(PhoneDefault phone,FMCCallBase.State foregroundCallState) {

        NLog.d("updateInCallControls " + phone + " foregroundCallState: " + foregroundCallState);
        // Callers reach this only after updateState has checked that mActivity is non-null.
        InCallControlState inCallControlState = mActivity.getUpdatedInCallControlState();
        // Having both canAddCall and canMerge true only produces a log line; no button depends on
        // it here.
        if (inCallControlState.canAddCall && inCallControlState.canMerge) {
            // The InCallControlState thinks that Merge *and* Add should both
            // be available right now; only log it.
            NLog.d("updateInCallControls: Add *and* Merge enabled, but can't show both!");
        }

        // "End" button:
        mEndButton.setEnabled(true);

        FMCCall call = FMCManager.getSingleton().getFMCPhone().getForegroundCall();
        // The foreground call comes from the FMCManager singleton rather than from the phone
        // argument; is183 keeps the dialpad enabled even when the control state disables it.
        mDialpadButton.setEnabled(inCallControlState.dialpadEnabled  || call.is183());
        if (inCallControlState.dialpadVisible) {
            mDialpadButton.setSelected(true);
            mInCallControlsAdditory.setVisibility(View.GONE);
        } else {
            mDialpadButton.setSelected(false);
            mInCallControlsAdditory.setVisibility(View.VISIBLE);
        }

        // "Mute" button:
        mMuteButton.setEnabled(inCallControlState.canMute);
        if (inCallControlState.muteOn) {
            mMuteButton.setSelected(true);
        } else {
            mMuteButton.setSelected(false);
        }

        // Speaker button:
        mSpeakerButton.setEnabled(true);  // Always clickable
        if (inCallControlState.speakerOn) {
            mSpeakerButton.setSelected(true);
        } else {
            mSpeakerButton.setSelected(false);
        }

        // This runs after mute and speaker are set because setUiStateWhenHold overrides their
        // enabled state while held; moving it earlier would let those lines undo the hold lockout.
        setHoldState(CallHoldManager.getSingleton().getHoldState());

        // This only ever disables the transfer button; re-enabling happens in setUiStateWhenHold
        // just above, so the two steps must stay in this order.
        if(foregroundCallState == FMCCallBase.State.DIALING || !inCallControlState.blindTransferEnabled){
        		mBlindTransferButton.setEnabled(false);
        }

        NLog.d("=== 0001510 inCallControlState.recordEnabled : " + inCallControlState.recordEnabled);

        mRecordButton.setEnabled(inCallControlState.recordEnabled);

        if(inCallControlState.recordEnabled){
        	if(inCallControlState.recordingState){
        		mRecordButton.setSelected(true);
        	}else{
        		mRecordButton.setSelected(false);
        	}
        }else{
        	// When recording is not allowed, the shared control state also has its recordingState
        	// reset to false.
        	mRecordButton.setSelected(false);
        	inCallControlState.recordingState = false;
        }

        mBluetoothButton.setEnabled(inCallControlState.bluetoothEnabled);
        // When Bluetooth is enabled, the button stays clickable and its selected state and text
        // colour follow the on/off flag; when disabled, it becomes unclickable with dimmed text.
        if(inCallControlState.bluetoothEnabled){
        	if(inCallControlState.bluetoothOnOffFlag) {
				mBluetoothButton.setSelected(true);
				mBluetoothButton.setClickable(true);
                mBluetoothTextView.setTextColor(Color.parseColor("#bbebfd"));
			} else {
				mBluetoothButton.setSelected(false);
				mBluetoothButton.setClickable(true);
                mBluetoothTextView.setTextColor(Color.parseColor("#ffffff"));
			}
    	}else{
    		mBluetoothButton.setClickable(false);
            mBluetoothTextView.setTextColor(Color.parseColor("#5d5a5a"));
    	}

    }
    
    /**
     * Update hold button based on hold state
     */
    private void setHoldState(CallHoldManager.CallHoldState holdState) {
        NLog.d("setHoldState " + holdState);
        // While holding or unholding, the hold button itself is disabled until the transition
        // ends; in HOLDED it is re-enabled so the user can resume the call.
        switch(holdState) {
            case NONE:
                mHoldButton.setEnabled(true);
                setUiStateWhenHold(false);
                break;
            case HOLDING:
            case UNHOLDING:
                mHoldButton.setEnabled(false);
                setUiStateWhenHold(true);
                break;
            case HOLDED:
                mHoldButton.setEnabled(true);
                setUiStateWhenHold(true);
                break;
        }
    }
    
    /**
     * While held, the transfer, dialpad, mute and speaker buttons are disabled and made
     * unclickable; when not held, they are all re-enabled.
     */
    private void setUiStateWhenHold(boolean isHolded) {
        if (isHolded) {
            mHoldButton.setSelected(true);
            mHoldTextView.setTextColor(Color.parseColor("#bebebf"));
        } else {
            mHoldButton.setSelected(false);
            mHoldTextView.setTextColor(Color.parseColor("#000000"));
        }
        mBlindTransferButton.setEnabled(!isHolded);
        mBlindTransferButton.setClickable(!isHolded);
        mDialpadButton.setEnabled(!isHolded);
        mDialpadButton.setClickable(!isHolded);
        mMuteButton.setEnabled(!isHolded);
        mMuteButton.setClickable(!isHolded);
        mSpeakerButton.setEnabled(!isHolded);
        mSpeakerButton.setClickable(!isHolded ? true : false);
    }

    public boolean isTouchUiEnabled() {
        // Reflects only the resource switch, not whether the controls are currently visible.
        return mAllowInCallTouchUi;
    }

    // OnTriggerListener implementation
    @Override
    public void onTrigger(View v) {
        NLog.d("onTrigger");
        // Each trigger stamps mLastIncomingCallActionTime before checking visibility, so the 500
        // ms redraw suppression in updateState applies even when the action is ignored.
        final int id = v.getId();
        switch (id) {
            case R.id.left_img:
                NLog.d("LEFT_HANDLE: answer!");
                mLastIncomingCallActionTime = SystemClock.uptimeMillis();
                if ((mActivity != null) &&
                    (mIncomingCallWidget.getVisibility() == View.VISIBLE)) {
                    mActivity.handleOnscreenButtonClick(R.id.answerButton,null);
                } else {
                    NLog.d("answer trigger: mInCallScreen is null");
                }
                break;
            case R.id.right_img:
                NLog.d("RIGHT_HANDLE: reject!");
                mLastIncomingCallActionTime = SystemClock.uptimeMillis();
                if ((mActivity != null) &&
                    (mIncomingCallWidget.getVisibility() == View.VISIBLE)) {
                    mActivity.handleOnscreenButtonClick(R.id.rejectButton,null);
				   // A reject sets mRejectCall and shows the end panel at once, without the 3000
				   // ms delay.
				   mRejectCall = true;
				   setCallEndControlsVisibility(View.VISIBLE);
                } else {
                    NLog.d("reject trigger: mInCallScreen is null");
                }
                break;
        }
		// The sliding hint is reset after every trigger, including ids the switch does not handle.
		if (mActivity != null) {
			mActivity.updateSlidingTabHint(0,0);
		}
    }

    /**
     * Part of the trigger callbacks; it does nothing here.
     */
    public void onGrabbedStateChange(View v, int grabbedState) {
    }
    
    /**
     * Lets callers test whether the control row is on screen without reaching into the layout.
     */
    public boolean getInCallControlsVisible() {
    	return mInCallControls.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Whenever an activity is set, the dial button is made visible and enabled whatever the
     * argument is; hiding the panel hides the button through its parent.
     */
    private void setCallEndControlsVisibility(int visibility){
  	if(mActivity != null){
		mCallDialButton.setVisibility(View.VISIBLE);
	        mCallDialButton.setEnabled(true);
	}
    	mcallEndControls.setVisibility(visibility);
    }

    private boolean isEmptyNumber(){
    	String mNumber = mActivity.getPhoneNumber();
    	// Returns true for an empty or null number, or for one of the three listed negative
    	// strings.
    	return TextUtils.isEmpty(mNumber) ||mNumber.equals("-1") || mNumber.equals("-2") || mNumber.equals("-3");
    }

    @Override
    public void onGrabbedStateChange(View v, int grabbedState, boolean isSubGrabbedState) {
    }

    @Override
    public void onButtonClicked(View v) {
    }

    /**
     * A true argument restores the transfer button background at once. A false argument starts the
     * blink, keeps it in the animation field so later calls can clear it, and queues message 0 to
     * restore the background after 2000 ms.
     */
    public void setRecordingStatus(boolean record){
    	if(record){
    		mBlindTransferButton.setBackgroundResource(R.drawable.selector_call_keypad_01);
    	}else{
    		animation = AnimationUtils.loadAnimation(mContext, R.anim.incallrecord_blinking);
    		mBlindTransferButton.startAnimation(animation);
    		mHandler.sendEmptyMessageDelayed(HMSG_RECORDINGSTOPED, 2000);
    	}

    }

    /**
     * Stops any running blink and then restores the background unless the application reports that
     * audio recording is on.
     */
    public void initRecoder(){
    	stopRecordAni();
    	if(!FMCApplication.getInstance().isAudioRecord()){
    		mBlindTransferButton.setBackgroundResource(R.drawable.selector_call_keypad_01);
    	}

    }
}
