/*
 * Shows a label and a button whose text is a time as hh:mm:ss. A click on the button opens a
 * TimeSelectionDialog loaded with the stored title, background, limit and time. Times cross this
 * view's setters and listener in microseconds but are kept, and handed to the dialog, in whole
 * seconds. The dialog reports picked times back through onTimeChanged, which scales them to
 * microseconds for the registered TimeChangeListener. The children are found in onFinishInflate,
 * so the layout must hold a tag TextView and a time Button, and setTime, setLabel and setEnabled
 * work only after inflation.
 */
package com.valbelia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Just a wrapper to a label and a button
 * that launches a dialogbox after clicking it to input time
 */
public class TimeEntryView extends LinearLayout implements View.OnClickListener, TimeSelectionDialog.EventListener {
    public interface TimeChangeListener {
        void onTimeChanged(TimeEntryView entryView, long time);
    }

    private TextView mTvTag;
    private Button mBtnTime;
    /**
     * Current time in whole seconds, truncated from the microsecond value passed to setTime.
     */
    private long mTime;
    private String mTitle;
    private long mMaxTime;
    private int mDialogBGRes;
    private int mDialogBGColor;
    private TimeChangeListener mListener;

    public TimeEntryView(Context context) {
        super(context);
        init();
    }

    public TimeEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setTimeChangeListener(TimeChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        mBtnTime.setEnabled(enable);
    }

    /**
     * @param time micro seconds
     */
    public void setTime(long time) {
        // Example: 3725000000 µs gives 3725 s, so hr 1, min 2, sec 5 and the button reads
        // 01:02:05; any fraction of a second is dropped.
        mTime = time / 1000000l;
        int hr = (int) (mTime / 3600);
        int min = (int) ((mTime - hr * 3600) / 60);
        int sec = (int) (mTime - hr * 3600 - min * 60);
        mBtnTime.setText(String.format("%02d:%02d:%02d", hr, min, sec));
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setLabel(String label) {
        mTvTag.setText(label);
    }

    public void setTitle(int title) {
        setTitle(getContext().getResources().getString(title));
    }

    public void setLabel(int label) {
        setLabel(getContext().getResources().getString(label));
    }

    /**
     * @param maxTime micro seconds
     */
    public void setMaxTime(long maxTime) {
        mMaxTime = maxTime / 1000000l;
    }

    public void setDialogBGResource(int res) {
        mDialogBGRes = res;
    }

    public void setDialogBGColor(int color) {
        mDialogBGColor = color;
    }

    private void init() {
        mDialogBGRes = 0;
        // By default the dialog gets a white background; a nonzero id from setDialogBGResource
        // takes precedence over any color.
        mDialogBGColor = Color.WHITE;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupView();
        // Resets the button text to 00:00:00 as soon as the children are found.
        setTime(0);
    }

    private void setupView() {
        mTvTag = (TextView) findViewById(R.id.tag);
        mBtnTime = (Button) findViewById(R.id.time);
        mBtnTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.time) {
            TimeSelectionDialog dialog = new TimeSelectionDialog(getContext());
            if (mDialogBGRes != 0)
                dialog.setBackgroundResource(mDialogBGRes);
            else
                dialog.setBackgroundColor(mDialogBGColor);
            dialog.setTitle(mTitle);
            dialog.setEventListener(this);
            // The limit is applied before the time, so the pickers' ranges are in place when their
            // values are set.
            dialog.setMaxTime(mMaxTime);
            dialog.setTime(mTime);
            dialog.show();
        }
    }

    @Override
    public void onTimeChanged(long time) {
        // Seconds from the dialog are scaled back to microseconds; the button text is not changed
        // here, only through setTime.
        mListener.onTimeChanged(this, time * 1000l * 1000l);
    }
}
