/*
 * A watermark text view that can be dragged within a parent bound, tapped to request editing, and
 * animated with blink, pulsate or vertical scroll effects. A touch gesture records where it
 * started and moves the view only after the finger passes a quarter-inch threshold. On release it
 * reports either the new margins or an edit request to the listener. Positioning and alignment go
 * through PositionUtils with the stored bound, so setParentBound must come first. The renderer
 * draws the same view inside its layout.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelia.baf.Font;
import com.valbelia.baf.FontManager;
import com.valbelia.baf.FontStyle;

public class WatermarkTextView extends TextView {
	/**
	 * Converted to pixels per axis in init using the display DPI, so at 320 xdpi the threshold is
	 * 80 px.
	 */
	private static final float MIN_X_DELTA_FOR_MOVE_INCH = 0.25f;
	private static final float MIN_Y_DELTA_FOR_MOVE_INCH = 0.25f;

	public interface EventListener {
		public void onTextPositionChanged(int x, int y);
		public void onEditText();
	}

	/**
	 * Set by setParentBound and used by every positioning call and by the two scroll effects.
	 */
	private Rect mParentBound;
	/**
	 * Touch point and view origin in parent coordinates, captured at ACTION_DOWN.
	 */
	private float mStartX, mStartY;
	private float mOriginX, mOriginY;
	private float mMinXDeltaForMovePixels;
	private float mMinYDeltaForMovePixels;
	private Animation mBlinkAnim;
	private Animation mPulsateAnim;
	private Animation mTop2DownAnim;
	private Animation mBottom2UpAnim;
	private EventListener mListener;

	public WatermarkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WatermarkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WatermarkTextView(Context context) {
		super(context);
		init();
	}

	public void setEventListener(EventListener listener) {
		mListener = listener;
	}

	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mMinXDeltaForMovePixels = dm.xdpi * MIN_X_DELTA_FOR_MOVE_INCH;
		mMinYDeltaForMovePixels = dm.ydpi * MIN_Y_DELTA_FOR_MOVE_INCH;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		setupView();
	}

	public void setParentBound(Rect parentBound) {
		mParentBound = parentBound;

		// The view must sit in a RelativeLayout. Left and top margins become the bound's left and
		// top, and the right and bottom margins reuse them.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.setMargins(parentBound.left, parentBound.top, parentBound.left, parentBound.top);
		setLayoutParams(params);
	}

	private void setupView() {
		// Fades out and back in over 300 ms each way, forever.
		mBlinkAnim = new AlphaAnimation(1.0f, 0.0f);
		mBlinkAnim.setDuration(300);
		mBlinkAnim.setStartOffset(0);
		mBlinkAnim.setRepeatMode(Animation.REVERSE);
		mBlinkAnim.setRepeatCount(Animation.INFINITE);
		
		// Turns 180 degrees about the centre and back, one second each way, forever.
		mPulsateAnim = new RotateAnimation(0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mPulsateAnim.setDuration(1000);
		mPulsateAnim.setStartOffset(0);
		mPulsateAnim.setRepeatMode(Animation.REVERSE);
		mPulsateAnim.setRepeatCount(Animation.INFINITE);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;
				float x;
				float y;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// getLeft plus the view-relative x gives parent coordinates, so the delta
					// stays right while the view moves under the finger.
					mStartX = getLeft() + event.getX();
					mStartY = getTop() + event.getY();
					mOriginX = getLeft();
					mOriginY = getTop();
					consumed = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					x = getLeft() + event.getX();
					y = getTop() + event.getY();
					float deltaX = x - mStartX;
					float deltaY = y - mStartY;

					// The view moves only once either axis passes its threshold, and then by the
					// full delta. With an 80 px threshold, a 50 px drag does nothing and a 100 px
					// drag moves the view 100 px.
					if (Math.abs(deltaX) > mMinXDeltaForMovePixels
							|| Math.abs(deltaY) > mMinYDeltaForMovePixels) {
						setPosition(mOriginX + deltaX, mOriginY + deltaY);
					}
					consumed = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					x = getLeft() + event.getX();
					y = getTop() + event.getY();
					float deltaX = x - mStartX;
					float deltaY = y - mStartY;

					if (Math.abs(deltaX) > mMinXDeltaForMovePixels
							|| Math.abs(deltaY) > mMinYDeltaForMovePixels) {
						setPosition(mOriginX + deltaX, mOriginY + deltaY);
						if (mListener != null) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

							// Reports the margins that setPosition left in the layout params, not
							// the raw delta.
							mListener.onTextPositionChanged(lp.leftMargin, lp.topMargin);
						}
					} else {
						// A tap without a significant move opens the text editor
						if (mListener != null)
							mListener.onEditText();
					}
					consumed = true;
				} else {
					// Other actions, such as a cancel, are not consumed.
					consumed = false;
				}
				return consumed;
			}
		});
	}
	
	public void setTextEffect(TextEffect effect) {
		// Every call first stops all effects, so a new effect replaces the old one rather than
		// stacking, and a value matching no branch just stops them.
		mBlinkAnim.cancel();
		mBlinkAnim.reset();
		mPulsateAnim.cancel();
		mPulsateAnim.reset();
		if (mTop2DownAnim != null) {
			mTop2DownAnim.cancel();
			mTop2DownAnim.reset();
			mTop2DownAnim = null;
		}
		if (mBottom2UpAnim != null) {
			mBottom2UpAnim.cancel();
			mBottom2UpAnim.reset();
			mBottom2UpAnim = null;
		}
		
		if (effect == TextEffect.BLINK) {
			startAnimation(mBlinkAnim);
		} else if (effect == TextEffect.PULSATE) {
			startAnimation(mPulsateAnim);
		} else if (effect == TextEffect.TOP2DOWN) {
			// Moves from where the text's bottom edge meets the bound's top down to the bound's
			// bottom, relative to the current y, restarting every 4 s. With a bound of 0..720, y
			// 300 and height 50, the offset runs from -350 to 420.
			mTop2DownAnim = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, mParentBound.top - getY() - getHeight(), Animation.ABSOLUTE, mParentBound.bottom - getY());
			mTop2DownAnim.setDuration(4000);
			mTop2DownAnim.setRepeatMode(Animation.RESTART);
			mTop2DownAnim.setRepeatCount(Animation.INFINITE);
			startAnimation(mTop2DownAnim);
		} else if (effect == TextEffect.BOTTOM2UP) {
			// The mirror of the top-down scroll: from the bound's bottom up until the text has
			// cleared the top.
			mBottom2UpAnim = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, mParentBound.bottom - getY(), Animation.ABSOLUTE, mParentBound.top - getY() - getHeight());
			mBottom2UpAnim.setDuration(4000);
			mBottom2UpAnim.setRepeatMode(Animation.RESTART);
			mBottom2UpAnim.setRepeatCount(Animation.INFINITE);
			startAnimation(mBottom2UpAnim);
		}
	}

	public void setText(String text, boolean singleline, TextJustification justification) {
		// Null or empty text shows the tap hint instead. Whitespace-only text is shown as given.
		if (text != null && !text.equals("")) {
			setText(text);
		} else {
			setText(R.string.hint_tap_text);
		}
		
		if (singleline) {
			setSingleLine(true);
			setMaxLines(1); 
		} else {
			// Multi-line text is capped at eight lines.
			setSingleLine(false);
			setMaxLines(8);
		}
		
		// Any justification other than CENTER or RIGHT, null included, is left-aligned.
		if (justification == TextJustification.CENTER)
			setGravity(Gravity.CENTER);
		else if (justification == TextJustification.RIGHT)
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		else
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		setSelected(true);
	}
	
	/**
	 * An unknown font or style keeps the current typeface. textSize is taken as sp: at a scaled
	 * density of 2, 24 becomes 48 px.
	 */
	public void setFont(Font font, int textSize, FontStyle style) {
		Typeface tf = FontManager.getInstance().getTypeface(font, style);
		if (tf != null)
			setTypeface(tf);
		// The size is converted from sp to pixels once, so it is set in pixels.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				textSize, getContext().getResources().getDisplayMetrics()));
	}

	public void setAlignment(Alignment alignment) {
		PositionUtils.setAlignment(this, mParentBound, alignment);
	}

	public void setPosition(float x, float y) {
		PositionUtils.setPosition(this, mParentBound, x, y);
	}
	
	public void setPosition(Alignment alignment, float x, float y) {
		PositionUtils.setPosition(this, mParentBound, alignment, x, y);
	}
	
	public void setPosition(float horizontalOffset, Alignment.VerticalAlignment valign, int vpad) {
		PositionUtils.setPosition(this, mParentBound, horizontalOffset, valign, vpad);
	}
	
	public void setPosition(Alignment.HorizontalAlignment halign, int hpad, float verticalOffset) {
		PositionUtils.setPosition(this, mParentBound, halign, hpad, verticalOffset);
	}
}
