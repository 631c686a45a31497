/*
 * Presents the five TextEffect choices as radio buttons in an alert dialog and reports the chosen
 * effect through EventListener when OK is pressed. setTextEffect preselects a choice. The OK
 * handler maps the checked radio button id back to an effect.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

class TextEffectDialog extends AlertDialog {
	/**
	 * Set this before the user can press OK, because the OK handler calls it directly.
	 */
	private EventListener mListener;
	private RadioGroup mEffect;
	private RadioButton mEffectNone, mEffectBlink, mEffectPulsate;
	private RadioButton mEffectTop2Down, mEffectBottom2Up;

	public static interface EventListener {
		public void onTextEffectChanged(TextEffect effect);
	}

	public TextEffectDialog(Context context) {
		super(context);
		init();
	}

	public TextEffectDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	public void setEventListener(EventListener listener) {
		mListener = listener;
	}
	
	public void setTextEffect(TextEffect effect) {
		// Any effect not matched below, null included, checks the none option.
		if(effect == TextEffect.BLINK) {
			mEffectBlink.setChecked(true);
		} else if(effect == TextEffect.PULSATE) {
			mEffectPulsate.setChecked(true);
		} else if(effect == TextEffect.TOP2DOWN) {
			mEffectTop2Down.setChecked(true);
		} else if(effect == TextEffect.BOTTOM2UP) {
			mEffectBottom2Up.setChecked(true);
		} else {
			mEffectNone.setChecked(true);
		}
	}

	/**
	 * Inflates the effect options and sets up the OK button, which reports
	 * the selected effect to the listener.
	 */
	private void init() {
		View view = getLayoutInflater().inflate(R.layout.text_effect_dialog, null);
		// The inflated layout root is itself the radio group, so it is cast directly rather than
		// looked up by id.
		mEffect = (RadioGroup) view;
		mEffectNone = (RadioButton) view.findViewById(R.id.effect_none);
		mEffectBlink = (RadioButton) view.findViewById(R.id.effect_blink);
		mEffectPulsate = (RadioButton) view.findViewById(R.id.effect_pulsate);
		mEffectTop2Down = (RadioButton) view.findViewById(R.id.effect_top_down);
		mEffectBottom2Up = (RadioButton) view.findViewById(R.id.effect_bottom_up);
		// Starting with none checked matches the NONE default that the OK handler falls back to.
		mEffectNone.setChecked(true);

		setView(view);
		setTitle(R.string.text_effect_title);
		String ok = getContext().getResources().getString(R.string.ok);
		setButton(DialogInterface.BUTTON_POSITIVE, ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int rbId = mEffect.getCheckedRadioButtonId();
						// NONE stays the result when the none button is checked or when no button
						// is checked, which getCheckedRadioButtonId reports as -1.
						TextEffect effect = TextEffect.NONE;
						if(rbId == R.id.effect_blink) {
							effect = TextEffect.BLINK;
						} else if(rbId == R.id.effect_pulsate) {
							effect = TextEffect.PULSATE;
						} else if(rbId == R.id.effect_top_down) {
							effect = TextEffect.TOP2DOWN;
						} else if(rbId == R.id.effect_bottom_up) {
							effect = TextEffect.BOTTOM2UP;
						}
						mListener.onTextEffectChanged(effect);
					}
				});
	}
}
