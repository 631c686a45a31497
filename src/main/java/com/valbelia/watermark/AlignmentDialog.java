/*
 * Shows an alert dialog with two radio groups and two padding fields for editing an Alignment, and
 * reports the result to a registered listener. Both constructors call init, which inflates the
 * layout, checks NONE on both axes, connects the groups to onCheckedChanged and installs the OK
 * handler. setAlignment loads an existing Alignment into the buttons and fields. On OK, the
 * handler turns the checked button ids back into enum values, parses the paddings and passes a new
 * Alignment to the listener. A padding field is enabled only for LEFT/RIGHT or TOP/BOTTOM, and
 * setAlignment and onCheckedChanged both keep to that rule.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

class AlignmentDialog extends AlertDialog implements RadioGroup.OnCheckedChangeListener {

    /**
     * Receives the Alignment built when OK is pressed. It is not called when a padding cannot be
     * parsed.
     */
    public interface EventListener {
        public void onAlignment(Alignment alignment);
    }

    private RadioGroup mHorizontalAlignment;
    private RadioButton mAlignLeft;
    private RadioButton mAlignRight;
    private RadioButton mAlignHorizontalCenter;
    private RadioButton mAlignHorizontalNone;
    private EditText mHorizontalPadding;
    private RadioGroup mVerticalAlignment;
    private RadioButton mAlignTop;
    private RadioButton mAlignBottom;
    private RadioButton mAlignVerticalCenter;
    private RadioButton mAlignVerticalNone;
    private EditText mVerticalPadding;
    private EventListener mListener;

    public AlignmentDialog(Context context) {
        super(context);
        init();
    }

    public AlignmentDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * The OK handler calls this listener directly, so it needs to be set before the dialog can be
     * confirmed.
     */
    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Expects a non-null alignment. A null or NONE value on either axis falls to the else branch
     * and checks that axis's none button.
     */
    public void setAlignment(Alignment alignment) {
        Alignment.HorizontalAlignment halign = alignment.getHorizontalAlignment();
        Alignment.VerticalAlignment valign = alignment.getVerticalAlignment();
        //
        // Enable both by default and disable later
        //
        mHorizontalPadding.setEnabled(true);
        mVerticalPadding.setEnabled(true);

        // CENTER and NONE disable the padding field. For example, (CENTER, TOP, 5, 8) checks
        // centre and top and disables the horizontal field, yet still fills it with 5.
        if (halign == Alignment.HorizontalAlignment.LEFT) {
            mAlignLeft.setChecked(true);
        } else if (halign == Alignment.HorizontalAlignment.RIGHT) {
            mAlignRight.setChecked(true);
        } else if (halign == Alignment.HorizontalAlignment.CENTER) {
            mAlignHorizontalCenter.setChecked(true);
            mHorizontalPadding.setEnabled(false);
        } else {
            mAlignHorizontalNone.setChecked(true);
            mHorizontalPadding.setEnabled(false);
        }

        if (valign == Alignment.VerticalAlignment.TOP) {
            mAlignTop.setChecked(true);
        } else if (valign == Alignment.VerticalAlignment.BOTTOM) {
            mAlignBottom.setChecked(true);
        } else if (valign == Alignment.VerticalAlignment.CENTER) {
            mAlignVerticalCenter.setChecked(true);
            mVerticalPadding.setEnabled(false);
        } else {
            mAlignVerticalNone.setChecked(true);
            mVerticalPadding.setEnabled(false);
        }

        // Both paddings are written even into disabled fields, so OK hands back the value that
        // came in.
        int hpad = alignment.getHorizontalPadding();
        int vpad = alignment.getVerticalPadding();
        mHorizontalPadding.setText(String.format("%d", hpad));
        mVerticalPadding.setText(String.format("%d", vpad));
    }

    /**
     * Inflates with a null parent because the view is given to the dialog later through setView.
     */
    private void init() {
        View view = getLayoutInflater().inflate(R.layout.alignment_dialog, null);
        //
        // Find UI views
        //
        mHorizontalAlignment = (RadioGroup) view.findViewById(R.id.horizontal_alignment);
        mAlignLeft = (RadioButton) view.findViewById(R.id.align_left);
        mAlignRight = (RadioButton) view.findViewById(R.id.align_right);
        mAlignHorizontalCenter = (RadioButton) view.findViewById(R.id.align_horizontal_center);
        mAlignHorizontalNone = (RadioButton) view.findViewById(R.id.align_horizontal_none);
        mHorizontalPadding = (EditText) view.findViewById(R.id.horizontal_padding);
        mVerticalAlignment = (RadioGroup) view.findViewById(R.id.vertical_alignment);
        mAlignTop = (RadioButton) view.findViewById(R.id.align_top);
        mAlignBottom = (RadioButton) view.findViewById(R.id.align_bottom);
        mAlignVerticalCenter = (RadioButton) view.findViewById(R.id.align_vertical_center);
        mAlignVerticalNone = (RadioButton) view.findViewById(R.id.align_vertical_none);
        mVerticalPadding = (EditText) view.findViewById(R.id.vertical_padding);
        //
        // Set defaults
        //
        mAlignHorizontalNone.setChecked(true);
        mAlignVerticalNone.setChecked(true);
        mHorizontalPadding.setEnabled(false);
        mVerticalPadding.setEnabled(false);
        //
        // Setup dialog
        //
        setView(view);
        setTitle(R.string.text_alignment_title);
        //
        // Setup listeners
        //
        mHorizontalAlignment.setOnCheckedChangeListener(this);
        mVerticalAlignment.setOnCheckedChangeListener(this);

        String ok = getContext().getResources().getString(R.string.ok);

        // AlertDialog buttons dismiss the dialog after onClick, so when a padding is rejected the
        // dialog still closes and no callback is made.
        setButton(BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, and -1 falls into
                // the NONE branches below.
                int hRBId = mHorizontalAlignment.getCheckedRadioButtonId();
                int vRBId = mVerticalAlignment.getCheckedRadioButtonId();

                Alignment.HorizontalAlignment halign;
                Alignment.VerticalAlignment valign;

                if (hRBId == R.id.align_left) {
                    halign = Alignment.HorizontalAlignment.LEFT;
                } else if (hRBId == R.id.align_right) {
                    halign = Alignment.HorizontalAlignment.RIGHT;
                } else if (hRBId == R.id.align_horizontal_center) {
                    halign = Alignment.HorizontalAlignment.CENTER;
                } else {
                    halign = Alignment.HorizontalAlignment.NONE;
                }

                if (vRBId == R.id.align_top) {
                    valign = Alignment.VerticalAlignment.TOP;
                } else if (vRBId == R.id.align_bottom) {
                    valign = Alignment.VerticalAlignment.BOTTOM;
                } else if (vRBId == R.id.align_vertical_center) {
                    valign = Alignment.VerticalAlignment.CENTER;
                } else {
                    valign = Alignment.VerticalAlignment.NONE;
                }

                // Padding is read from disabled fields too. Empty text gives 0, and text that
                // cannot be read as an int, such as a number too large, is rejected: the
                // alignment is left as it was.
                int hpad = 0;
                int vpad = 0;

                // Both parses share one try, so a bad vertical value also throws away a valid
                // horizontal one. Negative input such as -4 parses and is passed on unchanged.
                try {
                    if (mHorizontalPadding.getText() != null
                            && mHorizontalPadding.getText().length() > 0) {
                        String hpadStr = mHorizontalPadding.getText().toString();
                        hpad = Integer.parseInt(hpadStr);
                    }

                    if (mVerticalPadding.getText() != null
                            && mVerticalPadding.getText().length() > 0) {
                        String vpadStr = mVerticalPadding.getText().toString();
                        vpad = Integer.parseInt(vpadStr);
                    }
                } catch (NumberFormatException e) {
                    return;
                }

                Alignment align = new Alignment(halign,  valign, hpad, vpad);
                mListener.onAlignment(align);
            }
        });
    }

    /**
     * Enables a padding field only for an edge choice. align_left or align_right enables the
     * horizontal field, while centre or none disables it. A cleared group reports -1, which is not
     * one of the disabling ids, so that field is enabled. Any other group id is ignored.
     */
    public void onCheckedChanged(RadioGroup rg, int checkedId) {
        if (rg.getId() == R.id.horizontal_alignment) {
            if (checkedId == R.id.align_horizontal_none || checkedId == R.id.align_horizontal_center) {
                mHorizontalPadding.setEnabled(false);
            } else {
                mHorizontalPadding.setEnabled(true);
            }
        } else if (rg.getId() == R.id.vertical_alignment) {
            if (checkedId == R.id.align_vertical_none || checkedId == R.id.align_vertical_center) {
                mVerticalPadding.setEnabled(false);
            } else {
                mVerticalPadding.setEnabled(true);
            }
        }
    }
}
