/*
 * Settings screen for chat notifications: a master alarm switch plus preview, sound and vibrate
 * options. Each is stored as a boolean in Shared under its KEY_ name, and all default to true. A
 * click flips the row's check image, and the state that toggle reports is what gets stored.
 * Turning the master switch off greys the option texts and hides their checks, and while it is
 * off, clicks on the options change nothing. Their stored values are kept and shown again when it
 * is switched back on.
 */
package com.britedor.roundee.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.activity.BaseActivity;
import com.britedor.roundee.util.content.Shared;
import com.britedor.roundee.util.view.CView;

public class ChatAlarmActivity extends BaseActivity implements View.OnClickListener {

	private ViewHolder _alarm;
	private ViewHolder _preview;
	private ViewHolder _sound;
	private ViewHolder _vibrate;
	private ViewHolder _group;

	/**
	 * Bundles a row's clickable layer, its check image and up to two text lines; views a row lacks
	 * stay null, as _alarm has no text lines and _sound has only _line1.
	 */
	private class ViewHolder {
		private LinearLayout _layer;
		private ImageView _check;
		private TextView _line1;
		private TextView _line2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_alarm_activity);

		/* Top */

		ImageView backButton = (ImageView) findViewById(R.id.ca_back_button);
		backButton.setOnClickListener(this);

		/* Setting */

		// Alarm
		_alarm = new ViewHolder();
		_alarm._layer = (LinearLayout) findViewById(R.id.ca_alarm_layer);
		_alarm._check = (ImageView) findViewById(R.id.ca_alarm_check);

		// Preview
		_preview = new ViewHolder();
		_preview._layer = (LinearLayout) findViewById(R.id.ca_preview_layer);
		_preview._line1 = (TextView) findViewById(R.id.ca_preview_line1);
		_preview._line2 = (TextView) findViewById(R.id.ca_preview_line2);
		_preview._check = (ImageView) findViewById(R.id.ca_preview_check);

		// Sound
		_sound = new ViewHolder();
		_sound._layer = (LinearLayout) findViewById(R.id.ca_sound_layer);
		_sound._line1 = (TextView) findViewById(R.id.ca_sound_text);
		_sound._check = (ImageView) findViewById(R.id.ca_sound_check);

		// Vibrate
		_vibrate = new ViewHolder();
		_vibrate._layer = (LinearLayout) findViewById(R.id.ca_vibrate_layer);
		_vibrate._line1 = (TextView) findViewById(R.id.ca_vibrate_line1);
		_vibrate._line2 = (TextView) findViewById(R.id.ca_vibrate_line2);
		_vibrate._check = (ImageView) findViewById(R.id.ca_vibrate_check);

		// Group (hidden)
		_group = new ViewHolder();
		_group._layer = (LinearLayout) findViewById(R.id.ca_group_layer);
		_group._line1 = (TextView) findViewById(R.id.ca_group_line1);
		_group._line2 = (TextView) findViewById(R.id.ca_group_line2);
		_group._check = (ImageView) findViewById(R.id.ca_group_check);
		_group._layer.setVisibility(View.GONE);

		/* listen */

		_alarm._layer.setOnClickListener(this); // 토글
		_preview._layer.setOnClickListener(this); // true or false
		_sound._layer.setOnClickListener(this); // true or false
		_vibrate._layer.setOnClickListener(this); // true or false

		// init
		boolean isAlarm = Shared.instance().getBoolean(this, "KEY_ALARM", true);
		setTotal(isAlarm);
	}

	@Override
	public void onClick(View v) {
		// The master state gates the option rows, and it is read from storage rather than from the
		// alarm check image.
		boolean isAlarm = Shared.instance().getBoolean(this, "KEY_ALARM", true);
		switch (v.getId()) {
			case R.id.ca_back_button: {
				onBackPressed();
				break;
			}
			case R.id.ca_alarm_layer: {
				// setToggle reports the new state, and setTotal stores it and refreshes the option
				// rows to match.
				setTotal(setToggle(_alarm));
				break;
			}
			case R.id.ca_preview_layer: {
				if (isAlarm) {
					Shared.instance().setBoolean(this, "KEY_PREVIEW", setToggle(_preview));
				}
				break;
			}
			case R.id.ca_sound_layer: {
				if (isAlarm) {
					Shared.instance().setBoolean(this, "KEY_SOUND", setToggle(_sound));
				}
				break;
			}
			case R.id.ca_vibrate_layer: {
				if (isAlarm) {
					Shared.instance().setBoolean(this, "KEY_VIBRATE", setToggle(_vibrate));
				}
				break;
			}
			case R.id.ca_group_layer: { // 사용하지 않음
				if (isAlarm) {
					Shared.instance().setBoolean(this, "KEY_GROUP", setToggle(_group));
				}
				break;
			}
		}
	}

	/**
	 * Returns what CView.setToggle reports for the row's check image, which callers store as the
	 * new setting; a null holder gives false.
	 */
	private boolean setToggle(ViewHolder holder) {
		boolean isSelected = false;
		if (holder != null) {
			isSelected = CView.setToggle(holder._check);
		}
		return isSelected;
	}

	/**
	 * Stores the master value only once _alarm exists; the option rows are refreshed either way.
	 */
	private void setTotal(boolean isEnable) {
		if (_alarm != null) {
			CView.setSelected(_alarm._check, isEnable);
			Shared.instance().setBoolean(this, "KEY_ALARM", isEnable);
		}
		setSetting(_preview, isEnable, "KEY_PREVIEW", true);
		setSetting(_sound, isEnable, "KEY_SOUND", true);
		setSetting(_vibrate, isEnable, "KEY_VIBRATE", true);
	}

	/**
	 * With the master on, the check is shown and selected from the value stored at sKey, falling
	 * back to bDefValue. With it off, the check becomes INVISIBLE, so the row keeps its space and
	 * the stored value is left untouched.
	 */
	private void setSetting(ViewHolder holder, boolean isEnable, String sKey, boolean bDefValue) {
		if (holder != null) {
			CView.setEnabled(holder._line1, isEnable);
			CView.setEnabled(holder._line2, isEnable);
			if (isEnable) {
				CView.setVisibility(holder._check, View.VISIBLE);
				CView.setSelected(holder._check,
						Shared.instance().getBoolean(this, sKey, bDefValue));
			}
			else {
				CView.setVisibility(holder._check, View.INVISIBLE);
			}
		}
	}
}
