/*
 * Dialog that asks for a filename with its own OK and Cancel buttons and reports the outcome to a
 * listener. OK is enabled only while the field holds non-blank text; pressing it dismisses the
 * dialog and passes the text, while Cancel and the back key dismiss and report a cancel. Outside
 * taps cannot close it, so each exit goes through one of the listener's two methods.
 */
package com.valbelia.baf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class FilenameInputDialog extends AlertDialog implements DialogInterface.OnKeyListener,
                                                                View.OnClickListener {

    private EventListener mListener;
    private EditText mFilename;
    private Button mOk, mCancel;
    private String mBaseFilename;

    public FilenameInputDialog(Context context) {
        super(context);
        init();
    }

    public FilenameInputDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * Must be set before the dialog is shown, because the key and click handlers call the listener
     * without checking for null.
     */
    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setBaseFilename(String baseFilename) {
        mBaseFilename = baseFilename;
        // setText triggers afterTextChanged, so the OK button follows the base name and is
        // disabled when it is blank.
        mFilename.setText(baseFilename);
    }

    private void init() {
        View view = getLayoutInflater().inflate(R.layout.filename_input_dialog, null);
        mFilename = (EditText)view.findViewById(R.id.filename);
        mOk = (Button)view.findViewById(R.id.ok);
        mCancel = (Button)view.findViewById(R.id.cancel);

        setView(view);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mFilename.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text such as "   " trims to length 0 and keeps OK disabled.
                if(mFilename.getText() == null)
                    mOk.setEnabled(false);
                else if(mFilename.getText().toString().trim().length() > 0)
                    mOk.setEnabled(true);
                else
                    mOk.setEnabled(false);
            }
        });
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the back key is consumed; returning false for other keys leaves them to the
        // dialog's normal handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            mListener.onFilenameInputCancelled();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ok) {
            dismiss();
            String filename = null;
            if(mFilename.getText() != null)
                filename = mFilename.getText().toString();
            mListener.onFilenameInputDone(filename);
        } else if(view.getId() == R.id.cancel) {
            dismiss();
            mListener.onFilenameInputCancelled();
        }
    }

    public interface EventListener {
        public void onFilenameInputDone(String filename);
        public void onFilenameInputCancelled();
    }
}
