/*
 * Collects watermark text, a single line flag and a justification in an alert dialog and passes
 * them to EventListener when OK is pressed. Checking single line hides the justification group,
 * and setText preloads all three values. The OK handler trims the text and maps the checked radio
 * button id back to a TextJustification.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

class TextInputDialog extends AlertDialog implements
		CompoundButton.OnCheckedChangeListener {
	private EventListener mListener;

	private EditText mText;
	private CheckBox mSingleLine;
	private RadioGroup mJustification;
	private RadioButton mLeftJustified, mRightJustified, mCenterJustified;

	public static interface EventListener {
		public void onTextInputDone(String text, boolean singleLine,
				TextJustification justification);
	}

	public TextInputDialog(Context context) {
		super(context);
		init();
	}

	public TextInputDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public void setEventListener(EventListener listener) {
		mListener = listener;
	}

	public void setText(String text, boolean singleLine,
			TextJustification justification) {
		mText.setText(text);
		// If this changes the check state, onCheckedChanged shows or hides the justification group
		// to match.
		mSingleLine.setChecked(singleLine);
		// Null and LEFT both check the left button.
		if(justification == TextJustification.RIGHT) {
			mRightJustified.setChecked(true);
		} else if(justification == TextJustification.CENTER) {
			mCenterJustified.setChecked(true);
		} else {
			mLeftJustified.setChecked(true);
		}
	}

	/**
	 * Inflates the text input views and sets up the OK button, which reports
	 * the text, single line flag and justification to the listener.
	 */
	private void init() {
		View view = getLayoutInflater().inflate(R.layout.text_input_dialog, null);
		mSingleLine = (CheckBox) view.findViewById(R.id.single);
		mText = (EditText) view.findViewById(R.id.text);
		mJustification = (RadioGroup) view.findViewById(R.id.justification);
		mLeftJustified = (RadioButton) view.findViewById(R.id.left_justified);
		mRightJustified = (RadioButton) view.findViewById(R.id.right_justified);
		mCenterJustified = (RadioButton) view.findViewById(R.id.center_justified);
		// The listener is attached before any value is set, so later setText calls keep the
		// group's visibility in step with the box.
		mSingleLine.setOnCheckedChangeListener(this);
		mLeftJustified.setChecked(true);

		setView(view);
		setTitle(R.string.edit_text_title);
		String ok = getContext().getResources().getString(R.string.ok);
		setButton(DialogInterface.BUTTON_POSITIVE, ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String text = "";
						if (mText.getText() != null) {
							// Trimming drops leading and trailing whitespace, so text made only of
							// spaces is reported as an empty string.
							text = mText.getText().toString().trim();
						}
						int rbId = mJustification.getCheckedRadioButtonId();
						// LEFT is also the result when no radio button is checked, which
						// getCheckedRadioButtonId reports as -1.
						TextJustification justification = TextJustification.LEFT;
						if(rbId == R.id.left_justified) {
							justification = TextJustification.LEFT;
						} else if(rbId == R.id.right_justified) {
							justification = TextJustification.RIGHT;
						} else if(rbId == R.id.center_justified) {
							justification = TextJustification.CENTER;
						}
						// The justification is reported even when single line is on and the group
						// is hidden.
						mListener.onTextInputDone(text, mSingleLine.isChecked(), justification);
					}
				});
	}

	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		if(view.getId() == R.id.single){
			if(isChecked){
				mJustification.setVisibility(View.GONE);
			} else {
				mJustification.setVisibility(View.VISIBLE);
			}
		}
	}

}
