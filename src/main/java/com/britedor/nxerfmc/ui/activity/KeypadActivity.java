/*
 * Runs a dialer keypad screen: button presses edit the digit field, and each text change strips
 * separators and any location-number prefix, then schedules a debounced contact search through
 * mSearchHandler. The search engine posts its result cursor back to the same handler, which shows
 * the first match with the typed digits highlighted and hands the whole cursor to
 * KeypadSearchedAdapter for the result-list dialog. The call buttons place a call, open a
 * blind-transfer popup, or load the newest call-log number when the field is empty. onResume seeds
 * the field from a stored keypad number or the location number, and the static name and number of
 * the last named match are read back on the blind-transfer path.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.contacts.KeypadSearchEngine;
import com.britedor.nxerfmc.contacts.SpecialCharSequenceMgr;
import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.telephony.CallBlindTransferManager;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.OnDoubleClickPreventListener;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * KeypadActivity 클래스(키패드 화면)
 *
 */
public class KeypadActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        View.OnKeyListener , TextWatcher{
	/*
	 * member constant definition
	 */
	/** MSG_VIBRA_MODE (handler message) */
	private static final int MSG_VIBRA_MODE = 0;
	/** MSG_DIALER_TEXT_CHANGED (handler message) */
	private static final int MSG_DIALER_TEXT_CHANGED = 1;
	/** MSG_ON_ENGINE_SEARCH_COMPLTET (handler message) */
	public static final int MSG_ON_ENGINE_SEARCH_COMPLTET = 2;
	/** MSG_ON_WIFI_REDIAL (handler message) */
	public static final int MSG_ON_WIFI_REDIAL = 3;
	/** MSG_ON_DELETE_NUMBER (handler message) */
	public static final int MSG_ON_DELETE_NUMBER = 4;
	/** matched search text color (color) */
	private static final int SEARCH_HIGHLIGHT_COLOR = Color.parseColor("#407ba5");
	/** request code for adding a new contact */	
	private static final int ADD_NEW_CONTACT = 1;

    /**
     * Request code for the emergency list; a RESULT_OK reply carries an "EmergencyNum" extra that
     * onActivityResult dials at once. It differs from ADD_NEW_CONTACT, so the two results stay
     * apart in the switch.
     */
    private static final int EMERGENCY_ACTIVITY = 0;

