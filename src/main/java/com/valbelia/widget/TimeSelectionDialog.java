/*
 * Builds a dialog from the time_selection_dialog layout with a title and hour, minute and second
 * pickers, and reports the selection in seconds to one EventListener. setMaxTime sets each
 * picker's upper bound and enables or disables its group, and setTime then fills the pickers from
 * a seconds value. Changes to any of the three pickers and clicks on the action button both
 * compute the total through getSelectedTime and send it to the listener; the button also dismisses
 * the dialog. Views are looked up in init, which both constructors run, so the setters work right
 * after construction.
 */
package com.valbelia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

class TimeSelectionDialog extends AlertDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface EventListener {
        public void onTimeChanged(long time);
    }

    private TextView mTvTitle;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private NumberPicker mSecondPicker;
    private ViewGroup mHourVG;
    private ViewGroup mMinuteVG;
    private ViewGroup mSecondVG;
    private EventListener mListener;
    private View mView;

    public TimeSelectionDialog(Context context) {
        super(context);
        init();
    }

    public TimeSelectionDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public void setEventListener(EventListener listener) {
        this.mListener = listener;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    @Override
    public void setTitle(int title) {
        setTitle(getContext().getResources().getString(title));
    }

    public void setTime(long time) {
        // Splits seconds into fields, e.g. 3725 gives hour 1, minute 2, second 5; NumberPicker
        // keeps each value within the range from setMaxTime, so that should be called first.
        int hour = (int) (time / 3600);
        int minute = (int) ((time - hour * 3600) / 60);
        int second = (int) (time - minute * 60 - hour * 3600);
        mHourPicker.setValue(hour);
        mMinutePicker.setValue(minute);
        mSecondPicker.setValue(second);
    }

    public void setMaxTime(long time) {
        int maxHour = (int) (time / 3600);
        int maxMinute = (int) ((time - maxHour * 3600) / 60);
        int maxSecond = (int) (time - maxMinute * 60 - maxHour * 3600);

        // Once a larger unit is allowed, the next smaller picker spans its full 0 to 59 range;
        // e.g. a limit of 3725 s gives hour max 1, minute max 59, second max 59.
        if (maxHour > 0) maxMinute = 59;
        if (maxMinute > 0) maxSecond = 59;
        // A zero limit disables the group and sets that picker's max to 0, which also brings a value
        // picked under an earlier limit back to 0.
        if (maxHour == 0) {
            mHourVG.setEnabled(false);
            mHourPicker.setMaxValue(0);
        } else {
            mHourVG.setEnabled(true);
            mHourPicker.setMaxValue(maxHour);
        }

        if (maxMinute == 0) {
            mMinuteVG.setEnabled(false);
            mMinutePicker.setMaxValue(0);
        } else {
            mMinuteVG.setEnabled(true);
            mMinutePicker.setMaxValue(maxMinute);
        }

        // The seconds group is enabled in every case, even when maxSecond works out to 0.
        mSecondVG.setEnabled(true);
        mSecondPicker.setMaxValue(maxSecond);
    }

    /**
     * @return returns time in seconds
     */
    public long getSelectedTime() {
        // Clearing focus commits any number still being typed into a picker's text field, so
        // getValue reads it.
        mHourPicker.clearFocus();
        mMinutePicker.clearFocus();
        mSecondPicker.clearFocus();
        int hour = mHourPicker.getValue();
        int minute = mMinutePicker.getValue();
        int second = mSecondPicker.getValue();
        // Example: hour 1, minute 2, second 5 gives 3600 + 120 + 5 = 3725.
        return hour * 3600 + minute * 60 + second;
    }

    public void setBackgroundResource(int res) {
        mView.setBackgroundResource(res);
    }

    public void setBackgroundColor(int color) {
        mView.setBackgroundColor(color);
    }

    private void init() {
        mView = getLayoutInflater().inflate(R.layout.time_selection_dialog, null);
        mTvTitle = (TextView) mView.findViewById(R.id.title);
        mHourPicker = (NumberPicker) mView.findViewById(R.id.hour);
        mMinutePicker = (NumberPicker) mView.findViewById(R.id.minute);
        mSecondPicker = (NumberPicker) mView.findViewById(R.id.second);
        mHourVG = (ViewGroup) mView.findViewById(R.id.hour_vg);
        mMinuteVG = (ViewGroup) mView.findViewById(R.id.minute_vg);
        mSecondVG = (ViewGroup) mView.findViewById(R.id.second_vg);
        mView.findViewById(R.id.action).setOnClickListener(this);
        setView(mView);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        mHourPicker.setOnValueChangedListener(this);
        mMinutePicker.setOnValueChangedListener(this);
        mSecondPicker.setOnValueChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action) {
            long time = getSelectedTime();
            Logger.d("Inside on Ok time = %d", time);
            // The action button sends the final value again, although onValueChange has already
            // reported each change.
            mListener.onTimeChanged(time);
            dismiss();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        long time = getSelectedTime();
        // Reports on every picker change, so the listener sees the time live before the action
        // button is pressed.
        mListener.onTimeChanged(time);
    }
}
