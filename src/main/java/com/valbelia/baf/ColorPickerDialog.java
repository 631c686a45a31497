/*
 * Alert dialog that pairs a color picker view with a 0–100 opacity slider and reports the merged
 * ARGB color to a listener when OK is pressed. setColor splits an incoming color into the picker's
 * value and a percent on the slider; the OK handler reverses this, taking only the RGB part from
 * the picker and the alpha from the slider. Cancel only closes the dialog.
 */
package com.valbelia.baf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog {

    private EventListener mListener;
    private ColorPickerView mColorView;
    private SeekBar mOpacitySeek;
    private TextView mOpacityValue;

    public ColorPickerDialog(Context context) {
        super(context);
        init();
    }

    public ColorPickerDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        // The unsigned shift keeps the alpha byte positive; for 0x80RRGGBB opacity is 128, and 128
        // * 100 / 255 = 50 percent after integer division.
        int opacity = (color >>> 24) & 0xff;

        // 0-255 -> 0-100
        int opacityPercent = (opacity * 100) / 255;
        mColorView.setColor(color);
        // Setting the progress also runs the slider listener, which writes the same text again.
        mOpacitySeek.setProgress(opacityPercent);
        mOpacityValue.setText(String.format("%d %%", opacityPercent));
    }

    private void init() {
        View view = getLayoutInflater().inflate(R.layout.color_picker_dialog, null);
        mColorView = (ColorPickerView)view.findViewById(R.id.color_picker);
        mOpacitySeek = (SeekBar)view.findViewById(R.id.opacity_seek);
        mOpacityValue = (TextView)view.findViewById(R.id.opacity_value);
        mOpacitySeek.setMax(100);
        mOpacitySeek.setProgress(100);
        mOpacityValue.setText("100 %");
        mOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                mOpacityValue.setText(String.format("%d %%", sb.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) { }

            @Override
            public void onStopTrackingTouch(SeekBar sb) { }
        });
        setView(view);
        setTitle(R.string.color_picker_title);
        String ok = getContext().getResources().getString(R.string.ok);
        String cancel = getContext().getResources().getString(R.string.cancel);
        setButton(BUTTON_POSITIVE, ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mListener != null) {
                    int opacity = mOpacitySeek.getProgress();
                    // The picker's own alpha is masked off so that the slider alone decides
                    // opacity.
                    int fcolor = mColorView.getColor() & 0xffffff;

                    // 0-100 -> 0-255
                    int normalizedOpacity = ((opacity * 255) / 100) & 0xff;
                    fcolor |= (normalizedOpacity << 24);
                    mListener.onColorChanged(fcolor);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public interface EventListener {
        public void onColorChanged(int color);
    }
}