	/*
	 * member variable definition
	 */
	/** mBaseCompareDigit string member variable */
	private String mBaseCompareDigit;
	/** 키패드 입력 EditText */
	private EditText mDigits;
	/** 전화걸기 버튼 ImageButton */	
	private ImageButton mCallBtnBtn;
	/** wide call button; with no digits entered it loads the last dialed number */
	private ImageButton mCallBtnLongBtn;
	/** 백스페이스 버튼 ImageButton */
	private ImageButton mDigitDeleteBtn;
	/** 픽업 버튼 ImageButton */
	private ImageButton mPickupButton;
	/** name of the first search result (ui) */
	private TextView mSingleSearchedName;
	/** number of the first search result (ui) */
	private TextView mSingleSearchedNumber;
	/** quick search result count view ui */
	private RelativeLayout mSingleSearchedCountView;	
	/** quick search result count text (ui) */
	private TextView mSingleSearchedCount;
	/** quick search list data */
	ArrayList<QuickSearchListData> mQuickSearchlist;
	/** single search result view */
	private View mSearchedView;	
	/** activity context */	
	private Context mContext;
	/** keypad search dialog adapter */
	KeypadSearchedAdapter mSearchAdapter;	
	/** quick search result object */	
	Cursor mCursor;
	/** fmc application reference*/
	private FMCApplication mPhoneApp;
	/**
	 * Row count of the last shown search result; set to 0 whenever the result view is cleared or
	 * nothing matched.
	 */
	private int mCurrentSearchedCount;
    /**
     * Location prefix last read from settings; "" until the first onResume, and "0" means no
     * prefix is in use.
     */
    private String mLocationNumber;
	/**
	 * Number of the last placed call, kept so MSG_ON_WIFI_REDIAL can put it back in the field and
	 * call again.
	 */
	private String palceCallNumber;
	/**
	 * Static, so the last named match outlives this instance; written only in onSearchComplete
	 * when a match has both a name and a number.
	 */
	private static String mSearchName = "";
	private static String mSearchPhoneNum = "";
    public static boolean gotosettings = false;
    /** location number is used as the digits prefix */
    private boolean isLocationNumber;
    /** Add to Contacts 버튼을 눌렀을 경우 */
    private boolean mIsClickAddContact = false;
    /** Add to Contacts 버튼을 눌렀을 경우 신규 번호 저장시 재검색 횟수 */
    int retryCount = 0;
    /**
     * Assigned only through setContactsListActivity.
     */
    ContactsListActivity mContactsListActivity;
	/*
	 * member object definition
	 */
	/** keypad search engine */
	private KeypadSearchEngine mSearchEngine;
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity, the
	 * main thread; search results and redial requests are therefore applied to the views on the UI
	 * thread.
	 */
	private Handler mSearchHandler = new Handler() {
		/** {@inheritDoc} */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Vibrates the device for 1000 ms.
			case MSG_VIBRA_MODE:
				Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(1000);
				break;
			case MSG_DIALER_TEXT_CHANGED:
				NLog.d("MSG_DIALER_TEXT_CHANGED");
				// An empty key starts no search; afterTextChanged has already hidden the result
				// view in that case.
				if( mBaseCompareDigit != null && mBaseCompareDigit.length() > 0 ) {
					// The engine must receive the current key before startSearch, since the search
					// reads the key set here.
					mSearchEngine.setKorSearchMode( mBaseCompareDigit );
					NLog.d("MSG_DIALER_TEXT_CHANGED Search Time");
					mSearchEngine.startSearch();
				}
				break;
			case MSG_ON_ENGINE_SEARCH_COMPLTET:
				// msg.obj carries the result cursor and the number that was searched.
				KeypadSearchEngine.KeypadSearchCompleteObj result= (KeypadSearchEngine.KeypadSearchCompleteObj)(msg.obj);
			
				// After Add to Contacts the new entry may not be found yet, so an empty result is
				// retried every 200 ms. retryCount runs 0 to 9, giving at most 10 retries (about 2
				// s) before the empty result is shown.
				if(result.mCursor.getCount() == 0) {
					if(mIsClickAddContact && retryCount < 10){
						mSearchHandler.removeMessages(MSG_DIALER_TEXT_CHANGED);
						mSearchHandler.sendEmptyMessageDelayed(MSG_DIALER_TEXT_CHANGED, 200);
						retryCount++;
					} else {
						// Both values are reset so later typing is not caught in the retry loop.
						retryCount = 0;
						mIsClickAddContact = false;
                        onSearchComplete( result.mCursor, result.mSearchNumber );
					}
				} else {
					// Any non-empty result ends a retry cycle at once.
					retryCount = 0;
					mIsClickAddContact = false;
                    onSearchComplete( result.mCursor, result.mSearchNumber );
				}
                
				break;
			case MSG_ON_WIFI_REDIAL:
				// Drops queued duplicates so one request produces one redial.
				mSearchHandler.removeMessages(MSG_ON_WIFI_REDIAL);
				// palceCallNumber is cleared before placeCall, which stores the number there again
				// and clears the field once the call starts.
				if(palceCallNumber.length() > 0){
					mDigits.setText(palceCallNumber);
					palceCallNumber = "";
					placeCall();
				}
				// The application hands this handler out only for one redial; it is unregistered
				// after every MSG_ON_WIFI_REDIAL.
				mPhoneApp.removeFMCKeypadHandler();
				break;
			default:
				break;
			}
		}
	};

	/** Keypad_Activity oncreate callback method */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NLog.d("==== onCreate() ====");

		// set content view
		setContentView(R.layout.keypad_activity);
		// Call Long Button view setting
		mCallBtnLongBtn = (ImageButton)findViewById(R.id.btn_fmc_call_long);
		// The wide call button shares onClick with the narrow one; with an empty field both load
		// the newest call-log number.
		mCallBtnLongBtn.setOnClickListener(this);

		// Delete Button view
		mDigitDeleteBtn = (ImageButton)findViewById(R.id.btn_digit_delete);
		mDigitDeleteBtn.setOnClickListener(this);
		// A long press on delete clears the whole field (see onLongClick); a short press deletes
		// one character.
		mDigitDeleteBtn.setOnLongClickListener( this );

		// digits view setting
		mDigits = (EditText)findViewById(R.id.digits);
		// DialerKeyListener limits hardware key input to dial characters, and TYPE_NULL keeps the
		// soft keyboard away, so text arrives only from the on-screen keys.
		mDigits.setKeyListener(DialerKeyListener.getInstance()); 
		mDigits.setOnKeyListener(this);
		mDigits.setInputType(InputType.TYPE_NULL);
        // This activity is added before the formatting watcher. Separators inserted by that
        // watcher raise afterTextChanged again, which is why the digits are compared with
        // separators stripped.
        mDigits.addTextChangedListener(this);
        mDigits.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        
		// With the pickup option set to "ON", pickup, narrow call and delete share the row at
		// weight 1 each, and the wide call button is hidden until digits are typed.
		if(ProvisionPreference.getInstance().getPickupButton(this).equals("ON")){
			// Pickup Button view setting
			mPickupButton = (ImageButton)findViewById(R.id.btn_pickup);

			// Call Button view setting
			mCallBtnBtn = (ImageButton)findViewById(R.id.btn_fmc_call);

			mPickupButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			mCallBtnBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			mDigitDeleteBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

			mCallBtnLongBtn.setVisibility(View.GONE);
			mCallBtnBtn.setVisibility(View.VISIBLE);
			mCallBtnBtn.setOnClickListener(this);
			mPickupButton.setVisibility(View.VISIBLE);
			mPickupButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Pickup dials the fixed sequence "**" straight away, whatever was in the
	            	// field.
	            	mDigits.setText("**");
	                placeCall();
	            }
	        });
		}

		// search result view setting
		mSearchedView = findViewById(R.id.single_search_result);
		mSearchedView.setOnClickListener(this);

		mSingleSearchedName = (TextView)findViewById(R.id.txt_name_view);
		mSingleSearchedNumber = (TextView)findViewById(R.id.txt_number_view);

		mSingleSearchedCountView = (RelativeLayout)findViewById(R.id.search_result_count_view); 
		// Taps on the count view open the result-list dialog through onOneClick.
		mSingleSearchedCountView.setOnClickListener(new OnDoubleClickPreventListener(1000){
			@Override
			public void onOneClick(View v) {
				onSearchResultCountViewClicked();
			}
		} );

		mSingleSearchedCount = (TextView)findViewById(R.id.search_result_count);  
		mQuickSearchlist = new ArrayList<QuickSearchListData>();
		// mContext has to be set before any handler message arrives, since the vibrate case reads
		// it.
		mContext = this;
		// The engine posts MSG_ON_ENGINE_SEARCH_COMPLTET with its result to mSearchHandler.
		mSearchEngine = new KeypadSearchEngine(mSearchHandler);
		mSearchAdapter =new KeypadSearchedAdapter(mContext);

        // Starting from "" with an empty field makes the first onResume load the location number
        // from settings.
        mLocationNumber = "";
        isLocationNumber = false;
        setupKeypad();
		// The result view stays hidden until there are digits to search for.
		if (mDigits.length() == 0) {
			mSearchedView.setVisibility(View.INVISIBLE);
		}

		// Dial button setting
		updateDialAndDeleteButtonStateEnabledAttr();
	}

	/** Keypad_Activity onResume callback method */
	@Override
	protected void onResume() {
		super.onResume();

        NLog.d("onResume()");
		try{
			// Captured before any stored number is applied, so the prefix check below sees what
			// the user left in the field.
			String currentNumber = mDigits.getText().toString();
            String setNum = ExPreference.getInstance().getKeypadNumber(this);
            // "-1" means no pending number. A stored number is shown once, then the slot is reset
            // so it is not applied again.
            if (!setNum.equals("-1")) {
                mDigits.setText(setNum);
                ExPreference.getInstance().setKeypadNumber( this,  "-1");
            }
            // isLocationNumber is set before the check, so it stays true when the prefix is not
            // reloaded this time.
            String locateNum = SettingResolver.getInstance().GetAutoLacationNumber(true);
            isLocationNumber = true;
            
            
            // The prefix is reloaded when the field is empty, or when the setting changed and the
            // field still holds only the old prefix. Example: old "02", new "031", field "02"
            // gives field "031".
            if (mDigits.length() == 0 || (!mLocationNumber.equals(locateNum) && currentNumber.equals(mLocationNumber))) {
                mLocationNumber = locateNum;
                if( mLocationNumber != null ){
                	// "0" means no prefix: the field is emptied and prefix handling is switched
                	// off.
                	if( mLocationNumber.equals("0") ) {
                    	isLocationNumber = false;
                    	mDigits.setText("");
                    } else {
                    	mDigits.setText(mLocationNumber);
                    	isLocationNumber = true;
                   }
				}
			}

			// Digits left while a call is in progress are dropped; otherwise the search runs right
			// away with no delay, because resuming does not change the text.
			if(mDigits.length() > 0){			
				if(!FMCApplication.getInstance().isFMCCallIDLE()){
					mDigits.setText("");
				}else {
					mSearchHandler.removeMessages(MSG_DIALER_TEXT_CHANGED);
					mSearchHandler.sendEmptyMessageDelayed(MSG_DIALER_TEXT_CHANGED, 0);
				}
			}

			// Puts the caret after the last character, so keypad input appends.
			mDigits.setSelection(mDigits.length(), mDigits.length());
		} catch(Exception e) {
			NLog.e(e);
		}
	}

	/** Keypad_Activity onPause callback method */
	@Override
	protected void onPause() {
		super.onPause();
		// Blind transfer 실행중 동일한 keypad가 호출되면 해당 Keypad가 blind transfer Keypad 이므로 초기화 시킨다.
		if(CallBlindTransferManager.getSingleton().isBlindTransferOn() || FMCApplication.getInstance().getPhoneState() != PhoneDefault.State.IDLE){
			if(mDigits != null){
				mDigits.setText("");
			}
		}
	}
 
	/** Keypad_Activity onBackPressed callback method */
	public void onBackPressed() {
		NLog.d("onBackPressed");
		// Back is handed to DialtactsActivity, so it follows the host screen and not the default
		// finish of this activity.
		DialtactsActivity.getInstance().onBackPressed();
	}
	
	/** Keypad_Activity onDestroy callback method */
	@Override	
	protected void onDestroy() {
		super.onDestroy();
		NLog.d("onDestroy");

		// The adapter owns the last result cursor (changeCursor in onSearchComplete), so it is
		// closed here.
		Cursor c = mSearchAdapter.getCursor();
		if(c!= null && !c.isClosed()){
			c.close();
		}
		// Clears the pending keypad number so the next instance does not show it.
		ExPreference.getInstance().setKeypadNumber( this,  "-1");
	}
	
	/** 
	 * {@inheritDoc}
	 * ContactActivity Result 값 전달 받음
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 수신된 결과가 있으면
		if(resultCode == Activity.RESULT_OK){
			// 요청한 Activity에 따라
			switch(requestCode){
			    // call the returned emergency number
                case EMERGENCY_ACTIVITY:
                    if(resultCode == Activity.RESULT_OK){                                          
                        // The number chosen from the emergency list is put in the field and called
                        // at once.
                        String setNum = data.getStringExtra("EmergencyNum");
                        mDigits.setText(setNum);
                        placeCall();
                    }
                    break;
				case ADD_NEW_CONTACT:
					// 결과 인텐트를 재사용
					Intent createIntent = data;
					createIntent.setAction("com.britedor.nxerfmc.android.intent.action.VIEW");
					// ContactActivity를 실행
					startActivity(createIntent);
					break;
			}
		}	
	}

	/** Keypad_Activity onCreateOptionMenu callback method */
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.keypad_menu, menu);
		return true;
	}

	/** Keypad_Activity onOptionsItemSelected callback method */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
		switch (item.getItemId()) {
		// Stops the whole application, not only this screen.
		case R.id.hardkey_tbphone_off:
			FMCApplication.getInstance().appStop();
			break;
		case R.id.emergency_call_list:
			// The reply comes back to onActivityResult under EMERGENCY_ACTIVITY.
			startActivityForResult(new Intent(this, EmergencyCallListActivity.class), EMERGENCY_ACTIVITY);
			break;
		default: break;
		}
		
		return true;
	}

	/** Keypad_Activity onPrepareOptionsMenu callback method */
	public boolean onPrepareOptionsMenu(Menu menu){
		boolean retVal = true;
		menu.clear();
		NLog.d("onPrepareOptionsMenu : isBlindTransfer = " + CallBlindTransferManager.getSingleton().isBlindTransferOn());
		// The menu is offered only with no blind transfer and an idle phone; returning false keeps
		// it from being shown.
		if(!CallBlindTransferManager.getSingleton().isBlindTransferOn() && FMCApplication.getInstance().getPhoneState() == PhoneDefault.State.IDLE){
			getMenuInflater().inflate(R.menu.keypad_menu, menu);
			// The first inflated item is forced visible whatever the menu resource says.
			menu.getItem(0).setVisible(true);
			retVal = true;
		}else{
			retVal = false;
		}

		return retVal;
	}
    
    /** Keypad_Activity onKey callback method */ 
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        NLog.d("onKey");
        // Returning false leaves every key event to the EditText's own handling.
        return false;
    }
	
    public void afterTextChanged(Editable input) {
		// A recognised special sequence is handled and the field cleared; clearing runs this
		// method again with empty text.
		if (SpecialCharSequenceMgr.handleChars(mContext, input.toString(), mDigits)) {
            // A special sequence was entered, clear the digits
            mDigits.getText().clear();
        }
        
        boolean empty = false;		
        boolean isSetLocNum = false;
        boolean isUpdate = false;
        if(mDigits.length() == 0){
			empty = true;
		}

        // A field holding exactly the location prefix counts as empty: no search and no result
        // view.
        if (isLocationNumber && PhoneNumberUtils.stripSeparators(input.toString()).equals(mLocationNumber)) {
            isSetLocNum = true;
        }

        if (empty || isSetLocNum) {
            mSearchedView.setVisibility(View.INVISIBLE);
            // Resetting the stored key to "" makes the next non-empty text always count as a
            // change.
            mBaseCompareDigit = "";
            mDigits.setCursorVisible(false);
            mSingleSearchedName.setText("");
            mSingleSearchedNumber.setText("");
            mCurrentSearchedCount = 0;
            mSingleSearchedCount.setText("");
        } else {
            String text = PhoneNumberUtils.stripSeparators(input.toString());
            // The stripped text is compared before the prefix is cut, while mBaseCompareDigit
            // holds the value after the cut.
            if (!text.equals(mBaseCompareDigit)) {
                isUpdate = true;
            }
            
            // location number 접두사를 제거한다.
            if (isLocationNumber && (mLocationNumber != null && !mLocationNumber.equals("0"))
                && (text != null && text.length() > mLocationNumber.length())
                && mLocationNumber.equals(text.subSequence(0, mLocationNumber.length()))) {
                // Example: prefix "02" and text "021234" give key "1234". Text equal to the prefix
                // alone is skipped by the length test.
                text = text.substring(mLocationNumber.length(), text.length());
            }
            
            mBaseCompareDigit = text;
        }
        // Debounce: every change cancels the queued search and schedules a new one in 200 ms, so
        // fast typing runs one search.
        if (isUpdate) {
			mSearchHandler.removeMessages(MSG_DIALER_TEXT_CHANGED);
			mSearchHandler.sendEmptyMessageDelayed(MSG_DIALER_TEXT_CHANGED, 200);
        }
		// The buttons follow the field on every edit, including clears made by code.
		updateDialAndDeleteButtonStateEnabledAttr();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/** Keypad_Activity onLongClick callback method */
	public boolean onLongClick(View view) {
		Editable digits = mDigits.getText();
		int id = view.getId();
		switch (id) {
			// Backspace Button
			case R.id.btn_digit_delete: {
				// Clearing the field runs afterTextChanged, which hides the results and refreshes
				// the buttons.
				digits.clear();
				break;
			}
			case R.id.zero: {
				// Returning true consumes the long press, so no click follows and only "+" is
				// added, not "0".
				keyPressed(KeyEvent.KEYCODE_PLUS);
				return true;
			}
			case R.id.star: {
				// Cycles the ringer mode (see setVibraMode); the click that follows still types
				// "*".
				setVibraMode();
				break;
			}
			default: {
				// Other views return false, so the normal click still happens after a long press.
				return false;
			}
		}
		return true;
	}

	/** Keypad_Activity onClick callback method */
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.one: {
				// Each digit key asks for its tone first, then inserts its character through
				// keyPressed.
				playTone(ToneGenerator.TONE_DTMF_1);
				keyPressed(KeyEvent.KEYCODE_1);  
				break;
			}
			case R.id.two: { 
				playTone(ToneGenerator.TONE_DTMF_2);
				keyPressed(KeyEvent.KEYCODE_2);
				break;
			}
			case R.id.three: {
				playTone(ToneGenerator.TONE_DTMF_3);
				keyPressed(KeyEvent.KEYCODE_3);
				break;
			}
			case R.id.four: {
				playTone(ToneGenerator.TONE_DTMF_4);
				keyPressed(KeyEvent.KEYCODE_4);    
				break;     
			}  
			case R.id.five: {
				playTone(ToneGenerator.TONE_DTMF_5);
				keyPressed(KeyEvent.KEYCODE_5);
				break;
			}
			case R.id.six: {
				playTone(ToneGenerator.TONE_DTMF_6);
				keyPressed(KeyEvent.KEYCODE_6);
				break;
			}
			case R.id.seven: {
				playTone(ToneGenerator.TONE_DTMF_7);
				keyPressed(KeyEvent.KEYCODE_7);
				break;
			}
			case R.id.eight: {
				playTone(ToneGenerator.TONE_DTMF_8);
				keyPressed(KeyEvent.KEYCODE_8);
				break;
			}
			case R.id.nine: {
				playTone(ToneGenerator.TONE_DTMF_9);
				keyPressed(KeyEvent.KEYCODE_9);  
				break;
			}
			case R.id.zero: {
				playTone(ToneGenerator.TONE_DTMF_0);
				keyPressed(KeyEvent.KEYCODE_0);
				break;
			}
			case R.id.pound: {
				playTone(ToneGenerator.TONE_DTMF_P);
				keyPressed(KeyEvent.KEYCODE_POUND);
				break;  
			}
			case R.id.star: {
				playTone(ToneGenerator.TONE_DTMF_S);
				keyPressed(KeyEvent.KEYCODE_STAR);
				break;
			}
			case R.id.btn_digit_delete: {
				keyPressed(KeyEvent.KEYCODE_DEL);
				break;
			}
			case R.id.btn_fmc_call: {
				// Call button process
                if(mDigits.length() <= 0){
                    String[] CALL_LOG_PROJECTION = {
                            "_id",
                            "oemid",
                            "number",
                            "date",
                            "duration",
                            "type",
                            "name",
                            "numbertype",
                            "numberlabel",
                            "fmccalltype",
                            "logtype"
                    };
                    ContentResolver CR = mContext.getContentResolver();
                    // Sorted by "date DESC", so the first row is the newest entry.
                    Cursor c = CR.query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, CALL_LOG_PROJECTION, null, null, "date DESC");
                    String setNum = "";
                    c.move(-1);
                    if (c.moveToFirst()) {
                        NLog.d("[onClick]cursor is Not null");
                        // Index 2 is "number" in the projection above.
                        setNum = c.getString(2);
                        c.close();
                    } else {
                        NLog.d("[onClick]cursor is null");
                    }

                    // A stored "-1" counts as no number, so the field is left empty.
                    if (setNum.equals("-1")) {
                        setNum = "";
                    }
                    if(setNum.length()>0){
                        mDigits.setText(setNum);
                        mDigits.setSelection(mDigits.length(), mDigits.length());
                    }
                }else if(mDigits.length() > 0){                                    
                    mPhoneApp = FMCApplication.getInstance();

					// During a blind transfer no call is made. Only "-" is removed from number,
					// while digitsPhoneNumber also drops spaces. Example: "010-1234 5678" passes
					// "0101234 5678" and compares "01012345678".
					if(CallBlindTransferManager.getSingleton().isBlindTransferOn()){
						String digitsPhoneNumber = "";
						String number = mDigits.getText().toString();
						if(number != null){
							number = number.replace("-", "");
							digitsPhoneNumber = number.replace(" ", "");
						}
						String name = number;
						// When the digits equal the last named match, its name labels the popup;
						// otherwise the number is used as the name.
						if(getSearchPhoneNumber().equals(digitsPhoneNumber)){
							name = getSearchName();
						}
						CallBlindTransferManager.getSingleton().createBlindTransferPopup(this, name, number);
						// Emptied so the transfer digits are not dialed again from this keypad.
						mDigits.setText("");
					}else{
						// The application gets this handler so it can post MSG_ON_WIFI_REDIAL back
						// for a redial.
						mPhoneApp.setFMCKeypadHandler(mSearchHandler);
						placeCall();
					}
				}
				break;
			}
			case R.id.btn_fmc_call_long: {
				//Call button process
				if(mDigits.length() <= 0){
					// Same steps as btn_fmc_call: load the newest number when empty, otherwise
					// transfer or call.
					String[] CALL_LOG_PROJECTION = {
							"_id",
							"oemid",
							"number",
							"date",
							"duration",
							"type",
							"name",
							"numbertype",
							"numberlabel",
							"fmccalltype",
                            "logtype"
					};
					ContentResolver CR = mContext.getContentResolver();
					Cursor c = CR.query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, CALL_LOG_PROJECTION, null, null, "date DESC");
					String setNum = "";
					c.move(-1);
					if (c.moveToFirst()) {
						NLog.d("[onClick]cursor is Not null");
						setNum = c.getString(2);
						c.close();
					} else {
						NLog.d("[onClick]cursor is null");
					}

					if (setNum.equals("-1")) {
						setNum = "";
					}
					if(setNum.length()>0){
						mDigits.setText(setNum);
						mDigits.setSelection(mDigits.length(), mDigits.length());
					}
				}else if(mDigits.length() > 0){
					mPhoneApp = FMCApplication.getInstance();

					if(CallBlindTransferManager.getSingleton().isBlindTransferOn()){
						String digitsPhoneNumber = "";
						String number = mDigits.getText().toString();
						if(number != null){
							number = number.replace("-", "");
							digitsPhoneNumber = number.replace(" ", "");
						}
						String name = number;
						if(getSearchPhoneNumber().equals(digitsPhoneNumber)){
							name = getSearchName();
						}
						CallBlindTransferManager.getSingleton().createBlindTransferPopup(this, name, number);
						mDigits.setText("");
					}else{
						mPhoneApp.setFMCKeypadHandler(mSearchHandler);
						placeCall();
					}
				}
				break;
			}
			case R.id.single_search_result:{
				// The shown number is copied as plain text; toString drops any highlight span.
				mDigits.setText(mSingleSearchedNumber.getText().toString());
				mDigits.setSelection(mDigits.length(), mDigits.length());
				break;
			}
			
			case R.id.addToContactsBtn:{
				// Lets the user save the current digits as a new contact or add them to an
				// existing one.
				showAddContactsMenu();
				break;
			}
		}
	}
	private void onSearchResultCountViewClicked(){
		RelativeLayout customTitleView = (RelativeLayout)findViewById(R.id.noicon_title_view);
		LayoutInflater lif = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The title layout is inflated into noicon_title_view and its text and colour set from the
		// same title string passed to the dialog.
		View titleView = lif.inflate(R.layout.custom_noicon_title, customTitleView);
		TextView mTitle = (TextView)titleView.findViewById(R.id.txt_title);

		String title = getString(R.string.keypad_search_result_list_title);
		mTitle.setText(title);
		int titleColor=  getResources().getColor(R.color.color_white);
		mTitle.setTextColor(titleColor);
		 
		NDialog dialog = new NDialog(this, 7, title, "");
		dialog.setButton(0, R.string.keypad_search_result_list_cancel, null);
		
		// The list shows mSearchAdapter, whose cursor is the result last set in onSearchComplete.
		dialog.setAdapter(mSearchAdapter, new AdapterView.OnItemClickListener() {	
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 선택한 항목의 번호를 입력창에 넣음
				Cursor c = mSearchAdapter.getCursor();
				// moveToFirst then move(position) lands on that row; position 2 reaches row 2.
				c.moveToFirst();
				c.move(position);
				if( c != null ) {
					// A null data type ignores the tap and leaves the dialog open.
					String dataType = c.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_DATA_TYPE);
					if(dataType==null){
						return;
					}
					// Types "0" and "2" take the number column straight; type "1" uses the
					// fallbacks below.
					if(dataType.equals("0")) {
						String number = c.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NUMBER);
						mDigits.setText(number);
						mDigits.setSelection(mDigits.length(), mDigits.length());
					}
					else if( dataType.equals("1"))
					{   String number;
						// Type 1 rows fall back to the label string when the number is null, then
						// to the label type when that is empty.
						number = c.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NUMBER);
						if(number == null)
							number = c.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_LABEL_STRING);

						if(TextUtils.isEmpty(number)) {
							number = c.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_LABEL_TYPE);
						}

						mDigits.setText(number);
						mDigits.setSelection(mDigits.length(), mDigits.length());
					}
					else if( dataType.equals("2"))
					{
						String number = c.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NUMBER);
						mDigits.setText(number);
						mDigits.setSelection(mDigits.length(), mDigits.length());										
					}
				}

				// The dialog closes only after a row with a data type has filled the field.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * shows the add-to-contacts menu (new contact / existing contact)
	 * @return none
	 */
	private void showAddContactsMenu()
	{
		RelativeLayout customTitleView = (RelativeLayout)findViewById(R.id.noicon_title_view);
		LayoutInflater lif = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleView = lif.inflate(R.layout.custom_noicon_title, customTitleView);
		TextView mTitle = (TextView)titleView.findViewById(R.id.txt_title);

		String title = getString(R.string.keypad_add_contacts_title);
		mTitle.setText(title);
		int titleColor=  getResources().getColor(R.color.color_white);
		mTitle.setTextColor(titleColor);
		
		// Two choices, new contact or existing contact, plus a cancel button.
		NDialog dialog = new NDialog(this, 10, title, "");
		dialog.setButton(0, R.string.keypad_add_contacts_cancel, null);		
		dialog.addItem(0, R.string.keypad_add_contacts_new);
		dialog.addItem(1, R.string.keypad_add_contacts_exist);
		dialog.setOnItemClickListener(null, new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 String number = mDigits.getText().toString();
				 // An empty field is passed as "" in the phone extra.
				 if (TextUtils.isEmpty(number)) {
                         number = "";
                 }
				 switch(position){
		            case 0:{
		            	// create new contacts
						Intent createIntent = new Intent("com.britedor.nxerfmc.android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
						createIntent.putExtra("phone", number);
						// The editor's reply reaches onActivityResult under ADD_NEW_CONTACT.
						startActivityForResult(createIntent, ADD_NEW_CONTACT);
						// Set so the next search that comes back empty is retried while the new
						// entry becomes searchable.
						mIsClickAddContact = true;
		            	break;
		            }
		            case 1:{
		            	// add to contact
		            	Intent intent = new Intent("com.britedor.nxerfmc.android.intent.action.EDIT_PICK");
		            	intent.putExtra("phone", number);
		            	// Started without a result, so nothing comes back to onActivityResult for
		            	// this choice.
		            	mContext.startActivity(intent);
		            	mIsClickAddContact = true;
		            	break;
		            }
					}
				}
		});
		dialog.show();
	}

	/**
	 * handle key press
	 * @param keyCode KeyEvent.<KEY_CODE>
	 * @return none
	 */
	private void keyPressed(int keyCode) {
		String ch = null;
        boolean isDeleted = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_0: 
            ch = "0";
            // Pressing 0 while the field holds only the location prefix clears the prefix first.
            // Example: prefix "02", field "02", press 0 gives "0".
            if(mDigits.getText().toString() != null && mDigits.getText().toString().equals(mLocationNumber) && isLocationNumber){
                
                mDigits.setText("");
                mDigits.setSelection(mDigits.length(), mDigits.length());
                isLocationNumber = false;
            }
            break;
		case KeyEvent.KEYCODE_1: 
			ch = "1"; break;
		case KeyEvent.KEYCODE_2: 
			ch = "2"; break;
		case KeyEvent.KEYCODE_3: 
			ch = "3"; break;
		case KeyEvent.KEYCODE_4: 
			ch = "4"; break;
		case KeyEvent.KEYCODE_5: 
			ch = "5"; break;
		case KeyEvent.KEYCODE_6: 
			ch = "6"; break;
		case KeyEvent.KEYCODE_7: 
			ch = "7"; break;
		case KeyEvent.KEYCODE_8: 
			ch = "8"; break;
		case KeyEvent.KEYCODE_9: 
			ch = "9"; break;
		case KeyEvent.KEYCODE_STAR:
			ch = "*"; break;
		case KeyEvent.KEYCODE_POUND:
			ch = "#"; break;
        case KeyEvent.KEYCODE_PLUS:
            ch = "+"; break;
		case KeyEvent.KEYCODE_DEL:
		    isDeleted = true;
		    // With only the prefix in the field, one delete removes the whole prefix; otherwise a
		    // synthetic KEYCODE_DEL key-down deletes one character at the caret through the key
		    // listener.
		    if(mDigits.getText().toString().equals(mLocationNumber) && isLocationNumber){
	            mDigits.setText("");
                mDigits.setSelection(mDigits.length(), mDigits.length());
                isLocationNumber = false;
            } else {
    			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN , keyCode);
    			mDigits.onKeyDown(keyCode, event);
            }
			break;
		default:
			break;
		}
	
        // Delete handled its own edit above; only typed characters are inserted here.
        if (ch != null && !isDeleted) {
			// The insert and the caret move are grouped into one batch edit.
			mDigits.beginBatchEdit();

            Editable editable = mDigits.getText();
            int sidx= mDigits.getSelectionStart();
            int eidx= mDigits.getSelectionEnd();
            // For a reversed selection (start after end) the character is inserted at the start
            // value and the caret set there.
            if (sidx > eidx ){
                editable.insert(sidx, ch);
                mDigits.setSelection( sidx, sidx );
            } else if( sidx != eidx ){
                // A selected range is replaced by the character, and the caret collapses to the
                // end of the new text.
                editable.replace(sidx, eidx, ch);
               	sidx= mDigits.getSelectionStart();
               	eidx= mDigits.getSelectionEnd();
               	mDigits.setSelection(eidx, eidx);
            } else {
			try{
				// A collapsed caret gets the character inserted at its position.
				editable.insert(sidx, ch);
			}
				catch( Exception e)
				{
					e.printStackTrace();
				}
			}
			mDigits.endBatchEdit();
		}
		// Runs after deletes too; ch may be null because only the field length is used.
		setAutoTextSize(mDigits, ch);
	} 	

	/**
	 * Input 항목에 따른 입력번호의 자동 축소
	 * @param tv kDigits EditText Object
	 * @param number number String
	 * @return none
	 */	
	private void setAutoTextSize(EditText tv, String number) {
		// The length includes separators from the formatting watcher. Up to 14 characters use 40,
		// and each extra character takes off 1.5: 15 gives 38.5, 20 gives 31, 23 gives 26.5, and
		// 24 or more give 25. The size is set in scaled pixels.
		if( tv.length() <= 14 ){
			tv.setTextSize( 40 );
		}else if( tv.length() == 15 ){						
			tv.setTextSize( (float)38.5 );
		}else if( tv.length() == 16 ){
			tv.setTextSize( 37 );
		}else if( tv.length() == 17 ){
			tv.setTextSize( (float)35.5 );
		}else if( tv.length() == 18 ){
			tv.setTextSize( 34 );
		}else if( tv.length() == 19 ){
			tv.setTextSize( (float)32.5 );
		}else if( tv.length() == 20 ){
			tv.setTextSize( 31 );
		}else if( tv.length() == 21 ){
			tv.setTextSize( (float)29.5 );
		}else if( tv.length() == 22 ){
			tv.setTextSize( 28 );
		}else if( tv.length() == 23 ){
			tv.setTextSize( (float)26.5 );
		}else {
			tv.setTextSize( 25 );
		}
	}

	/**
	 * cycles the ringer mode: silent -> normal -> vibrate -> silent
	 * @param none
	 * @return none
	 */
	private void setVibraMode() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Each toast names the mode that is about to be set.
		switch (am.getRingerMode()) { 
		case AudioManager.RINGER_MODE_SILENT:
			Toast.makeText(mContext, getString(R.string.set_ringer_normal), Toast.LENGTH_SHORT).show();
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Toast.makeText(mContext, getString(R.string.set_ringer_silent), Toast.LENGTH_SHORT).show();
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		case AudioManager.RINGER_MODE_NORMAL: 
			Toast.makeText(mContext, getString(R.string.set_ringer_vibrate), Toast.LENGTH_SHORT).show();
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;  
		default:
			break;
		}		
	}
	/**
	 * keypad setup
	 * @param none
	 * @return none
	 */
	private void setupKeypad() {
		// registers click and long click listeners for all key buttons
		View view = findViewById(R.id.one); 
		// The activity is click and long-click listener for all twelve keys; onClick and
		// onLongClick dispatch on the view id.
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.two);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.three);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.four);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.five);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.six);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.seven);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.eight);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.nine);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.star);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);

		view = findViewById(R.id.zero);
		view.setOnClickListener(this);  
		// The long-click listener on zero gives "+", and on star it cycles the ringer mode.
		view.setOnLongClickListener(this);

		view = findViewById(R.id.pound);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
	}

     
    /**
     * 데이터 검색 결과 list를 Display(검색결과 Display)
     * @param cursor
     * @return none
     */
	private void onSearchComplete(Cursor cursor, String anumber) {
		if(cursor != null)
			NLog.d("onSearchComplete number = "+anumber+",cursor_count = "+cursor.getCount());
		else
			NLog.d("onSearchComplete number = "+anumber+",cursor = null");
		// A result that arrives after the field was emptied is dropped and its cursor closed,
		// since no adapter has taken it.
		if(mDigits.getText().length() <= 0) { 
			mSearchedView.setVisibility(View.INVISIBLE);
			mCurrentSearchedCount = 0;
			if(cursor != null ) {
				cursor.close();
			}
		} else {
			String tName = "";
			String tNumber= "";
			if(cursor != null && cursor.getCount() > 0) {
				mSearchedView.setVisibility(View.VISIBLE);
				mCurrentSearchedCount = cursor.getCount();
				mSingleSearchedCount.setText(String.valueOf(mCurrentSearchedCount));
				mQuickSearchlist.clear();
				cursor.moveToFirst();
				int tindex = -1;					
				// CursorAdapter.changeCursor closes the previous cursor, so the adapter now owns
				// this one until the next result or onDestroy.
				mSearchAdapter.changeCursor(cursor);

				// For data type 1 the number is taken only when it is non-empty.
				if(cursor.getInt(KeypadSearchEngine.KEYPAD_SEARCH_IDX_DATA_TYPE) == 1){
					tName = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NAME);
					String phone = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NUMBER);
					if(tNumber.isEmpty() && phone != null && phone.length() > 0) {
						tNumber = phone;
					}
				}else{
					tName = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NAME);
					tNumber = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NUMBER);
				}

				NLog.d("tName = "+tName);
				NLog.d("tNumber = "+tNumber);

				// The mode column later decides whether an unnamed match gets a highlight.
				tindex = cursor.getInt(KeypadSearchEngine.KEYPAD_SEARCH_IDX_MODE);	
				
				// location number 접두사를 제거한다.
				String SearchNumber = mDigits.getText().toString().replace("-", "");
	            if (isLocationNumber && (mLocationNumber != null && !mLocationNumber.equals("0"))
	                && (SearchNumber != null && SearchNumber.length() > mLocationNumber.length())
	                && mLocationNumber.equals(SearchNumber.subSequence(0, mLocationNumber.length()))) {
	                SearchNumber = SearchNumber.substring(mLocationNumber.length(), SearchNumber.length());
	            }
	            
				// Read only for logging.
				String CompareNumber = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_KORNUM_CODE);
				NLog.d("CompareNumber:"+CompareNumber);
				NLog.d("mSearchNumber:"+SearchNumber);
				if(!TextUtils.isEmpty(tName)) {
					mSingleSearchedName.setVisibility(View.VISIBLE);
					mSingleSearchedNumber.setVisibility(View.VISIBLE);
					mSingleSearchedCountView.setVisibility(View.VISIBLE);
					mSingleSearchedName.setText(tName);

					if(!TextUtils.isEmpty(tNumber)) {
						mSingleSearchedNumber.setVisibility(View.VISIBLE);
						// These static values let the blind-transfer path label a popup with this
						// name when its digits equal tNumber.
						mSearchName = tName;
						mSearchPhoneNum = tNumber;
						
						
						// Named results are highlighted only for keys of 4 or more digits, unnamed
						// ones only when the mode is 1 and the key has 3 or more. The match is
						// literal, so a stored number with separators inside the typed digits gets
						// no highlight.
						if (SearchNumber.length() > 3) {
							// Example: tNumber "01012345678" and key "1234" give start 3 and end
							// 7, so characters 3 to 6 are coloured.
							int s_idx2 = tNumber.indexOf(SearchNumber);
							if(s_idx2 != -1) {
								int e_idx2 = s_idx2 + SearchNumber.length();
								SpannableStringBuilder spNumber = new SpannableStringBuilder(tNumber);

								spNumber.setSpan(new ForegroundColorSpan(SEARCH_HIGHLIGHT_COLOR),   s_idx2, e_idx2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								mSingleSearchedNumber.setText(spNumber);
							} else {
								mSingleSearchedNumber.setText(tNumber);
							}
						}else{
							mSingleSearchedNumber.setText(tNumber);
						}	
					} else {
						// A named match with no number shows just the name.
						mSingleSearchedNumber.setVisibility(View.GONE);
					}
				} else {
					mSingleSearchedName.setVisibility(View.INVISIBLE);
					mSingleSearchedNumber.setVisibility(View.VISIBLE);
					mSingleSearchedCountView.setVisibility(View.VISIBLE);

					mSingleSearchedNumber.setText(tNumber);
					// Example: mode 1 with key "567" on "01012345678" colours characters 6 to 8.
					if(tindex == 1 && SearchNumber.length() >= 3){
						int s_idx = tNumber.indexOf(SearchNumber);
						NLog.d("tNumber = "+tNumber);
						NLog.d("mSearchNumber = "+SearchNumber);
						if(s_idx != -1) {
							int e_idx = s_idx + SearchNumber.length();
							SpannableStringBuilder spNumber = new SpannableStringBuilder(tNumber);

							spNumber.setSpan(new ForegroundColorSpan(SEARCH_HIGHLIGHT_COLOR),   s_idx, e_idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mSingleSearchedNumber.setText(spNumber);
						} else {
							mSingleSearchedNumber.setText(tNumber);
						}			
					}
				}	
				// An empty number is hidden whichever branch set it.
				if (TextUtils.isEmpty(tNumber)) {
					mSingleSearchedNumber.setVisibility(View.INVISIBLE);
				}
			} else {
				// No match: the whole result area is hidden and the counters cleared.
				mSearchedView.setVisibility(View.INVISIBLE);
				Object[] columnValues = new Object[KeypadSearchEngine.KEYPAD_SEARCH_PROJECTION.length];
				// A row is appended to the result cursor with -2 in the first column and null in
				// the others.
				columnValues[0] = Integer.valueOf(-2); 
				((MatrixCursor)cursor).addRow(columnValues);
				mSingleSearchedName.setText("");
				mSingleSearchedNumber.setText("");
				mSingleSearchedName.setVisibility(View.INVISIBLE);
				mSingleSearchedNumber.setVisibility(View.INVISIBLE);
				mSingleSearchedCountView.setVisibility(View.INVISIBLE);
				// Keeps the count at zero when no match is shown.
				mCurrentSearchedCount = 0;
			}
		}
	}

	public void placeCall() {
		// An empty field places no call.
		if (mDigits.getText().length() == 0) {
			return;
		}
			
		String number = mDigits.getText().toString();
		// The tel URI uses the number after formatRemoveInternationalNumber, while the raw text is
		// what gets checked and stored.
		Intent intent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED",
				Uri.fromParts("tel", FMCUtility.formatRemoveInternationalNumber(number), null));
		// TextUtils.isGraphic needs at least one visible character, so text of only whitespace
		// gets the reject tone instead.
		if (number != null && TextUtils.isGraphic(number)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ContactsMain.StartFMCPrevCallActivity(mContext, intent);
			
            // Kept for MSG_ON_WIFI_REDIAL; clearing the field then resets the search view through
            // afterTextChanged.
            palceCallNumber = number;
			mDigits.getText().clear();
		} else {
			playTone(ToneGenerator.TONE_PROP_NACK);
		}        
	}
    
    /** keypad tone hook; only reads the ringer mode, no tone is played */
	void playTone(int tone) {
		AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
	}

    private void updateDialAndDeleteButtonStateEnabledAttr() {
        // Both button states follow only whether the field is empty.
        final boolean notEmpty = mDigits.length() != 0;

        // mDigitDeleteBtn
        if (mDigitDeleteBtn != null) {
            if (notEmpty) {
                // The delete button switches between its active and disabled drawables.
                mDigitDeleteBtn.setBackgroundResource(R.drawable.keypad_dial_delete);
            } else {
                mDigitDeleteBtn.setBackgroundResource(R.drawable.keypad_disable_14);
            }
        }

        // mPickupButton
        if( mPickupButton != null ) {
        	// Runs only in pickup layout, where mCallBtnBtn is also set. With digits, pickup and
        	// narrow call hide and delete takes weight 2 beside the wide call button; when empty,
        	// the three equal buttons return.
        	if(notEmpty) {
        		mPickupButton.setVisibility(View.GONE);
        		mDigitDeleteBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        		mCallBtnBtn.setVisibility(View.GONE);
        		mCallBtnLongBtn.setVisibility(View.VISIBLE);
        	} else {
        		mPickupButton.setVisibility(View.VISIBLE);
        		mDigitDeleteBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        		mCallBtnBtn.setVisibility(View.VISIBLE);
        		mCallBtnLongBtn.setVisibility(View.GONE);
        	}
        }
    }  
    
	/**
	 * KeypadSearchedAdapter class This class used to make popupview of keypad
	 * search engine
	 * 
	 */
	final class KeypadSearchedAdapter extends ResourceCursorAdapter {

		public KeypadSearchedAdapter(Context context) {
			// Created with a null cursor; onSearchComplete supplies each result through
			// changeCursor.
			super(context, R.layout.quick_search_list_row, null);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			// Row views are found once here and kept in the tag, so bindView does not look them up
			// again.
			final ContactListItemCache cache = new ContactListItemCache();

			cache.nameView = (TextView) view.findViewById(R.id.txt_quick_search_name);
			cache.phoneView = (TextView) view.findViewById(R.id.txt_quick_search_number);
			cache.cellView = (TextView) view.findViewById(R.id.txt_quick_search_number_label);
			cache.extView = (TextView) view.findViewById(R.id.txt_quick_search_ext_label);
			view.setTag(cache);

			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Defers to ResourceCursorAdapter, which calls newView for fresh rows and bindView for
			// every row.
			v = super.getView(position, convertView, parent);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final ContactListItemCache cache = (ContactListItemCache) view.getTag();
			TextView nameTextView = cache.nameView;
			TextView phTextView = cache.phoneView;
			TextView cellTextView = cache.cellView;
			TextView extTextView = cache.extView;
			String tLabel = "";

			// mQuickSearchlist is emptied on every bind.
			if (cursor != null && cursor.getCount() > 0) {
				mQuickSearchlist.clear();
				String tName = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NAME);
				String tNumber = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NUMBER);
				String label_type = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_LABEL_TYPE);
				String label_string = cursor.getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_LABEL_STRING);
				
				// The location prefix is kept in this key, unlike the single-result view, so with
				// a prefix in the field only text containing the prefix gets a highlight.
				String SearchNumber = mDigits.getText().toString().replace("-", "");
				if (!TextUtils.isEmpty(tName)) {
					// Name, number and both labels are searched with the same key, each taking one
					// span at its first match. An empty key matches at index 0 with a zero-length
					// span, so nothing shows.
					int s_idx2 = tName.indexOf(SearchNumber);
					if (s_idx2 != -1) {
						int e_idx2 = s_idx2 + SearchNumber.length();
						SpannableStringBuilder spNumber = new SpannableStringBuilder(
								tName);

						spNumber.setSpan(new ForegroundColorSpan(
								SEARCH_HIGHLIGHT_COLOR), s_idx2, e_idx2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						nameTextView.setText(spNumber);
					} else {
						nameTextView.setText(tName);
					}
				} else {
					// A row without a name shows the no-name string.
					nameTextView.setText(R.string.fmc_no_name);
				}

				if (!TextUtils.isEmpty(tNumber)) {
					int s_idx2 = tNumber.indexOf(SearchNumber);
					if (s_idx2 != -1) {
						int e_idx2 = s_idx2 + SearchNumber.length();
						SpannableStringBuilder spNumber = new SpannableStringBuilder(
								tNumber);

						spNumber.setSpan(new ForegroundColorSpan(
								SEARCH_HIGHLIGHT_COLOR), s_idx2, e_idx2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						phTextView.setText(spNumber);
					} else {
						phTextView.setText(tNumber);
					}
				} else {
					// An empty or null number is set as is, leaving the view blank.
					phTextView.setText(tNumber);

				}
				
				if (!TextUtils.isEmpty(label_type)) {
					int s_idx2 = label_type.indexOf(SearchNumber);
					if (s_idx2 != -1) {
						int e_idx2 = s_idx2 + SearchNumber.length();
						SpannableStringBuilder spNumber = new SpannableStringBuilder(
								label_type);

						spNumber.setSpan(new ForegroundColorSpan(
								SEARCH_HIGHLIGHT_COLOR), s_idx2, e_idx2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						cellTextView.setText(spNumber);
					} else {
						cellTextView.setText(label_type);
					}
				} else {
					cellTextView.setText(label_type);

				}

				if (!TextUtils.isEmpty(label_string)) {
					int s_idx2 = label_string.indexOf(SearchNumber);
					if (s_idx2 != -1) {
						int e_idx2 = s_idx2 + SearchNumber.length();
						SpannableStringBuilder spNumber = new SpannableStringBuilder(
								label_string);

						spNumber.setSpan(new ForegroundColorSpan(
								SEARCH_HIGHLIGHT_COLOR), s_idx2, e_idx2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						extTextView.setText(spNumber);
					} else {
						extTextView.setText(label_string);
					}
				} else {
					extTextView.setText(label_string);
				}

				NLog.d("mSearchNumber:" + SearchNumber);
				// tLabel is never changed, so this always logs an empty label.
				NLog.d("label : " + tLabel);
			}
		}
	}

	/**
	 * [class] QuickSearchListData
	 */
	public class QuickSearchListData {
		/**
		 * member variable definition
		 */
		/** profile image */
		private InputStream image;
		/** name */
		private String name;
		/** number */
		private String number;
		/** label */
		private String label;

		/**
		 * initialize constructor
		 * @param image image
		 * @param name name
		 * @param number number
		 * @param label label
		 */
		public QuickSearchListData(InputStream image, String name, String number, String label) {
			// Fields are set once here and only read through the getters.
			this.image = image;
			this.name = name;
			this.number = number;
			this.label = label;
		}

		public InputStream getImage() {
			return image;
		}

		public String getName() {
			return name;
		}

		public String getNumber() {
			return number;
		}

		public String getLabel() {
			return label;
		}
	}

	final class ContactListItemCache {
		/**
		 * Row view handles cached by newView and read back by bindView through the view tag.
		 */
		public TextView nameView;
		public TextView phoneView;
		public TextView cellView;
		public TextView extView;
	}

	/**
	 * Returns "" rather than null when no named match has been stored; the static value survives
	 * across keypad instances.
	 */
	public static String getSearchName(){
		String name = "";
		if(!TextUtils.isEmpty(mSearchName)) {
			name = mSearchName;
		}
		NLog.d("getSearchName() = "+name);
		return name;
	}

	/**
	 * The stored number is the match text as read from the cursor, which may hold separators the
	 * typed digits lack.
	 */
	public static String getSearchPhoneNumber(){
		String number = "";
		if(!TextUtils.isEmpty(mSearchPhoneNum)) {
			number = mSearchPhoneNum;
		}
		NLog.d("getSearchPhoneNumber() = "+number);
		return number;
	}

	public void setContactsListActivity(ContactsListActivity mContactsList){
		// Stores the reference only; this class does nothing else with it.
		mContactsListActivity = mContactsList;
	}
}
