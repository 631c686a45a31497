/*
 * Lets the user switch timed text display on or off and enter an interval and a duration,
 * reporting all three through EventListener when OK is pressed. The check box enables or disables
 * both fields. A watcher on each field re-evaluates OK, which stays enabled while the switch is
 * off and otherwise needs both fields to parse as positive ints. setMaxInterval and setMaxDuration
 * put MinMaxInputFilter limits on the fields, and setTextFreq preloads all three values.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.valbelia.baf.MinMaxInputFilter;

class TextFreqDialog extends AlertDialog implements
		CompoundButton.OnCheckedChangeListener {
	private EventListener mListener;

	private CheckBox mFreqEnabled;
	private EditText mInterval, mDuration;
	/**
	 * Each setMax call replaces that field's whole filter array with one new filter running from 0
	 * to the given max.
	 */
	private MinMaxInputFilter mIntervalFilter, mDurationFilter;
	
	public static interface EventListener {
		public void onTextFreqChanged(boolean enabled, int interval, int duration);
	}

	public TextFreqDialog(Context context) {
		super(context);
		init();
	}

	public TextFreqDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	public void setEventListener(EventListener listener) {
		mListener = listener;
	}
	
	public void setTextFreq(boolean enabled, int interval, int duration) {
		mFreqEnabled.setChecked(enabled);
		// Setting the text fires the field watchers, which re-check the OK button against the new
		// values.
		mInterval.setText(String.format("%d", interval));
		mDuration.setText(String.format("%d", duration));
		// The fields are enabled here as well as in onCheckedChanged because setChecked fires no
		// change callback when the state is already the same.
		if(enabled) {
			mInterval.setEnabled(true);
			mDuration.setEnabled(true);
		} else {
			mInterval.setEnabled(false);
			mDuration.setEnabled(false);
		}
	}
	
	public void setMaxDuration(int max) {
		mDurationFilter = new MinMaxInputFilter(0, max);
		mDuration.setFilters(new InputFilter [] {mDurationFilter});
	}
	
	public void setMaxInterval(int max) {
		mIntervalFilter = new MinMaxInputFilter(0, max);
		mInterval.setFilters(new InputFilter [] {mIntervalFilter});
	}

	/**
	 * Inflates the frequency inputs, sets up the OK button and keeps it
	 * enabled while the switch is off or both entered values are valid.
	 */
	private void init() {
		View view = getLayoutInflater().inflate(R.layout.text_freq_dialog, null);
		mFreqEnabled = (CheckBox) view.findViewById(R.id.freq_enabled);
		mInterval = (EditText) view.findViewById(R.id.freq_interval);
		mDuration = (EditText) view.findViewById(R.id.freq_duration);
		mFreqEnabled.setOnCheckedChangeListener(this);
		mFreqEnabled.setChecked(false);
		// These defaults are set before the watchers below are added, so they trigger no OK
		// re-check.
		mInterval.setText("0");
		mDuration.setText("0");

		setView(view);
		setTitle(R.string.text_freq_title);
		String ok = getContext().getResources().getString(R.string.ok);
		setButton(DialogInterface.BUTTON_POSITIVE, ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int interval = 0;
						int duration = 0;
						boolean enabled = mFreqEnabled.isChecked();
						// Blank fields report 0, and so does text too large for an int, which OK
						// lets through only while the switch is off.
						if(mInterval.getText() != null) {
							String intervalStr = mInterval.getText().toString().trim();
							if(!intervalStr.equals("")){
								try {
									interval = Integer.parseInt(intervalStr);
								} catch (NumberFormatException e) {
								}
							}
						}
						if(mDuration.getText() != null) {
							String durationStr = mDuration.getText().toString().trim();
							if(!durationStr.equals("")){
								try {
									duration = Integer.parseInt(durationStr);
								} catch (NumberFormatException e) {
								}
							}
						}
						mListener.onTextFreqChanged(enabled, interval, duration);
					}
				});

		mInterval.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				enableDisableOk();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		mDuration.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				enableDisableOk();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	/**
	 * After both fields are toggled, OK is re-evaluated, since turning the switch on can let blank
	 * or zero fields block it.
	 */
	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		if (btn.getId() == R.id.freq_enabled) {
			if (checked) {
				mInterval.setEnabled(true);
				mDuration.setEnabled(true);
			} else {
				mInterval.setEnabled(false);
				mDuration.setEnabled(false);
			}
			enableDisableOk();
		}
	}
	
	/**
	 * Valid means the trimmed text parses as an int greater than zero: "5" passes, while "0", "",
	 * "-3" and text beyond int range all fail.
	 */
	private boolean containsValidData(EditText et) {
		boolean isValid = false;
		if (et.getText() != null) {
			String data = et.getText().toString().trim();
			if(!data.equals("")){
				try {
					int val = Integer.parseInt(data);
					if(val > 0) {
						isValid = true;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return isValid;
	}
	
	private void enableOk(boolean enable) {
		// getButton returns null until the dialog has been shown and its buttons exist, so a
		// change requested before that is skipped.
		Button btn = getButton(DialogInterface.BUTTON_POSITIVE);
		if(btn != null) {
			btn.setEnabled(enable);
		}
	}
	
	private void enableDisableOk() {
		// Example: with the switch on, an interval of 10 and a duration of 0 disable OK, while
		// switching off enables it whatever the fields hold.
		if (mFreqEnabled.isChecked()) {
			if (containsValidData(mInterval) && containsValidData(mDuration)){
				enableOk(true);
			} else {
				enableOk(false);
			}
		} else {
			enableOk(true);
		}
	}

}
