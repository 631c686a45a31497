/*
 * Lets the user pick an integer size with a seek bar inside an alert dialog and reports it to a
 * listener when OK is pressed. The seek bar works in offsets from mMinValue: setRange sets its
 * maximum to max - min, setSize and onProgressChanged convert between size and offset, and the OK
 * handler adds mMinValue back. Both constructors run init first, so the seek bar and label exist
 * before any setter is called. Call setRange before setSize, because setSize converts using the
 * minimum in effect at that moment.
 */
package com.valbelia.baf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SizeSelectionDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener
{
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 100;
	
	private SeekBar mSeek;
	private TextView mValue;
	private int mMinValue;
	private int mMaxValue;
	private EventListener mListener;
	
	/**
	 * Receives the chosen size, and only from the OK button.
	 */
	public interface EventListener
	{
		void onSizeSelected(int size);
	}
	
	public SizeSelectionDialog(Context context, int theme)
	{
		super(context, theme);
		init();
	}
	
	public SizeSelectionDialog(Context context)
	{
		super(context);
		init();
	}
	
	public void setEventListener(EventListener listener)
	{
		mListener = listener;
	}
	
	public void setSize(int size)
	{
		// A size below the minimum becomes offset 0, but the label still shows the size that was
		// passed in; e.g. range 10..50 with size 25 gives progress 15.
		int progress = size - mMinValue;
		if (progress < 0)
			progress = 0;
		mSeek.setProgress(progress);
		mValue.setText(String.format("%d", size));
	}
	
	public void setRange(int min, int max)
	{
		mMinValue = min;
		mMaxValue = max;
		// The seek bar spans the width of the range, so 10..50 becomes 0..40.
		mSeek.setMax(max - min);
	}
	
	private void init()
	{
		mMinValue = MIN_VALUE;
		mMaxValue = MAX_VALUE;
		
		View view = getLayoutInflater().inflate(R.layout.size_sel_dialog, null);
		mSeek = (SeekBar)view.findViewById(R.id.seek);
		mValue = (TextView)view.findViewById(R.id.value);
		mSeek.setOnSeekBarChangeListener(this);

		setView(view);
		setTitle(R.string.size_sel_title);
        String ok = getContext().getResources().getString(R.string.ok);
        setButton(BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener()
        {
            @Override
			public void onClick(DialogInterface dialog, int which)
            {
                // With no listener the choice is dropped; the size is rebuilt from the current
                // progress rather than a stored value.
                if (mListener != null)
                	mListener.onSizeSelected(mMinValue + mSeek.getProgress());
            }
        });
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Runs for programmatic changes too, so setProgress in setSize also refreshes the label.
		int value = progress + mMinValue;
		mValue.setText(String.format("%d", value));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
