/*
 * Shows an engineer settings screen built from a preference XML, where each row is loaded from the
 * SettingResolver singleton, edited in place, and held in a per-row field until the user leaves.
 * onCreate loads the XML, and then initPreference fills every row and attaches this activity as
 * each row's change listener. onPreferenceChange then copies each accepted edit into that row's
 * text, summary and backing field. The VoIP codec priority row keeps its comma-separated codec
 * list in its summary, and both the AMR checkbox and a spinner dialog rewrite that summary.
 * Pressing back opens a save dialog: on confirm, emptyCheck must return an empty string before
 * setConfiguration writes every field back to the resolver and a fixed series of FMCManager calls
 * runs.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.UiNotificationManager;
import com.britedor.nxerfmc.util.NLog;

import java.util.regex.Pattern;

/**
 * Preference screen that also listens to its own rows, so every edit passes through
 * onPreferenceChange before it is accepted.
 */
public class EngineerModeActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	public static final String EXTRA_FROM = "from";
	
	public static final String FROM_EXTRA_LOGIN = "login_activity";

	/**
	 * Set to this activity in onCreate and passed to the FMCService loader.
	 */
	private Context mContext;
	
	/**
	 * Codec priority row; its summary string is the working copy of the codec list that the AMR
	 * handler, the spinner dialog, setcodec and setConfiguration all read or write.
	 */
	private PreferenceScreen mPref_voip_codec_priority;
	
	private CheckBoxPreference mPref_enable_setting_on_off;
	private EditTextPreference mPref_public_uri;
	private EditTextPreference mPref_private_uri;
	private EditTextPreference mPref_password;
	private EditTextPreference mPref_user_agent;
	private EditTextPreference mPref_register_uri;
	private EditTextPreference mPref_cscf_address;
	private EditTextPreference mPref_cscf_address_port;
	private EditTextPreference mPref_register_expire_time;
	private EditTextPreference mPref_invite_expire_time;
	
	private CheckBoxPreference mPref_amr_on_off;
	private EditTextPreference mPref_echo_tail;
	private EditTextPreference mPref_echo_suppression;
	private EditTextPreference mPref_echo_suppression_active;
	private EditTextPreference mPref_noise_suppression;
	private EditTextPreference mPref_agc_on_off;
	private EditTextPreference mPref_agc_level;
	private EditTextPreference mPref_agc_max_gain;
	private EditTextPreference mPref_agc_increment;
	private EditTextPreference mPref_agc_decrement;
	private EditTextPreference mPref_jitter_buffer_margin_size;
	private CheckBoxPreference mPref_log_enable_on_Off;
	
	/**
	 * Seven spinners found in the dialog layout by CreateVtCodeSelectDialog and read back by that
	 * dialog's confirm button; each one lists every entry of VOIP_AUDIO_CODEC_PRIORITYS.
	 */
	public Spinner mSpinner1;
	public Spinner mSpinner2;
	public Spinner mSpinner3;
	public Spinner mSpinner4;
	public Spinner mSpinner5;
	public Spinner mSpinner6;
	public Spinner mSpinner7;
	
	/**
	 * Pending values shown on screen, filled by initPreference and updated by onPreferenceChange;
	 * setConfiguration writes these, not the preference widgets, to the resolver, and emptyCheck
	 * validates them first.
	 */
	private boolean mPref_enable_setting_on_off_value;
	private String mPref_public_uri_value;
	private String mPref_private_uri_value;
	private String mPref_password_value;
	private String mPref_user_agent_value;
	private String mPref_register_uri_value;
	private String mPref_cscf_address_value;
	private String mPref_cscf_address_port_value;
	private String mPref_register_expire_time_value;
	private String mPref_invite_expire_time_value;
	private boolean mPref_amr_on_off_value;
	private String mPref_echo_tail_value;
	private String mPref_echo_suppression_value;
	private String mPref_echo_suppression_active_value;
	private String mPref_noise_suppression_value;
	private String mPref_agc_on_off_value;
	private String mPref_agc_level_value;
	private String mPref_agc_max_gain_value;
	private String mPref_agc_increment_value;
	private String mPref_agc_decrement_value;
	private String mPref_jitter_buffer_margin_size_value;
	private boolean mPref_log_enable_on_Off_value;
	
	/**
	 * Keys must match the android:key values in engineer_preference, because findPreference and
	 * onPreferenceChange look rows up by these exact strings, including their case and the space
	 * in the codec key.
	 */
	private static final String PREF_KEY_ENABLE_SETTING_ON_OFF = "enable_setting_on_off";
	private static final String PREF_KEY_PUBLIC_URI = "public_uri";
	private static final String PREF_KEY_PRIVATE_URI = "private_uri";
	private static final String PREF_KEY_PASSWORD = "password";
	private static final String PREF_KEY_USER_AGENT = "user_agent";
	private static final String PREF_KEY_REGISTER_URI = "Register_uri";
	private static final String PREF_KEY_CSCF_ADDRESS = "cscf_address";
	private static final String PREF_KEY_CSCF_ADDRESS_PORT = "cscf_address_port";
	private static final String PREF_KEY_REGISTER_EXPIRE_TIME = "registration_expire_time";
	private static final String PREF_KEY_INVITE_SETSSION_EXPIRE_TIME = "invite_session_expire_time";
	private static final String PREF_KEY_VOIP_CODEC_PRIORITY = "voip_codec priority";
	private static final String PREF_KEY_AMR_ON_OFF = "amr_on_off";
	private static final String PREF_KEY_ECHO_TAIL = "echo_tail";
	private static final String PREF_KEY_ECHO_SUPPRESSION = "echo_suppression";
	private static final String PREF_KEY_ECHO_SUPPRESSION_ACTIVE = "echo_suppression_active";
	private static final String PREF_KEY_NOISE_SUPPRESSION = "noise_suppression";
	private static final String PREF_KEY_AGC_ON_OFF = "agc_on_off";
	private static final String PREF_KEY_AGC_LEVEL = "agc_level";
	private static final String PREF_KEY_AGC_MAX_GAIN = "agc_max_gain";
	private static final String PREF_KEY_AGC_INCREMENT = "agc_increment";
	private static final String PREF_KEY_AGC_DECREMENT = "agc_decrement";
	private static final String PREF_KEY_JITTER_BUFFER_MARGIN_SIZE = "jitter_buffer_margin_size";
	private static final String PREF_KEY_LOG_ENABLEL = "log_enable";

	/**
	 * Codec names offered in every spinner; a spinner position is the index into this array, so
	 * reordering it changes which name a stored list preselects.
	 */
	private static final String[] VOIP_AUDIO_CODEC_PRIORITYS = {"AMR_WB", "AMR_NB", "SILK_WB", "SILK_NB", "G711u",
			"G711a", "G729"};
	
	/**
	 * Settings store, fetched once in onCreate; initPreference reads from it and setConfiguration
	 * writes to it.
	 */
	private SettingResolver mResolver;

	/**
	 * Dialog kinds; onPreferenceTreeClick stores the kind in mAlertKind before opening the dialog,
	 * and the confirm button checks it when clicked.
	 */
	public static final int ON_VOIP_AUDIO_CODE_PRIORITY = 0;
	public static final int ON_VT_AUDIO_CODE_PRIORITY = 1;
	public static final int ON_VT_VIDEO_CODE_PRIORITY = 2;

	FMCApplication mPhoneApp = FMCApplication.getInstance();
	
	public int mAlertKind = 0;
	/**
	 * Last codec list built by the dialog's confirm button; it is also written straight into the
	 * codec row's summary.
	 */
	public String mNewVtAudioNVideoValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NLog.d("==== onCreate() ====");

		// The XML must be loaded before initPreference, because every findPreference call there
		// depends on it.
		addPreferencesFromResource(R.xml.engineer_preference);

		mContext = this;
		
		// Called before the resolver is fetched and read, so initPreference sees whatever this
		// call sets up.
		FMCService.LoadConfigforRegister_Engineer_Mode(mContext);
		
		mResolver = SettingResolver.getInstance();
		
		initPreference();
	}

	/**
	 * Dispatches on the row key, and for every accepted row sets the widget, its summary and the
	 * backing field to the new value and returns true. Returning false tells the framework to
	 * reject the change, which happens for an AGC on/off value that fails isNumber, or for an
	 * unknown key. Check boxes deliver a Boolean, and edit rows deliver a String.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ret = false;
		String key = preference.getKey();

		if (key.equals(PREF_KEY_ENABLE_SETTING_ON_OFF)) {
			boolean enable = ((Boolean) newValue).booleanValue();
			mPref_enable_setting_on_off.setChecked(enable);
			// A check box's summary shows its state as the text "true" or "false".
			mPref_enable_setting_on_off.setSummary("" + enable);
			mPref_enable_setting_on_off_value = enable;
			ret = true;
		} else if (key.equals(PREF_KEY_PUBLIC_URI)) {
			String uri = (String) newValue;
			mPref_public_uri.setText(uri);
			mPref_public_uri.setSummary(uri);
			mPref_public_uri_value = uri;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_PRIVATE_URI)) {
			String uri = (String) newValue;
			mPref_private_uri.setText(uri);
			mPref_private_uri.setSummary(uri);
			mPref_private_uri_value = uri;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_PASSWORD)) {
			String password = (String) newValue;
			mPref_password.setText(password);
			mPref_password.setSummary(password);
			mPref_password_value = password;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_USER_AGENT)) {
			String userAgent = (String) newValue;
			mPref_user_agent.setText(userAgent);
			mPref_user_agent.setSummary(userAgent);
			mPref_user_agent_value = userAgent;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_REGISTER_URI)) {
			String registerUri = (String) newValue;
			mPref_register_uri.setText(registerUri);
			mPref_register_uri.setSummary(registerUri);
			mPref_register_uri_value = registerUri;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_CSCF_ADDRESS)) {
			String cscf_address = (String) newValue;
			mPref_cscf_address.setText(cscf_address);
			mPref_cscf_address.setSummary(cscf_address);
			mPref_cscf_address_value = cscf_address;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_CSCF_ADDRESS_PORT)) {
			String cscf_port = (String) newValue;
			mPref_cscf_address_port.setText(cscf_port);
			mPref_cscf_address_port.setSummary(cscf_port);
			mPref_cscf_address_port_value = cscf_port;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_REGISTER_EXPIRE_TIME)) {
			String register_expire_time = (String) newValue;
			mPref_register_expire_time.setText(register_expire_time);
			mPref_register_expire_time.setSummary(register_expire_time);
			mPref_register_expire_time_value = register_expire_time;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_INVITE_SETSSION_EXPIRE_TIME)) {
			String invite_session_expire_time = (String) newValue;
			mPref_invite_expire_time.setText(invite_session_expire_time);
			mPref_invite_expire_time.setSummary(invite_session_expire_time);
			mPref_invite_expire_time_value = invite_session_expire_time;
			ret = true;
		} 
		
		else if (key.equals(PREF_KEY_AMR_ON_OFF)) {
			// AMR toggling rewrites the codec list so that it gains or loses AMR_WB and AMR_NB to
			// match the new state.
			boolean amr_on_off = ((Boolean) newValue).booleanValue();
			String strNewValue = "";
			// Split on commas up front; the removal loops below rebuild the list from these parts,
			// appending a comma after each kept name.
			String[] strCodecList = mPref_voip_codec_priority.getSummary().toString().split(",");
			
			// Add or strip the AMR codecs in the priority list to match the AMR setting
			if(amr_on_off)
			{
				mPref_amr_on_off.setChecked(true);
				if(!mPref_voip_codec_priority.getSummary().toString().contains("AMR_WB,AMR_NB,"))
				{
					// Prepended unless the exact sequence "AMR_WB,AMR_NB," is already present; for
					// example "SILK_WB,G711u" becomes "AMR_WB,AMR_NB,SILK_WB,G711u".
					strNewValue = "AMR_WB,AMR_NB,"+mPref_voip_codec_priority.getSummary().toString();
				}
				else
				{
					strNewValue = mPref_voip_codec_priority.getSummary().toString();
				}
					
			}
			else
			{
				mPref_amr_on_off.setChecked(false);
				// Both AMR names present: keep every other name, so "AMR_WB,AMR_NB,SILK_WB,G729"
				// gives "SILK_WB,G729," before the trailing comma is cut.
				if(mPref_voip_codec_priority.getSummary().toString().contains("AMR_WB") && mPref_voip_codec_priority.getSummary().toString().contains("AMR_NB"))
				{
					for(int i=0;i<strCodecList.length;i++)
					{
						if(!strCodecList[i].equals("AMR_WB") && !strCodecList[i].equals("AMR_NB"))
						{
							strNewValue = strNewValue + strCodecList[i] + ",";
						}
					}
				}
				else if(!mPref_voip_codec_priority.getSummary().toString().contains("AMR_WB") && mPref_voip_codec_priority.getSummary().toString().contains("AMR_NB"))
				{
					// Only AMR_NB present: every other part is kept in its original order.
					for(int i=0;i<strCodecList.length;i++)
					{
						if(!strCodecList[i].equals("AMR_NB"))
						{
							strNewValue = strNewValue + strCodecList[i] + ",";
						}
					}
				}
				else if(mPref_voip_codec_priority.getSummary().toString().contains("AMR_WB") && !mPref_voip_codec_priority.getSummary().toString().contains("AMR_NB"))
				{
					// Only AMR_WB present: every other part is kept in its original order.
					for(int i=0;i<strCodecList.length;i++)
					{
						if(!strCodecList[i].equals("AMR_WB"))
						{
							strNewValue = strNewValue + strCodecList[i] + ",";
						}
					}
				}
				else
				{
					// Neither AMR name is present, so the list is taken from the summary as it
					// stands.
					strNewValue = mPref_voip_codec_priority.getSummary().toString();
					strNewValue = strNewValue.replaceAll("AMR_WB,AMR_NB", "");
				}
			}	
			
			// The removal loops leave one trailing comma, which is dropped here; an empty result,
			// such as a list made only of AMR names, is skipped by the length check.
			if(strNewValue.length() > 0 && strNewValue.substring(strNewValue.length()-1,strNewValue.length()).equals(","))
			{
				strNewValue = strNewValue.substring(0,strNewValue.length()-1);
			}
			
			mPref_amr_on_off.setSummary("" + amr_on_off);
			mPref_amr_on_off_value = amr_on_off;	
			// Writing the summary is what updates the codec list; setConfiguration later saves
			// this summary text.
			mPref_voip_codec_priority.setSummary(strNewValue);
			ret = true;
		} 
		else if (key.equals(PREF_KEY_ECHO_TAIL)) {
			String echo_tail = (String) newValue;
			mPref_echo_tail.setText(echo_tail);
			mPref_echo_tail.setSummary(echo_tail);
			mPref_echo_tail_value = echo_tail;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_ECHO_SUPPRESSION)) {
			String echo_suppression = (String) newValue;
			mPref_echo_suppression.setText(echo_suppression);
			mPref_echo_suppression.setSummary(echo_suppression);
			mPref_echo_suppression_value = echo_suppression;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_ECHO_SUPPRESSION_ACTIVE)) {
			String echo_suppression_active = (String) newValue;
			mPref_echo_suppression_active.setText(echo_suppression_active);
			mPref_echo_suppression_active.setSummary(echo_suppression_active);
			mPref_echo_suppression_active_value = echo_suppression_active;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_NOISE_SUPPRESSION)) {
			String noise_suppression = (String) newValue;
			mPref_noise_suppression.setText(noise_suppression);			
			mPref_noise_suppression.setSummary(noise_suppression);
			mPref_noise_suppression_value = noise_suppression;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_AGC_ON_OFF) && isNumber((String) newValue)) {
			
			// Reached only when the text matched isNumber, so the later Integer.parseInt in
			// setConfiguration receives a plain integer string.
			String agc_on_off = (String) newValue;			
			mPref_agc_on_off.setText(agc_on_off);
			mPref_agc_on_off.setSummary(agc_on_off);
			mPref_agc_on_off_value = agc_on_off;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_AGC_LEVEL)) {
			String agc_level = (String) newValue;
			mPref_agc_level.setText(agc_level);
			mPref_agc_level.setSummary(agc_level);
			mPref_agc_level_value = agc_level;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_AGC_MAX_GAIN)) {
			String agc_max_gain = (String) newValue;
			mPref_agc_max_gain.setText(agc_max_gain);
			mPref_agc_max_gain.setSummary(agc_max_gain);
			mPref_agc_max_gain_value = agc_max_gain;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_AGC_INCREMENT)) {
			String agc_increment = (String) newValue;
			mPref_agc_increment.setText(agc_increment);
			mPref_agc_increment.setSummary(agc_increment);
			mPref_agc_increment_value = agc_increment;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_AGC_DECREMENT)) {
			String agc_decrement = (String) newValue;
			mPref_agc_decrement.setText(agc_decrement);
			mPref_agc_decrement.setSummary(agc_decrement);
			mPref_agc_decrement_value = agc_decrement;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_JITTER_BUFFER_MARGIN_SIZE)) {
			String jitter_buffer_margin_size = (String) newValue;
			mPref_jitter_buffer_margin_size.setText(jitter_buffer_margin_size);
			mPref_jitter_buffer_margin_size.setSummary(jitter_buffer_margin_size);
			mPref_jitter_buffer_margin_size_value = jitter_buffer_margin_size;
			ret = true;
		} 
		else if (key.equals(PREF_KEY_LOG_ENABLEL)) {
			boolean log_on = ((Boolean) newValue).booleanValue();
			mPref_log_enable_on_Off.setChecked(log_on);
			mPref_log_enable_on_Off.setSummary("" + log_on);
			mPref_log_enable_on_Off_value = log_on;
			ret = true;
		} 
	

		// Stays false for a key not handled above, so the framework rejects that change.
		return ret;
	}

	/**
	 * Intercepts back so that edits held in the fields can be saved, or dropped, before the screen
	 * closes.
	 */
	@Override
	public void onBackPressed() {
		if( checkSettingChanged() ) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Hidden Menu");
			alert.setMessage("설정 정보를 저장하시겠습니까?");
			alert.setPositiveButton("확인",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					// Save only when every required field is filled; otherwise list the empty ones
					// and keep the screen open so they can be fixed.
					String emptyParam = emptyCheck();
					if( emptyParam.length() <= 0 ) {
						// Writes all fields and the codec summary to the resolver before the
						// FMCManager calls below, so those calls run after the new values are
						// stored.
						setConfiguration();
						// These FMCManager calls run in this fixed order right after the save,
						// then the service icon is set to FMC_ICON_NONE and the screen closes.
						FMCManager.getSingleton().fmSetAudio();
						FMCManager.getSingleton().setDelayedIMSStart(false, 0);
						FMCManager.getSingleton().fmSOIP_ImsStopAndRegiStop();
						FMCManager.getSingleton().fmSOIP_TapsSetForceStart();
						UiNotificationManager.getDefault().
													notifyFMCServiceNotification(UiNotificationManager.FmcIconState.FMC_ICON_NONE);
						finish();						
					}
					else {
						showErrorDialog(emptyParam);
					}
				}
			});
			// The negative button closes without calling setConfiguration, so the resolver keeps
			// the values it had before this screen was opened.
			alert.setNegativeButton("취소",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});

			alert.create().show();
		}
		else {
			// Closes directly without a dialog when checkSettingChanged returns false.
			super.finish();
			super.onBackPressed();
		}
	}

	// The save dialog is always shown on leaving
	private boolean checkSettingChanged() {
		return true;
	}

	/**
	 * Fills every row from the resolver and registers this activity as its change listener;
	 * onCreate calls it after the XML is loaded, and each row's backing field gets the same value
	 * as its widget.
	 */
	public void initPreference() {
		
		mPref_enable_setting_on_off = (CheckBoxPreference) findPreference(PREF_KEY_ENABLE_SETTING_ON_OFF);
		// The stored flag is 0 or 1; any other value leaves the check box at its XML default and
		// the field at false.
		if(mResolver.GetHiddenEnableSetting() == 0)
		{
			mPref_enable_setting_on_off.setChecked(false);
			mPref_enable_setting_on_off_value = false;
		}
		else if(mResolver.GetHiddenEnableSetting() == 1)
		{
			mPref_enable_setting_on_off.setChecked(true);
			mPref_enable_setting_on_off_value = true;
		}
		
		mPref_enable_setting_on_off
				.setOnPreferenceChangeListener(this);
		
		// Each edit row is loaded the same way: the stored text becomes the summary, the edit text
		// and the pending field, so an unchanged row saves back the same value.
		mPref_public_uri = (EditTextPreference) findPreference(PREF_KEY_PUBLIC_URI);
		mPref_public_uri.setSummary(mResolver.GetHiddenPublicURI());
		mPref_public_uri.setText(mResolver.GetHiddenPublicURI());
		mPref_public_uri.setOnPreferenceChangeListener(this);
		mPref_public_uri_value = mResolver.GetHiddenPublicURI();
		
		mPref_private_uri = (EditTextPreference) findPreference(PREF_KEY_PRIVATE_URI);
		mPref_private_uri.setSummary(mResolver.GetHiddenPrivateURI());
		mPref_private_uri.setText(mResolver.GetHiddenPrivateURI());
		mPref_private_uri.setOnPreferenceChangeListener(this);
		mPref_private_uri_value = mResolver.GetHiddenPrivateURI();
		
		mPref_password = (EditTextPreference) findPreference(PREF_KEY_PASSWORD);
		mPref_password.setSummary(mResolver.GetHiddenPassword());
		mPref_password.setText(mResolver.GetHiddenPassword());
		mPref_password.setOnPreferenceChangeListener(this);
		mPref_password_value = mResolver.GetHiddenPassword();
		
		mPref_user_agent = (EditTextPreference) findPreference(PREF_KEY_USER_AGENT);
		mPref_user_agent.setSummary(mResolver.GetHiddenUserAgent());
		mPref_user_agent.setText(mResolver.GetHiddenUserAgent());
		mPref_user_agent.setOnPreferenceChangeListener(this);
		mPref_user_agent_value = mResolver.GetHiddenUserAgent();
		
		mPref_register_uri = (EditTextPreference) findPreference(PREF_KEY_REGISTER_URI);
		mPref_register_uri.setSummary(mResolver.GetHiddenRegisterUri());
		mPref_register_uri.setText(mResolver.GetHiddenRegisterUri());
		mPref_register_uri.setOnPreferenceChangeListener(this);
		mPref_register_uri_value = mResolver.GetHiddenRegisterUri();
		
		mPref_cscf_address = (EditTextPreference) findPreference(PREF_KEY_CSCF_ADDRESS);
		mPref_cscf_address.setSummary(mResolver.GetHiddenCscfAddr());
		mPref_cscf_address.setText(mResolver.GetHiddenCscfAddr());
		mPref_cscf_address.setOnPreferenceChangeListener(this);
		mPref_cscf_address_value = mResolver.GetHiddenCscfAddr();
		
		mPref_cscf_address_port = (EditTextPreference) findPreference(PREF_KEY_CSCF_ADDRESS_PORT);
		mPref_cscf_address_port.setSummary(mResolver.GetHiddenCscfAddrPort());
		mPref_cscf_address_port.setText(mResolver.GetHiddenCscfAddrPort());
		mPref_cscf_address_port.setOnPreferenceChangeListener(this);
		mPref_cscf_address_port_value = mResolver.GetHiddenCscfAddrPort();
		
		mPref_register_expire_time = (EditTextPreference) findPreference(PREF_KEY_REGISTER_EXPIRE_TIME);
		mPref_register_expire_time.setSummary(mResolver.GetHiddenRegistrationExpireTime());
		mPref_register_expire_time.setText(mResolver.GetHiddenRegistrationExpireTime());
		mPref_register_expire_time.setOnPreferenceChangeListener(this);
		mPref_register_expire_time_value = mResolver.GetHiddenRegistrationExpireTime();
		
		mPref_invite_expire_time = (EditTextPreference) findPreference(PREF_KEY_INVITE_SETSSION_EXPIRE_TIME);
		mPref_invite_expire_time.setSummary(mResolver.GetHiddenInviteSessionExpireTime());
		mPref_invite_expire_time.setText(mResolver.GetHiddenInviteSessionExpireTime());
		mPref_invite_expire_time.setOnPreferenceChangeListener(this);
		mPref_invite_expire_time_value = mResolver.GetHiddenInviteSessionExpireTime();		
		
		// Same 0/1 mapping as the enable flag; other stored values leave the box at its default.
		mPref_amr_on_off = (CheckBoxPreference) findPreference(PREF_KEY_AMR_ON_OFF);
		if(mResolver.GetHiddenAmrOnOff() == 0)
		{
			mPref_amr_on_off.setChecked(false);
			mPref_amr_on_off_value = false;
		}
		else if(mResolver.GetHiddenAmrOnOff() == 1)
		{
			mPref_amr_on_off.setChecked(true);
			mPref_amr_on_off_value = true;
		}
		
		mPref_amr_on_off.setOnPreferenceChangeListener(this);
		
		String strNewValue = "";
		// The stored codec list is made consistent with the stored AMR flag before it is shown,
		// using the same add and strip rules as the AMR change handler.
		String[] strCodecList = mResolver.GetHiddenVoipCodecPriority().split(",");		
		mPref_voip_codec_priority = (PreferenceScreen)findPreference(PREF_KEY_VOIP_CODEC_PRIORITY);
		
		// Add or strip the AMR codecs in the stored priority list to match the AMR setting
		if(mResolver.GetHiddenAmrOnOff() == 0)
		{
			// AMR off: remove whichever AMR names appear, keeping the order of the rest.
			mPref_amr_on_off_value = false;
			if(mResolver.GetHiddenVoipCodecPriority().contains("AMR_WB") && mResolver.GetHiddenVoipCodecPriority().contains("AMR_NB"))
			{				
				for(int i=0;i<strCodecList.length;i++)
				{
					if(!strCodecList[i].equals("AMR_WB") && !strCodecList[i].equals("AMR_NB"))
					{
						strNewValue = strNewValue + strCodecList[i] + ",";
					}
				}
			}
			else if(!mResolver.GetHiddenVoipCodecPriority().contains("AMR_WB") && mResolver.GetHiddenVoipCodecPriority().contains("AMR_NB"))
			{
				for(int i=0;i<strCodecList.length;i++)
				{
					if(!strCodecList[i].equals("AMR_NB"))
					{
						strNewValue = strNewValue + strCodecList[i] + ",";
					}
				}
			}
			else if(mResolver.GetHiddenVoipCodecPriority().contains("AMR_WB") && !mResolver.GetHiddenVoipCodecPriority().contains("AMR_NB"))
			{
				for(int i=0;i<strCodecList.length;i++)
				{
					if(!strCodecList[i].equals("AMR_WB"))
					{
						strNewValue = strNewValue + strCodecList[i] + ",";
					}
				}
			}
			else
			{
				strNewValue = mResolver.GetHiddenVoipCodecPriority();
				strNewValue = strNewValue.replaceAll("AMR_WB,AMR_NB", "");
			}			
		}
		else if(mResolver.GetHiddenAmrOnOff() == 1)
		{
			// AMR on: add whichever AMR names are missing at the front of the list.
			mPref_amr_on_off_value = true;
			
			if(!mResolver.GetHiddenVoipCodecPriority().contains("AMR_WB") && !mResolver.GetHiddenVoipCodecPriority().contains("AMR_NB"))
			{
				// Neither name is stored, so both are added; for example "G711u,G729" becomes
				// "AMR_WB,AMR_NB,G711u,G729".
				strNewValue = "AMR_WB,AMR_NB,"+mResolver.GetHiddenVoipCodecPriority();
			}
			else if(!mResolver.GetHiddenVoipCodecPriority().contains("AMR_WB") && mResolver.GetHiddenVoipCodecPriority().contains("AMR_NB"))
			{
				// Only AMR_NB is stored, so AMR_WB alone is added; for example "AMR_NB,G729"
				// becomes "AMR_WB,AMR_NB,G729".
				strNewValue = "AMR_WB,"+mResolver.GetHiddenVoipCodecPriority();
			}
			else if(mResolver.GetHiddenVoipCodecPriority().contains("AMR_WB") && !mResolver.GetHiddenVoipCodecPriority().contains("AMR_NB"))
			{
				strNewValue = "AMR_NB,"+mResolver.GetHiddenVoipCodecPriority();
			}
			else
				strNewValue = mResolver.GetHiddenVoipCodecPriority();					
			
		}		
		else
		{
			// AMR flag is neither 0 nor 1, so the stored list is shown unchanged.
			strNewValue = mResolver.GetHiddenVoipCodecPriority();	
		}
		
		// The strip loops leave a trailing comma, which is removed here; for example "G711u,"
		// becomes "G711u".
		if(strNewValue.length() > 0 && strNewValue.substring(strNewValue.length()-1,strNewValue.length()).equals(","))
		{
			strNewValue = strNewValue.substring(0,strNewValue.length()-1);
		}
		
		// From here on the summary holds the working codec list; the dialog and setConfiguration
		// read it instead of the resolver.
		mPref_voip_codec_priority.setSummary(strNewValue);
		
		mPref_voip_codec_priority.setOnPreferenceChangeListener(this);
		
		mPref_echo_tail = (EditTextPreference) findPreference(PREF_KEY_ECHO_TAIL);
		mPref_echo_tail.setText(mResolver.GetHiddenEchoTail());
		mPref_echo_tail.setSummary(mResolver.GetHiddenEchoTail());
		mPref_echo_tail.setOnPreferenceChangeListener(this);
		mPref_echo_tail_value = mResolver.GetHiddenEchoTail();
		
		mPref_echo_suppression = (EditTextPreference) findPreference(PREF_KEY_ECHO_SUPPRESSION);
		mPref_echo_suppression.setText(mResolver.GetHiddenEchoSuppress());
		mPref_echo_suppression.setSummary(mResolver.GetHiddenEchoSuppress());
		mPref_echo_suppression.setOnPreferenceChangeListener(this);
		mPref_echo_suppression_value = mResolver.GetHiddenEchoSuppress();
			
		mPref_echo_suppression_active = (EditTextPreference) findPreference(PREF_KEY_ECHO_SUPPRESSION_ACTIVE);
		mPref_echo_suppression_active.setText(mResolver.GetHiddenEchoSuppressActive());
		mPref_echo_suppression_active.setSummary(mResolver.GetHiddenEchoSuppressActive());
		mPref_echo_suppression_active.setOnPreferenceChangeListener(this);
		mPref_echo_suppression_active_value = mResolver.GetHiddenEchoSuppressActive();
		
		mPref_noise_suppression = (EditTextPreference) findPreference(PREF_KEY_NOISE_SUPPRESSION);
		mPref_noise_suppression.setText(mResolver.GetHiddenNoiseSuppression());
		mPref_noise_suppression.setSummary(mResolver.GetHiddenNoiseSuppression());
		mPref_noise_suppression.setOnPreferenceChangeListener(this);
		mPref_noise_suppression_value = mResolver.GetHiddenNoiseSuppression();
		
		mPref_agc_on_off = (EditTextPreference) findPreference(PREF_KEY_AGC_ON_OFF);				
		// The AGC on/off value is stored as an int, so it is shown and edited as its decimal text
		// and parsed back when saving.
		mPref_agc_on_off.setText(Integer.toString(mResolver.GetHiddenAgcOnOff()));
		mPref_agc_on_off.setSummary(Integer.toString(mResolver.GetHiddenAgcOnOff()));
		mPref_agc_on_off.setOnPreferenceChangeListener(this);
		mPref_agc_on_off_value = Integer.toString(mResolver.GetHiddenAgcOnOff());
		
		mPref_agc_level = (EditTextPreference) findPreference(PREF_KEY_AGC_LEVEL);
		mPref_agc_level.setText(mResolver.GetHiddenAgcLevel());
		mPref_agc_level.setSummary(mResolver.GetHiddenAgcLevel());
		mPref_agc_level.setOnPreferenceChangeListener(this);
		mPref_agc_level_value = mResolver.GetHiddenAgcLevel();
		
		mPref_agc_max_gain = (EditTextPreference) findPreference(PREF_KEY_AGC_MAX_GAIN);
		mPref_agc_max_gain.setText(mResolver.GetHiddenAgcMaxGain());
		mPref_agc_max_gain.setSummary(mResolver.GetHiddenAgcMaxGain());
		mPref_agc_max_gain.setOnPreferenceChangeListener(this);
		mPref_agc_max_gain_value = mResolver.GetHiddenAgcMaxGain();
			
		mPref_agc_increment = (EditTextPreference) findPreference(PREF_KEY_AGC_INCREMENT);
		mPref_agc_increment.setText(mResolver.GetHiddenAgcIncrement());
		mPref_agc_increment.setSummary(mResolver.GetHiddenAgcIncrement());
		mPref_agc_increment.setOnPreferenceChangeListener(this);
		mPref_agc_increment_value = mResolver.GetHiddenAgcIncrement();
		
		mPref_agc_decrement = (EditTextPreference) findPreference(PREF_KEY_AGC_DECREMENT);
		mPref_agc_decrement.setText(mResolver.GetHiddenAgcDecrement());
		mPref_agc_decrement.setSummary(mResolver.GetHiddenAgcDecrement());
		mPref_agc_decrement.setOnPreferenceChangeListener(this);
		mPref_agc_decrement_value = mResolver.GetHiddenAgcDecrement();
				
		mPref_jitter_buffer_margin_size = (EditTextPreference) findPreference(PREF_KEY_JITTER_BUFFER_MARGIN_SIZE);
		mPref_jitter_buffer_margin_size.setText(mResolver.GetHiddenJitterBufferMarginSize());
		mPref_jitter_buffer_margin_size.setSummary(mResolver.GetHiddenJitterBufferMarginSize());
		mPref_jitter_buffer_margin_size.setOnPreferenceChangeListener(this);
		mPref_jitter_buffer_margin_size_value = mResolver.GetHiddenJitterBufferMarginSize();
		
		mPref_log_enable_on_Off = (CheckBoxPreference) findPreference(PREF_KEY_LOG_ENABLEL);
		mPref_log_enable_on_Off.setOnPreferenceChangeListener(this);
		// Any nonzero stored value turns the log check box on.
		if(mResolver.getLogViewSave() == 0)
		{
			mPref_log_enable_on_Off.setChecked(false);
			mPref_log_enable_on_Off_value = false;
		}
		else
		{
			mPref_log_enable_on_Off.setChecked(true);
			mPref_log_enable_on_Off_value = true;
		}	
				
	}
	
	/**
	 * Opens a dialog of codec spinners, one per list position, preselected from the
	 * comma-separated list in aValue. On confirm it joins the selections back into the codec row's
	 * summary. Spinners 6 and 7 are shown only while AMR is checked, which gives seven slots with
	 * AMR and five without.
	 */
	public void CreateVtCodeSelectDialog(String aValue, String prompt,
			String[] vt_audio_code, int aKind) {
		String value = aValue;
		int nowindex = 0;
		int oldindex = 0; 
		Spinner tmpSpinner = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(EngineerModeActivity.this);
		
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the preselection code below reaches spinners by child index of
        // this root view.
        View layout = inflater.inflate(R.layout.coustom_alert, null);
      
		mSpinner1 = (Spinner)layout.findViewById(R.id.vtAudioCode1);
		mSpinner1.setPrompt(prompt);
		// Each spinner gets its own adapter over the same codec array, so the selected position in
		// every spinner is an index into that array.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(EngineerModeActivity.this, android.R.layout.simple_spinner_item, vt_audio_code);
		mSpinner1.setAdapter(adapter1);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpinner2 = (Spinner)layout.findViewById(R.id.vtAudioCode2);
		mSpinner2.setPrompt(prompt);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(EngineerModeActivity.this, android.R.layout.simple_spinner_item, vt_audio_code);
		mSpinner2.setAdapter(adapter2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpinner3 = (Spinner)layout.findViewById(R.id.vtAudioCode3);
		mSpinner3.setPrompt(prompt);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(EngineerModeActivity.this, android.R.layout.simple_spinner_item, vt_audio_code);
		mSpinner3.setAdapter(adapter3);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		
		mSpinner4 = (Spinner)layout.findViewById(R.id.vtAudioCode4);
		mSpinner4.setPrompt(prompt);
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(EngineerModeActivity.this, android.R.layout.simple_spinner_item, vt_audio_code);
		mSpinner4.setAdapter(adapter4);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		
		mSpinner5 = (Spinner)layout.findViewById(R.id.vtAudioCode5);
		mSpinner5.setPrompt(prompt);
		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(EngineerModeActivity.this, android.R.layout.simple_spinner_item, vt_audio_code);
		mSpinner5.setAdapter(adapter5);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpinner6 = (Spinner)layout.findViewById(R.id.vtAudioCode6);
		mSpinner6.setPrompt(prompt);
		ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(EngineerModeActivity.this, android.R.layout.simple_spinner_item, vt_audio_code);
		mSpinner6.setAdapter(adapter6);
		adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpinner7 = (Spinner)layout.findViewById(R.id.vtAudioCode7);
		mSpinner7.setPrompt(prompt);
		ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(EngineerModeActivity.this, android.R.layout.simple_spinner_item, vt_audio_code);
		mSpinner7.setAdapter(adapter7);
		adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The AMR check box decides the visibility of the last two slots here and the number of
		// slots joined on confirm.
		if(mPref_amr_on_off.isChecked())
		{
			mSpinner6.setVisibility(View.VISIBLE);
			mSpinner7.setVisibility(View.VISIBLE);
		}
		else
		{
			mSpinner6.setVisibility(View.GONE);
			mSpinner7.setVisibility(View.GONE);
		}

		// Preselect each spinner with the codec at the same position in the current list
		if (aKind == ON_VOIP_AUDIO_CODE_PRIORITY) {
			// Splits the list by hand: k counts entries from 1, and each entry whose name is in
			// VOIP_AUDIO_CODEC_PRIORITYS selects that array index in child k of the layout.
			int i, j, k, l;
	
			l = oldindex = 0; k = 0;
			for(i=0, j=value.length(); i < j; i++) {
				char ch = value.charAt(i);
				// An entry ends at a comma or at the last character; the last entry's substring
				// includes that final character. For "AMR_WB,G711u", i=6 gives "AMR_WB" as entry
				// 1, and i=11 gives "G711u" as entry 2.
				if( ch == ',' || i == j -1 ) {
					k++;
					String check;
					if( i == j-1 ) check = value.substring(oldindex, i+1);
					else check = value.substring(oldindex, i);
					// Unknown names, or an empty value with no entries at all, leave the spinner
					// on its default first item.
					for(l=0; l < VOIP_AUDIO_CODEC_PRIORITYS.length; l++) {
						
						if( check.equals(VOIP_AUDIO_CODEC_PRIORITYS[l]) == true ) {
							
							// For the example above, child 1 gets selection 0 (AMR_WB) and child 2
							// gets selection 4 (G711u).
							tmpSpinner = (Spinner)((ViewGroup)layout).getChildAt(k);
							if( tmpSpinner != null )
								tmpSpinner.setSelection(l);

							break;
						}
					}
					// The next entry starts just after the comma.
					nowindex = i+1;
					oldindex = nowindex;
				}
			}
		}
		
		builder.setView(layout);
		// The dialog title shows the list as it was when the dialog opened.
		builder.setTitle(value);
		
		builder.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					// Uses the kind stored in mAlertKind when the button is clicked, not the aKind
					// argument.
					if (mAlertKind == ON_VOIP_AUDIO_CODE_PRIORITY) {
						
						// Selections are joined in spinner order without removing duplicates, so
						// picking the same codec in two spinners puts that name in the list twice.
						if(mPref_amr_on_off.isChecked())
						{
							mNewVtAudioNVideoValue = mSpinner1.getSelectedItem()+","+mSpinner2.getSelectedItem()+","+mSpinner3.getSelectedItem()+","+mSpinner4.getSelectedItem()+","
									+mSpinner5.getSelectedItem()+","+mSpinner6.getSelectedItem()+","+mSpinner7.getSelectedItem();
						}
						else
						{
							mNewVtAudioNVideoValue = mSpinner1.getSelectedItem()+","+mSpinner2.getSelectedItem()+","+mSpinner3.getSelectedItem()+","+mSpinner4.getSelectedItem()+","
									+mSpinner5.getSelectedItem();
						}
						// Only the summary changes here; nothing reaches the resolver until
						// setConfiguration runs on a confirmed back press.
						mPref_voip_codec_priority.setSummary(mNewVtAudioNVideoValue);
					}
					}
				});
		
		// Cancel leaves the codec summary as it was.
		builder.setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		builder.create().show();

	}
	
	/**
	 * Opens the codec dialog when the codec row is tapped, passing the row's current summary as
	 * the starting list. Every click, including this one, still goes to the superclass.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference == mPref_voip_codec_priority) {
			mAlertKind = ON_VOIP_AUDIO_CODE_PRIORITY;
			CreateVtCodeSelectDialog((String) mPref_voip_codec_priority.getSummary(),
					"VoIP Audio Code", VOIP_AUDIO_CODEC_PRIORITYS, mAlertKind);
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
		
	/**
	 * Passes the current codec summary string to FMCService as it stands.
	 */
	void setcodec(){
		FMCService.SetCodec_Engineer_Mode(mPref_voip_codec_priority.getSummary().toString());
	}
	
	/**
	 * Copies every pending field to the resolver. Booleans are stored as 1 or 0, and the codec
	 * list is taken from the row summary. The AGC on/off text is parsed to an int. Call it only
	 * after emptyCheck returns an empty string.
	 */
	void setConfiguration(){
		
		int 	prefBoolValue = 0;
		String 	prefStrValue = "";
		
		prefBoolValue = mPref_enable_setting_on_off_value ? 1 : 0;
		mResolver.SetHiddenEnableSetting(prefBoolValue);
		
		prefStrValue = mPref_public_uri_value;
		mResolver.SetHiddenPublicURI(prefStrValue);
		
		prefStrValue = mPref_private_uri_value;
		mResolver.SetHiddenPrivateURI(prefStrValue);
		
		prefStrValue = mPref_password_value;
		mResolver.SetHiddenPassword(prefStrValue);
		
		prefStrValue = mPref_user_agent_value;
		mResolver.SetHiddenUserAgent(prefStrValue);
		
		prefStrValue = mPref_register_uri_value;
		mResolver.SetHiddenRegisterUri(prefStrValue);
		
		prefStrValue = mPref_cscf_address_value;
		mResolver.SetHiddenCscfAddr(prefStrValue);
		
		prefStrValue = mPref_cscf_address_port_value;
		mResolver.SetHiddenCscfAddrPort(prefStrValue);
		
		prefStrValue = mPref_register_expire_time_value;
		mResolver.SetHiddenRegistrationExpireTime(prefStrValue);
		
		prefStrValue = mPref_invite_expire_time_value;
		mResolver.SetHiddenInviteSessionExpireTime(prefStrValue);
		
		prefBoolValue = mPref_amr_on_off_value ? 1 : 0;
		mResolver.SetHiddenAmrOnOff(prefBoolValue);
		
		// The codec list is read from the summary because no separate field holds it.
		mResolver.SetHiddenVoipCodecPriority(mPref_voip_codec_priority.getSummary().toString());
		
		prefStrValue = mPref_echo_tail_value;
		mResolver.SetHiddenEchoTail(prefStrValue);
		
		prefStrValue = mPref_echo_suppression_value;
		mResolver.SetHiddenEchoSuppress(prefStrValue);
		
		prefStrValue = mPref_echo_suppression_active_value;
		mResolver.SetHiddenEchoSuppressActive(prefStrValue);
		
		prefStrValue = mPref_noise_suppression_value;
		mResolver.SetHiddenNoiseSuppression(prefStrValue);	
		
		prefStrValue = mPref_agc_on_off_value;
		// Integer.parseInt throws NumberFormatException on anything that is not an integer string.
		// emptyCheck only rejects empty or null values; the change listener keeps AGC on/off to
		// digits, with an optional leading minus, through isNumber.
		mResolver.SetHiddenAgcOnOff(Integer.parseInt(prefStrValue));		
		
		prefStrValue = mPref_agc_level_value;
		mResolver.SetHiddenAgcLevel(prefStrValue);
		
		prefStrValue = mPref_agc_max_gain_value;
		mResolver.SetHiddenAgcMaxGain(prefStrValue);
		
		prefStrValue = mPref_agc_increment_value;
		mResolver.SetHiddenAgcIncrement(prefStrValue);
		
		prefStrValue = mPref_agc_decrement_value;
		mResolver.SetHiddenAgcDecrement(prefStrValue);

		
		prefStrValue = mPref_jitter_buffer_margin_size_value;
		mResolver.SetHiddenJitterBufferMarginSize(prefStrValue);
		
		// Marks the settings as set once any save completes.
		mResolver.SetHiddenIsFirstSet(1);	
		
		if(mPref_log_enable_on_Off_value == true)
			mResolver.SetLogViewSave(1);
		else
			mResolver.SetLogViewSave(0);	
	}
	
	/**
	 * True only for an optional minus followed by one or more digits: "12" and "-3" match, while
	 * "", "1.5" and "+1" do not.
	 */
	public static boolean isNumber(String num) {
		return Pattern.matches("^-?[0-9]+$", num);
	}
	
	/**
	 * Shows the names of the empty fields, as built by emptyCheck, quoted inside the dialog
	 * message; the dialog only closes itself and leaves the screen open.
	 */
	public void showErrorDialog(String msg) {
		String title = "입력값 오류";
		String message = "'" + msg + "' 값이 없습니다.";

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("확인",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int witch){
					dialog.dismiss();
				}
			});
		alert.create().show();
	}
	
	/**
	 * Returns the names of the empty or null fields, separated by commas, or "" when every checked
	 * field has a value. The URI and registration group is checked only while the enable setting
	 * is on; the audio fields are always checked. For example, empty Echo Tail and AGC Level give
	 * "Echo Tail, AGC Level".
	 */
	public String emptyCheck() {
		String msgParam = "";
		
		if(mPref_enable_setting_on_off_value)
		{
			if( mPref_public_uri_value == null || mPref_public_uri_value.length() <= 0 )
				msgParam += "Public URI, ";
			
			if( mPref_private_uri_value == null || mPref_private_uri_value.length() <= 0 )
				msgParam += "Private URI, ";
			
			if( mPref_password_value == null || mPref_password_value.length() <= 0 )
				msgParam += "Password, ";
			
			if( mPref_user_agent_value == null || mPref_user_agent_value.length() <= 0 )
				msgParam += "User Agent, ";
			
			if( mPref_register_uri_value == null || mPref_register_uri_value.length() <= 0 )
				msgParam += "Register URI, ";
			
			if( mPref_cscf_address_value == null || mPref_cscf_address_value.length() <= 0 )
				msgParam += "CSCF Address, ";
			
			if( mPref_cscf_address_port_value == null || mPref_cscf_address_port_value.length() <= 0 )
				msgParam += "CSCF Address Port, ";
			
			if( mPref_register_expire_time_value == null || mPref_register_expire_time_value.length() <= 0 )
				msgParam += "Registration ExpireTime, ";
			
			if( mPref_invite_expire_time_value == null || mPref_invite_expire_time_value.length() <= 0 )
				msgParam += "Invite Session ExpireTime, ";
		}
		
		if( mPref_echo_tail_value == null || mPref_echo_tail_value.length() <= 0 )
			msgParam += "Echo Tail, ";
		
		if( mPref_echo_suppression_value == null || mPref_echo_suppression_value.length() <= 0 )
			msgParam += "Echo Suppression, ";
		
		if( mPref_echo_suppression_active_value == null || mPref_echo_suppression_active_value.length() <= 0 )
			msgParam += "Echo Suppression Active, ";
		
		if( mPref_noise_suppression_value == null || mPref_noise_suppression_value.length() <= 0 )
			msgParam += "Noise Suppression, ";
		
		if( mPref_agc_on_off_value == null || mPref_agc_on_off_value.length() <= 0 )
			msgParam += "AGC on/off, ";
		
		if( mPref_agc_level_value == null || mPref_agc_level_value.length() <= 0 )
			msgParam += "AGC Level, ";
		
		if( mPref_agc_max_gain_value == null || mPref_agc_max_gain_value.length() <= 0 )
			msgParam += "AGC Max Gain, ";
		
		if( mPref_agc_increment_value == null || mPref_agc_increment_value.length() <= 0 )
			msgParam += "AGC Increment, ";
		
		if( mPref_agc_decrement_value == null || mPref_agc_decrement_value.length() <= 0 )
			msgParam += "AGC Decrement, ";
		
		if( mPref_jitter_buffer_margin_size_value == null || mPref_jitter_buffer_margin_size_value.length() <= 0 )
			msgParam += "Jitter Buffer Margin Size, ";
		
		// Each name is added with ", " after it, so the last separator is cut here.
		if( msgParam.length() > 0 && msgParam.substring(msgParam.length()-2, msgParam.length()).equals(", ") ) {
			msgParam = msgParam.substring(0, msgParam.length()-2);
		}
		return msgParam;
	}

}
